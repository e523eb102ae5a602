/*
 * Keeps a user's menu messages in the SQLite table t_menu_message, created when the shared
 * instance is built, and offers counting, paged listing, saving, updating and deleting. save calls
 * exists to decide between update and insert, so a message id is stored once per user, while
 * update and delete find rows by message id alone. queryMessages pages through messages by their
 * date column, taking a date string as the reference point.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.MenuMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Dao类.封装消息表的增删改查
 *
 */
public class MenuMessageDao extends BaseDao {
    private static MenuMessageDao instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static MenuMessageDao getInstance() {
        if (instance == null) {
            instance = new MenuMessageDao();
        }
        return instance;
    }

    private MenuMessageDao() {
        super();
        // id is an autoincrement sequence, read back as the message's sequence, while msgId is the
        // id that lookups, updates and deletes use.
        String createSql = "create table if not exists t_menu_message(id integer primary key autoincrement,msgId text,userName text,tag text,type text,drawableId integer,title text,content text,date date,isRead integer)";
        this.database.execSQL(createSql);
    }

    /**
     * 获取消息数量
     */
    public final synchronized int countMessages(String userName) {
        // Counts by user name only, read and unread alike; String.valueOf turns a null name into
        // the text "null", which is then matched literally.
        String sql = "select count(*) num from t_menu_message where userName = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(userName)});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("num"));
            }
        }
        if (cursor != null)
            cursor.close();
        return count;
    }

    /**
     * 查询消息列表
     *
     * @param userName 用户ID
     * @param date     分页的时间参照，为空查最新
     * @param isNewer  是否查比date更新的消息
     * @param limit    分页的大小
     */
    public final synchronized List queryMessages(String userName, String date, int limit, boolean isNewer) {
        // date must not be null; an empty date means no reference point and returns the newest
        // limit messages whichever way isNewer points. With isNewer and a date, every newer
        // message comes back with no limit; without isNewer, up to limit messages older than date.
        // Results are always newest first.
        List messages = new ArrayList();
        List<String> selectionArgs = new ArrayList<String>();
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("select * from t_menu_message").append(" where userName = ?");
        selectionArgs.add(String.valueOf(userName));
        if (isNewer) {
            // 查询比date大.也就是说比date新的消息
            if (date.equals(""))
                sqlBuffer.append(" order by date desc limit " + limit);
            else {
                sqlBuffer.append(" and date > ?");
                selectionArgs.add(date);
                sqlBuffer.append(" order by date desc");
            }
        } else {
            // 查询比date小.也就是说比date旧的消息
            if (date.equals(""))
                sqlBuffer.append(" order by date desc limit " + limit);
            else {
                // limit is written into the SQL text, while the date is bound as the second
                // argument, after the user name, matching the order of the placeholders.
                sqlBuffer.append(" and date < ?").append(
                        " order by date desc limit " + limit);
                selectionArgs.add(date);
            }
        }
        Cursor cursor = database.rawQuery(sqlBuffer.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]));
        while (cursor != null && cursor.moveToNext()) {
            MenuMessage msgModel = new MenuMessage();
            msgModel.setSequence(cursor.getInt(cursor.getColumnIndex("id")));
            msgModel.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
            msgModel.setUserId(cursor.getString(cursor.getColumnIndex("userName")));
            msgModel.setTag(cursor.getString(cursor.getColumnIndex("tag")));
            msgModel.setMsgType(cursor.getString(cursor.getColumnIndex("type")));
            // The icon is always this fixed drawable; the stored drawableId column is never read.
            msgModel.setIcon(R.drawable.message_checkbox);
            msgModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            msgModel.setContent(cursor.getString(cursor.getColumnIndex("content")));
            msgModel.setCreateTime(cursor.getString(cursor.getColumnIndex("date")));
            msgModel.setReadFlag(cursor.getInt(cursor.getColumnIndex("isRead")));
            messages.add(msgModel);
        }
        if (cursor != null)
            cursor.close();
        return messages;
    }

    /**
     * 保存消息
     *
     * @param menuMessage 消息Model
     */
    public final synchronized void save(MenuMessage menuMessage) {
        // A message already stored for the same msgId and user is updated in place; otherwise a
        // new row is inserted and gets its own autoincrement id.
        if (exists(menuMessage)) {
            // 消息存在,更新数据
            update(menuMessage);
        } else {
            // 消息不存在，插入新消息
            ContentValues cv = new ContentValues();
            cv.put("msgId", menuMessage.getMsgId()); // 消息Id
            cv.put("drawableId", menuMessage.getIcon()); // 图片ID
            cv.put("userName", menuMessage.getUserId());// 用户信息
            cv.put("tag", menuMessage.getTag());
            cv.put("type", menuMessage.getMsgType());
            cv.put("title", menuMessage.getTitle()); // 标题
            cv.put("content", menuMessage.getContent()); // 内容
            cv.put("date", menuMessage.getCreateTime()); // 创建时间
            cv.put("isRead", menuMessage.getReadFlag()); // 是否已读
            database.insert("t_menu_message", null, cv);
        }
    }

    /**
     * 删除消息
     *
     * @param menuMessage 消息Model
     */
    public final synchronized void delete(MenuMessage menuMessage) {
        // Deletes every row with this msgId, whichever user it belongs to.
        String whereClause = "msgId = ?";
        database.delete("t_menu_message", whereClause, new String[]{String.valueOf(menuMessage.getMsgId())});
    }

    /**
     * 更新消息的状态
     */
    public final synchronized void update(MenuMessage menuMessage) {
        // Every column except msgId and id is overwritten, userName included, and the match is on
        // msgId alone, so every row with that msgId receives these values.
        ContentValues cv = new ContentValues();
        cv.put("drawableId", menuMessage.getIcon()); // 图片资源ID
        cv.put("userName", menuMessage.getUserId());// 用户信息
        cv.put("tag", menuMessage.getTag());
        cv.put("type", menuMessage.getMsgType());
        cv.put("title", menuMessage.getTitle()); // 标题
        cv.put("content", menuMessage.getContent()); // 内容
        cv.put("date", menuMessage.getCreateTime()); // 创建时间
        cv.put("isRead", menuMessage.getReadFlag()); // 是否已读
        String whereClause = "msgId = ?";
        database.update("t_menu_message", cv, whereClause, new String[]{String.valueOf(menuMessage.getMsgId())});
    }

    /**
     * 判断消息是否存在，避免插入重复的消息
     *
     * @param menuMessage Model
     */
    private synchronized boolean exists(MenuMessage menuMessage) {
        // Matches on user name as well, unlike update and delete; only the two key columns are
        // fetched, since just the row count is needed.
        String selection = "msgId = ? and userName = ?";
        String[] selectionArgs = {menuMessage.getMsgId(),
                menuMessage.getUserId()};
        Cursor cursor = database.query("t_menu_message", new String[]{
                "msgId", "userName"}, selection, selectionArgs, null, null,
                null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
