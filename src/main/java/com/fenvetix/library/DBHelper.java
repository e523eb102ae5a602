/*
 * Opens a single SQLCipher-encrypted SQLite database, "fenvetixMobile.db", at schema version 11
 * and migrates older copies of it. getInstance returns the one shared helper. loadLibs must run
 * before the first open, and openWritableDatabase opens the database with the class password.
 * onUpgrade runs one step for each version boundary the stored database is below, and each step
 * checks that the table or column exists before altering it. Most methods are synchronized on the
 * shared instance.
 */
package com.fenvetix.library;

import android.content.Context;
import android.database.Cursor;

import com.fenvetix.library.util.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String password = DebugConfig.DEBUG ? "" : "DB_PASSWORD_PLACEHOLDER";
	/**
	 * Created on the first getInstance call from that call's context; later calls ignore their
	 * context argument.
	 */
	private static DBHelper instance;

	private Context context;

	public synchronized static DBHelper getInstance(Context context) {
		if (instance == null)
			instance = new DBHelper(context, "fenvetixMobile.db");
		return instance;
	}

	private DBHelper(Context context, String dbName) {
		// 11 matches the highest oldVersion check in onUpgrade, so a new migration step needs this
		// number raised with it.
		super(context, dbName, null, 11);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {


	}

	/**
	 * SQLCipher's native libraries have to be loaded before any database is opened.
	 */
	public final synchronized void loadLibs() {
		LogUtil.logWithTag("DBTTEST", "DBHelper loadLibs ");
		SQLiteDatabase.loadLibs(context);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.logWithTag("DBTTEST", "DBHelper onUpgrade ");
		if (oldVersion < 2) {
			addMenuMessageReadColumn(db);
		}

		if (oldVersion < 3) {
			upgradeHomeMessage(db);
		}

		if (oldVersion < 4) {
			// Step <2 adds isRead without checking, so this check stops a version-1 database from
			// getting the column twice.
			if (!columnExists(db,"t_menu_message","isRead")){
				addMenuMessageReadColumn(db);
			}
		}

		if (oldVersion < 5) {
			upgradeBillAndWatchColumns(db);
		}

		if (oldVersion < 6) {
			addWatchProfileColumns(db);
		}

		if (oldVersion < 8) {
			addUserColumns(db);
		}

		if (oldVersion < 9) {
			addUserDistrictColumns(db);
		}

		if (oldVersion < 10) {
			addSportDistanceColumns(db);
		}

		if (oldVersion < 11) {
			addHeartRateColumns(db);
		}

	}

	/**
	 * Existing rows are marked as read once the column is added.
	 */
	private synchronized void addMenuMessageReadColumn(SQLiteDatabase db) {

		if (tableExists(db, "t_menu_message")) {
			db.execSQL("alter table t_menu_message add column isRead integer");
			db.execSQL("update t_menu_message set isRead =1");
		}

	}

	/**
	 * A missing originalDate is taken to mean that all five new columns are missing. The data
	 * updates run in either case: they reset the flags, replace text type labels with the codes
	 * '1', '2' and '3', and copy the date part of date into originalDate.
	 */
	private synchronized void upgradeHomeMessage(SQLiteDatabase db) {
		if (tableExists(db, "t_home_message")) {
			if (!columnExists(db, "t_home_message", "originalDate")) {
				db.execSQL("alter table t_home_message add column topFlag integer");
				db.execSQL("alter table t_home_message add column level integer");
				db.execSQL("alter table t_home_message add column isRead integer");
				db.execSQL("alter table t_home_message add column originalDate date");
				db.execSQL("alter table t_home_message add column invalidDate date");
			}
			db.execSQL("update t_home_message set topFlag =0,isRead =1,level =0");
			db.execSQL("update t_home_message set type ='1' where type ='通知'");
			db.execSQL("update t_home_message set type ='2' where type ='便民'");
			db.execSQL("update t_home_message set type ='3' where type ='健康'");
			db.execSQL("update t_home_message set originalDate = strftime('%Y-%m-%d',date)");
			// Runs after the type mapping, so rows now coded '3' get their date moved forward one
			// day.
			db.execSQL("update t_home_message set date = DATETIME(date,'+1 day') where type in ('3','健康')");
		}
	}

	private synchronized void upgradeBillAndWatchColumns(SQLiteDatabase db) {
		if (tableExists(db, "lkl_bill_record")) {
			if (!columnExists(db, "lkl_bill_record","userId")) {
				db.execSQL("alter table lkl_bill_record add column userId text");
			}
			if (!columnExists(db, "lkl_bill_record","aid")) {
				db.execSQL("alter table lkl_bill_record add column aid text");
			}
		}

		if (tableExists(db, "t_watch")) {
			if (!columnExists(db, "t_watch","typeCode")) {
				db.execSQL("alter table t_watch add column typeCode text");
			}
			if (!columnExists(db, "t_watch","organization")) {
				db.execSQL("alter table t_watch add column organization text");
			}
		}
	}

	private synchronized void addWatchProfileColumns(SQLiteDatabase db) {
		if (tableExists(db, "t_watch")) {
			if (!columnExists(db, "t_watch","profileVer")) {
				db.execSQL("alter table t_watch add column profileVer text");
			}
			if (!columnExists(db, "t_watch","value0")) {
				db.execSQL("alter table t_watch add column value0 text");
			}
			if (!columnExists(db, "t_watch","value1")) {
				db.execSQL("alter table t_watch add column value1 text");
			}
			if (!columnExists(db, "t_watch","value2")) {
				db.execSQL("alter table t_watch add column value2 text");
			}
			if (!columnExists(db, "t_watch","value3")) {
				db.execSQL("alter table t_watch add column value3 text");
			}
			if (!columnExists(db, "t_watch","value4")) {
				db.execSQL("alter table t_watch add column value4 text");
			}
			if (!columnExists(db, "t_watch","firmwareVersion")) {
				db.execSQL("alter table t_watch add column firmwareVersion text");
			}
		}
	}

	private synchronized void addUserColumns(SQLiteDatabase db) {
		if (tableExists(db, "t_user")) {
			if (!columnExists(db, "t_user","coreUserId")) {
				db.execSQL("alter table t_user add column coreUserId text");
			}
			if (!columnExists(db, "t_user","values0")) {
				db.execSQL("alter table t_user add column values0 text");
			}
			if (!columnExists(db, "t_user","values1")) {
				db.execSQL("alter table t_user add column values1 text");
			}
			if (!columnExists(db, "t_user","values2")) {
				db.execSQL("alter table t_user add column values2 text");
			}
			if (!columnExists(db, "t_user","values3")) {
				db.execSQL("alter table t_user add column values3 text");
			}
			if (!columnExists(db, "t_user","values4")) {
				db.execSQL("alter table t_user add column values4 text");
			}
			if (!columnExists(db, "t_user","values5")) {
				db.execSQL("alter table t_user add column values5 text");
			}
		}
	}

	private synchronized void addUserDistrictColumns(SQLiteDatabase db) {
		if (tableExists(db, "t_user")) {
			if (!columnExists(db, "t_user","districtName")) {
				db.execSQL("alter table t_user add column districtName text");
			}
			if (!columnExists(db, "t_user","signAture")) {
				db.execSQL("alter table t_user add column signAture text");
			}
		}
	}

	private synchronized void addSportDistanceColumns(SQLiteDatabase db) {
		if (tableExists(db, "lkl_sport_original") && !columnExists(db, "lkl_sport_original", "distance")) {
			db.execSQL("alter table lkl_sport_original add column distance real");
		}
		if (tableExists(db, "lkl_sport_day") && !columnExists(db, "lkl_sport_day", "distance")) {
			db.execSQL("alter table lkl_sport_day add column distance real");
		}
	}

	private synchronized void addHeartRateColumns(SQLiteDatabase db) {
		if (tableExists(db, "_heartRateList")) {
			if (!columnExists(db, "_heartRateList", "DocId")) {
				db.execSQL("alter table _heartRateList add column DocId text");
			}
			if (!columnExists(db, "_heartRateList", "Type")) {
				db.execSQL("alter table _heartRateList add column Type integer");
			}
		}
		if (tableExists(db, "_heartRateData") && !columnExists(db, "_heartRateData", "DocId")) {
			db.execSQL("alter table _heartRateData add column DocId text");
		}
	}

	/**
	 * Counts the rows in sqlite_master for a table with this name and returns true only when the
	 * count is exactly 1. The name is joined into the SQL text, and every caller here passes a
	 * literal.
	 */
	private synchronized boolean tableExists(SQLiteDatabase db ,String tableName) {
		//master是系统表  存储有关表以及索引的信息
		final Cursor cursor = db.rawQuery("SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='" + tableName + "'", null);
		int i = 0;
		if (cursor != null && cursor.moveToFirst()) {
			int j = cursor.getColumnIndex("CNT"); //type, name, tbl_name, rootpage, sql
			i = cursor.getInt(j);
		}
		if (cursor != null)
			cursor.close();
		if (i == 1) {
			return true;
		}
		return false;
	}

	/**
	 * A LIMIT 0 query returns no rows but still exposes the column names. Any exception, such as a
	 * missing table, leaves the result false.
	 */
	private synchronized boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean exits = false;
		Cursor cur = null;
		String sql = "SELECT * FROM "+ tableName +" LIMIT 0";
		try {
			cur = db.rawQuery(sql, null);
			if (cur != null) {
				int index = cur.getColumnIndex(columnName);
				if (index != -1) {
					exits = true;
				}
			}
		} catch (Exception e) {
			new StringBuilder("checkColumnExist...").append(e.getMessage());
			LogUtil.logMessage("DBHelper");
		} finally {
			if (null != cur && !cur.isClosed()) {
				cur.close();
			}
		}
		return exits;
	}



	/**
	 * Opening is synchronized on the shared helper, in line with its other methods.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase(String s) {
		LogUtil.logWithTag("DBTTEST", "DBHelper db pw ");
		return super.getWritableDatabase(s);
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase(String s) {
		return super.getReadableDatabase(s);
	}


	/**
	 * Opens with the class password, which DebugConfig.DEBUG selects; loadLibs must have run
	 * first.
	 */
	public final synchronized SQLiteDatabase openWritableDatabase() {
		return this.getWritableDatabase(password);
	}
}
