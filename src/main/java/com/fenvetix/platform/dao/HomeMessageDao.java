/*
 * Stores home-screen messages per user in the SQLite table t_home_message, which the constructor
 * creates through the database inherited from BaseDao. saveMessage is the write path: a pinned
 * message first clears every existing pin, then the row matching msgId and userName is updated or
 * a new one is inserted. After an insert, if the user's messages already spanned 30 or more
 * distinct days, the earliest-dated message is deleted. Reads return the single pinned message, a
 * page of unpinned ones ordered newest first, or the latest type '3' message, each row mapped back
 * by fromCursor. Most reads and writes are synchronized on the one shared instance.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.platform.bean.HomeMessage;

import java.util.ArrayList;

/**
 * 主界面消息数据库访问类(单例)
 */
public class HomeMessageDao extends BaseDao {

	/**
	 * 单例
	 */
	private static HomeMessageDao instance;

	/**
	 * The instance is built on the first call, which is also when the create-table statement runs.
	 */
	public static HomeMessageDao getInstance() {
		if (instance == null) {
			instance = new HomeMessageDao();
		}
		return instance;
	}

	/**
	 * 构造函数
	 */
	private HomeMessageDao() {
		// "if not exists" lets this run each time an instance is built without touching an
		// existing table or its rows.
		this.database
				.execSQL("create table if not exists t_home_message(id integer primary key autoincrement,msgId text,userName text,tag text,type text,drawableId integer,"
						+ "topFlag integer,level integer,isRead integer,title text,content text,date date,originalDate date,invalidDate date,amount text)");

	}

	/**
	 * 获得消息条数
	 */
	public final synchronized int countMessages(String userName) {
		// count(*) always returns one row, so count stays 0 only when there is no cursor;
		// String.valueOf turns a null userName into the text "null".
		Cursor cursor = this.database
				.rawQuery("select count(*) num from t_home_message where userName = ?",
						new String[] { String.valueOf(userName) });
		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("num"));
		}
		if (cursor != null)
			cursor.close();
		return count;
	}

	/**
	 * 获得置顶消息
	 */
	public final synchronized HomeMessage getTopMessage(String userName) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_home_message");
		// Only the first row is used, the pinned message with the latest date; the result is null
		// when the user has nothing pinned.
		sb.append(" where userName = ? and topFlag=1 order by date desc");
		Cursor cursor = this.database.rawQuery(sb.toString(),
				new String[] { String.valueOf(userName) });
		HomeMessage homeMessage = null;
		if (cursor != null && cursor.moveToNext()) {
			homeMessage = fromCursor(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}
		return homeMessage;
	}

	/**
	 * 查询消息
	 * 
	 * @param userName
	 *            用户名
	 * @param msgId
	 *            分页基准日期，空字符串表示从最新开始
	 * @param pageSize
	 *            页面大小
	 * @param isGetLatest
	 *            是否获取最新消息
	 */
	public final synchronized ArrayList<HomeMessage> queryMessages(String userName,
			String msgId, int pageSize, boolean isGetLatest) {
		ArrayList<HomeMessage> homeMessageArrayList = new ArrayList<HomeMessage>();
		countMessages(userName);
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(userName));
		StringBuffer sb = new StringBuffer();
		sb.append("select * from t_home_message");
		sb.append(" where userName = ? and topFlag=0");
		// msgId here carries a boundary date, not a message id. With isGetLatest it returns every
		// unpinned row newer than that date with no limit; otherwise it returns pageSize rows
		// older than it. An empty value gives the newest pageSize rows in both modes. Example:
		// pageSize 20 and msgId "" return the 20 latest unpinned rows.
		if (isGetLatest) {
			if (msgId.equals("")) {
				sb.append(" order by date desc,originalDate desc limit "
						+ pageSize);
			} else {
				sb.append(" and date > ?");
				args.add(msgId);
				sb.append(" order by date desc,originalDate desc");
			}
		} else {
			if (msgId.equals("")) {
				sb.append(" order by date desc,originalDate desc limit "
						+ pageSize);
			} else {
				sb.append(" and date < ?");
				args.add(msgId);
				sb.append(" order by date desc,originalDate desc limit "
						+ pageSize);
			}
		}

		// Arguments bind in order: userName first, then the boundary date when one was added.
		Cursor cursor = this.database.rawQuery(sb.toString(),
				args.toArray(new String[0]));
		while (cursor != null && cursor.moveToNext()) {
			HomeMessage homeMessage = fromCursor(cursor);
			homeMessageArrayList.add(homeMessage);
		}

		if (cursor != null) {
			cursor.close();
		}
		return homeMessageArrayList;
	}

	/**
	 * 转换
	 */
	private static HomeMessage fromCursor(Cursor c) {
		// A null cursor yields null; otherwise the cursor must already sit on a row.
		if (c == null) {
			return null;
		}
		HomeMessage homeMessage = new HomeMessage();
		homeMessage.setRowId(c.getInt(c.getColumnIndex("id")));
		homeMessage.setMsgId(c.getString(c.getColumnIndex("msgId")));
		homeMessage.setUserName(c.getString(c.getColumnIndex("userName")));
		homeMessage.setTag(c.getString(c.getColumnIndex("tag")));
		homeMessage.setType(c.getString(c.getColumnIndex("type")));
		homeMessage
				.setDrawableId(c.getInt(c.getColumnIndex("drawableId")));
		homeMessage.setTitle(c.getString(c.getColumnIndex("title")));
		homeMessage.setContent(c.getString(c.getColumnIndex("content")));
		homeMessage.setDate(c.getString(c.getColumnIndex("date")));
		homeMessage.setAmount(c.getString(c.getColumnIndex("amount")));
		// Nullable columns are read only when not NULL, so the bean keeps its defaults ("" for the
		// dates, 0 for the flags) instead of taking a null.
		if (!c.isNull(c.getColumnIndex("originalDate"))) {
			homeMessage.setOriginalDate(c.getString(c
					.getColumnIndex("originalDate")));
		}
		if (!c.isNull(c.getColumnIndex("invalidDate"))) {
			homeMessage.setInvalidDate(c.getString(c
					.getColumnIndex("invalidDate")));
		}
		if (!c.isNull(c.getColumnIndex("topFlag"))) {
			homeMessage.setTopFlag(c.getInt(c.getColumnIndex("topFlag")));
		}
		if (!c.isNull(c.getColumnIndex("level"))) {
			homeMessage.setLevel(c.getInt(c.getColumnIndex("level")));
		}
		if (!c.isNull(c.getColumnIndex("isRead"))) {
			homeMessage.setIsRead(c.getInt(c.getColumnIndex("isRead")));
		}
		return homeMessage;
	}

	/**
	 * 存储消息
	 * 
	 * @param homeMessage
	 *            消息信息
	 */
	public final synchronized void saveMessage(HomeMessage homeMessage) {

		if (homeMessage != null) {
			// The update has no where clause, so pinning a new message unpins every row in the
			// table for every user before the new one is written.
			if (homeMessage.getTopFlag() == 1) {
				this.database.execSQL("update t_home_message set topFlag=0");
			}

			if (existsMessage(homeMessage)) {
				updateMessage(homeMessage);
			} else {
				// Distinct days are counted before the insert, so trimming happens when the user
				// already had 30 or more days. Example: with 30 days stored, a new message is
				// inserted and then the earliest-dated row is deleted.
				int messageRows = countDaysByUser(homeMessage.getUserName());
				insertMessage(homeMessage);
				if (messageRows >= 30) {
					HomeMessage oldestMessage = getOldestMessage(homeMessage
							.getUserName());
					if (oldestMessage != null) {
						deleteMessage(oldestMessage);
					}
				}
			}
		}

	}

	/**
	 * 存储信息
	 * 
	 * @param homeMessage
	 *            消息信息
	 */
	private void insertMessage(HomeMessage homeMessage) {
		ContentValues cv = new ContentValues();
		cv.put("msgId", homeMessage.getMsgId());
		cv.put("userName", homeMessage.getUserName());
		cv.put("tag", homeMessage.getTag());
		cv.put("type", homeMessage.getType());
		cv.put("drawableId", homeMessage.getDrawableId());
		cv.put("title", homeMessage.getTitle());
		cv.put("content", homeMessage.getContent());
		cv.put("date", homeMessage.getDate());
		cv.put("amount", homeMessage.getAmount());
		cv.put("originalDate", homeMessage.getOriginalDate());
		cv.put("invalidDate", homeMessage.getInvalidDate());
		cv.put("topFlag", homeMessage.getTopFlag());
		cv.put("level", homeMessage.getLevel());
		cv.put("isRead", homeMessage.getIsRead());
		this.database.insert("t_home_message", null, cv);
	}

	/**
	 * 根据用户名取得最早一条数据
	 * 
	 * @param userName
	 */
	private HomeMessage getOldestMessage(String userName) {
		// Ascending date puts the earliest message first; only that row is read.
		String sql = "select * from t_home_message where userName = ? order by date asc";
		Cursor cursor = this.database.rawQuery(sql,
				new String[] { String.valueOf(userName) });
		HomeMessage homeMessage = null;
		if (cursor != null && cursor.moveToFirst()) {
			homeMessage = fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return homeMessage;
	}

	/**
	 * 获取最新type为3的消息
	 * 
	 * @param userName
	 */
	public final HomeMessage getLatestType3Message(String userName) {
		// type is compared with the text '3', and the row with the latest originalDate is the one
		// returned; it is null when there is no match.
		String sql = "select * from t_home_message where userName = ? and type = '3' order by originalDate desc";
		Cursor cursor = this.database.rawQuery(sql,
				new String[] { String.valueOf(userName) });
		HomeMessage homeMessage = null;
		if (cursor != null && cursor.moveToFirst()) {
			homeMessage = fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}

		return homeMessage;
	}

	/**
	 * 删除消息
	 */
	private synchronized void deleteMessage(HomeMessage oldestMessage) {
		// Removes every row whose msgId matches, whatever its userName.
		this.database.delete("t_home_message", "msgId=?",
				new String[] { oldestMessage.getMsgId() });
	}

	/**
	 * 更新消息
	 */
	public final synchronized void updateMessage(HomeMessage homeMessage) {
		if (homeMessage != null) {
			ContentValues cv = new ContentValues();
			cv.put("userName", homeMessage.getUserName());
			cv.put("tag", homeMessage.getTag());
			cv.put("type", homeMessage.getType());
			cv.put("drawableId", homeMessage.getDrawableId());
			cv.put("title", homeMessage.getTitle());
			cv.put("content", homeMessage.getContent());
			cv.put("date", homeMessage.getDate());
			cv.put("amount", homeMessage.getAmount());
			cv.put("originalDate", homeMessage.getOriginalDate());
			cv.put("invalidDate", homeMessage.getInvalidDate());
			cv.put("topFlag", homeMessage.getTopFlag());
			cv.put("level", homeMessage.getLevel());
			cv.put("isRead", homeMessage.getIsRead());
			// Matches on msgId and userName, so only this user's row with that msgId is
			// overwritten; msgId itself is never changed.
			this.database.update("t_home_message", cv, "msgId=? and userName=?",
					new String[] { String.valueOf(homeMessage.getMsgId()),
							String.valueOf(homeMessage.getUserName()) });
		}
	}

	/**
	 * 判断是否存在该消息
	 * 
	 * @param homeMessage
	 *            消息对象
	 */
	private synchronized boolean existsMessage(HomeMessage homeMessage) {
		// Only the key columns are fetched because just the row count matters; the finally block
		// closes the cursor after the count is read.
		Cursor cursor = this.database.query("t_home_message", new String[] { "msgId",
				"userName" }, "msgId = ? and userName = ?", new String[] {
				homeMessage.getMsgId(), homeMessage.getUserName() }, null, null,
				null);

		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 获取同一用户下消息的不同日期数
	 * 
	 * @param userName
	 */
	private int countDaysByUser(String userName) {
		// strftime reduces each date to its day, and group by gives one row per distinct day, so
		// the cursor's row count is the number of days. Dates strftime cannot parse become NULL
		// and fall into a single group. Example: two messages on one day and one on another give
		// 2.
		String sql = "select strftime('%Y%m%d',date) as fdate from t_home_message where userName = ?"
				+ " group by fdate";
		Cursor cursor = this.database.rawQuery(sql,
				new String[] { String.valueOf(userName) });
		int count = 0;
		// For a user with no rows, moveToFirst fails and the count stays 0.
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}
}
