/*
 * Records received push messages in t_push, then marks each by its push ID as sent or received, or
 * stores error text for it. New rows start with both flags set to n, and the mark methods change
 * them to y.
 */
package com.fenvetix.cardwatch.dao;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.StringUtil;

import org.json.JSONObject;

public class PushDao extends BaseDao{

    private static PushDao instance;

    public synchronized static PushDao getInstance() {
        if (instance == null) {
            instance = new PushDao();
        }
        return instance;
    }

    private PushDao(){
        database.execSQL("create table if not exists t_push(_id integer primary key autoincrement,pushId text,isSend text,isReceive text,errorMsg text,title text,alert text)");
    }

    /**
     * 接收到推送后，保存消息ID、标题和内容到数据库
     */
    public final synchronized void save(JSONObject message){
        // optString gives an empty string when id is absent, and such a message is then not
        // stored.
        String pushId = message.optString("id");
        String title = message.optString("title", "");
        String content = message.optString("alert", "");
        if (!StringUtil.isEmpty(pushId)) {
            database.execSQL("insert or ignore into t_push(pushId,isSend,isReceive,title,alert) values(?,?,?,?,?)", new String[]{pushId, "n", "n", title, content});
        }
    }

    /**
     * 将该消息ID标记为已发送
     */
    public final synchronized void markSent(String pushId){
        // Updates every row carrying this push ID; an unknown ID changes nothing.
        database.execSQL("update t_push set isSend='y' where pushId=?", new String[]{pushId});
    }

    /**
     * 将该消息ID标记为已接收
     */
    public final synchronized void markReceived(String pushId){
        database.execSQL("update t_push set isReceive='y' where pushId=?", new String[]{pushId});
    }

    /**
     * 存储发送时候的异常信息
     */
    public final synchronized void updateErrorMsg(String errorMsg, String pushId){
        // Overwrites any earlier error text stored for the same ID.
        database.execSQL("update t_push set errorMsg=? where pushId=?", new String[]{errorMsg, pushId});
    }


}
