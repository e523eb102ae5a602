/*
 * Stores one JSON card state per tag string in an SQLite table, reached through a single lazily
 * created instance whose constructor creates the table if it is missing. saveCardState replaces a
 * tag's row by deleting and then inserting, and getCardState reads the row back and parses its
 * JSON.
 */
package com.fenvetix.platform.swiper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenvetix.core.dao.BaseDao;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDao extends BaseDao {

	private static CardDao instance=null;
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static CardDao getInstance() {
		if(instance==null){
			instance = new CardDao();
		}
		return instance;
	}
	
	private CardDao() {
		createTable();
	}
	
	private void createTable() {
		String sql = String.format("CREATE TABLE IF NOT EXISTS %s(%s TEXT,%s TEXT)",
				"t_card_state",
				"cs_tag",
				"cs_data");
		database.execSQL(sql);
	}
	
	/**
	 * Returns null for a null or empty tag, for no matching row, or for stored text that fails to
	 * parse; only the first matching row is read.
	 */
	public final JSONObject getCardState(String tag) {
		JSONObject result = null;
		if(!TextUtils.isEmpty(tag)){
			String query = "select * from %s where %s=?";
			query = String.format(query, "t_card_state", "cs_tag");
			Cursor cursor = database.rawQuery(query, new String[]{tag});
			if (cursor.moveToNext()) {
				String jsonStr = cursor.getString(cursor.getColumnIndex("cs_data"));
				try {
					if(cursor!=null){
						cursor.close();
						cursor = null;
					}
					JSONObject cardState = new JSONObject(jsonStr);
					result = cardState;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			if(cursor!=null){
				cursor.close();
				cursor = null;
			}
		}
		return result; 
	}
	
	public final void saveCardState(String tag, JSONObject cardState) {
		String sql = "%s=?";
		sql = String.format(sql, "cs_tag");
		// Deleting first keeps repeated saves to one row per tag; a null state only deletes.
		database.delete("t_card_state", sql, new String[] { tag });
		if (cardState != null) {
			ContentValues cv = new ContentValues();
			cv.put("cs_tag", tag);
			cv.put("cs_data", cardState.toString());
			database.insert("t_card_state", null, cv);
		}
	}
		
	
}
