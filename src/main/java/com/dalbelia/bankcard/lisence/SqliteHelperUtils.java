/*
 * Wraps one SQLite database: execute runs a single write statement in a transaction and query
 * returns the wt_content text of a query's result. Each call opens the database through the helper
 * and closes it before returning.
 */
package com.dalbelia.bankcard.lisence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteHelperUtils {
	private SqliteHelperUtils$SqliteHelper helper = null;

	public SqliteHelperUtils(Context context, String name) {
		if (this.helper == null) {
			this.helper = new SqliteHelperUtils$SqliteHelper(this,context, name);
		}
	}

	public final boolean execute(String sql, Object[] args) {
		boolean flag = false;
		SQLiteDatabase database = this.helper.getWritableDatabase();
		// The transaction commits only when execSQL succeeds; on an exception endTransaction rolls
		// it back and the method returns false.
		database.beginTransaction();
		if (database == null) {
		} else if (database.isOpen()&&!database.isReadOnly()){
				try {
					database.execSQL(sql,args);
					flag = true;
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (database != null) {
						database.endTransaction();
						database.close();
					}
				}
			
		}else {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
		return flag;
	}

	/**
	 * Returns "" when there are no rows or the query fails; with several rows the last row's
	 * wt_content wins, and the selected columns must include wt_content.
	 */
	public final String query(String sql) {
		Cursor cursor = null;
		String str = "";
		SQLiteDatabase database = this.helper.getReadableDatabase();
		if (database == null) {
		} else if (database.isOpen() && sql != null){
			database.beginTransaction();
			try {
				cursor = database.rawQuery(sql, null);
				database.setTransactionSuccessful();
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						str = cursor.getString(cursor.getColumnIndex("wt_content"));
					}
				}else if (cursor.getCount() == 0) {
					str = "";
				}
			} catch (Exception e) {
				System.out.println("异常");
			} finally {
				if (database != null) {
					database.endTransaction();
				}
				cursor.close();
				database.close();
			}
		}
		return str;
	}
}
