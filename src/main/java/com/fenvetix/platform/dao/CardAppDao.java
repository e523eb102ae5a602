/*
 * Stores card application records in the t_cardapp table, one row per combination of userId, seId
 * and aid. The single shared instance creates the table when it is first built. Find, save and
 * delete all match rows on those three keys, and save and delete first call existsCardApp, to
 * choose between update and insert or to skip the delete.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CardApp;

public class CardAppDao extends BaseDao
{
    private static CardAppDao instance = null;

    /**
     * The statement uses "if not exists", so building the object against a database that already
     * has the table leaves the existing rows untouched.
     */
    private CardAppDao() {

        String sql = "";
        sql = sql + "create table if not exists t_cardapp(";
        sql = sql + "id integer primary key,";
        sql = sql + "userId text,";
        sql = sql + "seId text,";
        sql = sql + "aid text,";
        sql = sql + "cardNo text,";
        sql = sql + "expiredDate text,";
        sql = sql + "value0 text,";
        sql = sql + "value1 text,";
        sql = sql + "value2 text,";
        sql = sql + "value3 text,";
        sql = sql + "value4 text)";
        this.database.execSQL(sql);
    }

    /**
     * Lazily creates the one instance on the first call; later calls return the same object and
     * its database.
     */
    public static CardAppDao getInstance() {
        if (instance == null) {
            instance = new CardAppDao();
        }
        return instance;
    }

    public final CardApp findCardApp(String userId, String seId, String aid) {
        CardApp cardApp = null;

        // Returns null without querying when any of the three keys is null or empty.
        if ((StringUtil.isEmpty(userId)) ||
                (StringUtil.isEmpty(seId)) ||
                (StringUtil.isEmpty(aid))) {
            return cardApp;
        }

        StringBuilder selection = new StringBuilder();
        selection.append("userId = ? ").append("and seId = ? ").append("and aid = ?");
        String[] selectionArgs = {userId, seId, aid};

        Cursor cursor = database.query("t_cardapp", null, selection.toString(), selectionArgs, null, null, null);

        // If several rows match, each one replaces the previous, so the last row returned is the
        // result; with no rows the result stays null.
        while ((cursor != null) && (cursor.moveToNext())) {
            cardApp = new CardApp(cursor);
        }

        if (cursor != null)
            cursor.close();
        return cardApp;
    }

    /**
     *  保存银行卡应用;如果已经存在，则更新操作
     */
    public synchronized final void saveCardApp(CardApp cardApp) {
        // All ten columns are written, so an update replaces every stored value, including with
        // nulls taken from the bean.
        ContentValues values = new ContentValues();
        values.put("userId", cardApp.getUserId());
        values.put("seId", cardApp.getSeId());
        values.put("aid", cardApp.getAid());
        values.put("cardNo", cardApp.getCardNo());
        values.put("expiredDate", cardApp.getExpiredDate());
        values.put("value0", cardApp.getValue0());
        values.put("value1", cardApp.getValue1());
        values.put("value2", cardApp.getValue2());
        values.put("value3", cardApp.getValue3());
        values.put("value4", cardApp.getValue4());

        // Existence is checked by userId, seId and aid, and the update matches the same
        // key, so it changes the row that was found.
        if (existsCardApp(cardApp))
        {
            //update
            database.update("t_cardapp", values,
                "userId = ? and seId = ? and aid = ?",
                new String[] {cardApp.getUserId(), cardApp.getSeId(), cardApp.getAid()});
        }
        else {
            //insert
            database.insert("t_cardapp", null, values);
        }
    }

    /**
     * Only counts the matching rows; the finally block closes the cursor even if getCount throws.
     */
    private synchronized boolean existsCardApp(CardApp cardApp)
    {
        boolean exists = false;
        Cursor cardAppCursor = database.query("t_cardapp", new String[] { "userId", "seId", "aid" }, 
        		"userId = ? and seId = ? and aid = ?", new String[] { cardApp.getUserId(), 
        			cardApp.getSeId(), cardApp.getAid() }, null, null, null);
        try {
            int count = cardAppCursor.getCount();
            exists = count > 0;
        } finally {
            cardAppCursor.close();
        }

        return exists;
    }   

    /**
     * 删除银行卡应用
     */
    public synchronized final void deleteCardApp(CardApp cardApp) {
        // Deleting a record that is not stored issues no delete statement.
        if (existsCardApp(cardApp)) {
            StringBuilder condition = new StringBuilder();
            condition
                    .append("userId = ? ")
                    .append("and seId = ? ")
                    .append("and aid = ?");
            String[] whereArgs = new String[] { cardApp.getUserId(),
            		cardApp.getSeId(), cardApp.getAid() };
            
            database.delete("t_cardapp", condition.toString(), whereArgs);
        }
    }
}
