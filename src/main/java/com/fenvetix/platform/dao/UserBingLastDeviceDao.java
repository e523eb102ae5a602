/*
 * Stores per-device records in a local SQLite table and evicts the oldest once three rows exist.
 * save updates the row whose username column matches the bean's device id. When no row matches, it
 * inserts one, first deleting the row or rows with the smallest time if the table holds exactly
 * three. getSeid reads the seid column back for a device id. Every method runs under the
 * singleton's monitor, so the count, evict and insert steps of save cannot interleave with another
 * call.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.platform.bean.UserBingLastDevice;

/**
 * 用户绑定最后一次device的dao
 */
public class UserBingLastDeviceDao extends BaseDao {

	private static UserBingLastDeviceDao instance;
	private final String createTableSql = "create table if not exists UserBingLastDevice(id integer primary key,username text,seid text,time number,values1 text,values2 text,values3 text,values4 text,values5 text)";

	private UserBingLastDeviceDao() {
		super();
		// The table is created when the single instance is built, so every later query finds it;
		// "if not exists" makes this harmless on a database that already has it.
		createTable();
	}

	/**
	 * 单例生成
	 * */
	public static synchronized UserBingLastDeviceDao getInstance() {
		if (instance == null) {
			instance = new UserBingLastDeviceDao();
		}
		return instance;
	}

	/**
	 * 数据库创建
	 * */
	private void createTable() {
		this.database.execSQL(createTableSql);
	}

	/**
	 * 实例保存
	 * */
	public final synchronized void save(UserBingLastDevice userlastdeviceid) {
		ContentValues values = new ContentValues();
		// The username column receives the device id and seid receives the device name; getSeid
		// and hasDevice look rows up by that device id.
		values.put("username", userlastdeviceid.getDeviceId());
		values.put("seid", userlastdeviceid.getDeviceName());
		values.put("time", userlastdeviceid.getLastBindTime());
		if (hasDevice(userlastdeviceid.getDeviceId()))
			this.database.update("UserBingLastDevice", values, "username = ?",
					new String[] { userlastdeviceid.getDeviceId() });
		else {
			// Eviction only triggers at exactly three rows. For example, with times 10, 20 and 30
			// stored, a new device deletes the row with time 10 and then inserts, leaving three
			// rows.
			if (count2() == 3) {
				deleteByTime(getEarliestTime());
				this.database.insert("UserBingLastDevice", null, values);
			} else {
				this.database.insert("UserBingLastDevice", null, values);
			}
		}
	}

	/**
	 * Returns the seid of the first matching row, or an empty string when no row has that device
	 * id.
	 */
	public final synchronized String getSeid(String deviceId) {
		String str = "";
		Cursor cursor = this.database.query("UserBingLastDevice", null,
				"username = ?", new String[] { deviceId }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			str = cursor.getString(cursor.getColumnIndex("seid"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return str;
	}

	/**
	 * 判断device是否存在
	 * */
	private synchronized boolean hasDevice(String deviceId) {
		Cursor c = this.database.query("UserBingLastDevice", null,
				"username = ?", new String[] { deviceId }, null, null, null);
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	/**
	 * 删除记录
	 * */
	private synchronized void deleteByTime(long time) {
		// Every row whose time equals the value is deleted, so rows tied for earliest are all
		// removed together.
		database.delete("UserBingLastDevice", "time=" + time, null);
	}

	/**
	 * 获取最早数据。
	 * */
	private synchronized long getEarliestTime() {
		// The minimum is found by a linear scan over all rows; an empty table returns the initial
		// 0.
		long time = 0;
		Cursor cursor = this.database.query("UserBingLastDevice",
				new String[] { "time" }, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				time = cursor.getLong(cursor.getColumnIndex("time"));
			}
			while (cursor.moveToNext()) {
				long ti = cursor.getLong(cursor.getColumnIndex("time"));
				if (time > ti) {
					time = ti;
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return time;
	}

	/**
	 * 总记录数。
	 * */
	private synchronized long count2() {
		Cursor cursor = this.database.rawQuery(
				"select count(*) from UserBingLastDevice", null);
		// A count(*) query always yields exactly one row, so moveToFirst succeeds even on an empty
		// table.
		cursor.moveToFirst();
		long l = cursor.getLong(0);
		cursor.close();
		return l;
	}

}
