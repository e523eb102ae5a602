package com.fenvetix.platform.swiper;

import android.content.ContentValues;

import com.fenvetix.core.dao.BaseDao;

import org.json.JSONObject;

/**
 * Keeps the TC (transaction certificate) objects the PBOC page hands over, one row each in table
 * t_tc, built on first use of the shared instance.
 */
public class TcDao extends BaseDao {

	private static TcDao instance = null;

	public synchronized static TcDao getInstance() {
		if (instance == null) {
			instance = new TcDao();
		}
		return instance;
	}

	private TcDao() {
		database.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT)", "t_tc", "tc_data"));
	}

	/**
	 * A null object is not stored.
	 */
	public final void save(JSONObject tc) {
		if (tc != null) {
			ContentValues cv = new ContentValues();
			cv.put("tc_data", tc.toString());
			database.insert("t_tc", null, cv);
		}
	}
}
