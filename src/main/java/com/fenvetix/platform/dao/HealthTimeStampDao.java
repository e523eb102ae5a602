/*
 * Keeps per-user, per-terminal time ranges (a start and an end stamp) in three SQLite tables, one
 * each for sport, sleep and heart data, and callers pick the table by passing its name. A single
 * shared instance creates the tables when it is built and then serves every call through the
 * database inherited from BaseDao. Writes go through upsert, which asks exists for a row matching
 * all four columns and then updates or inserts. query, update and delete read or change rows in
 * the chosen table, and every public method is synchronized on the one instance.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.HealthTimeStamp;

import java.util.ArrayList;
import java.util.Arrays;

public class HealthTimeStampDao extends BaseDao {
    /**
     * All three tables share the same columns, so every method here works on any of them given its
     * name; the sport and sleep tables declare the stamps as date while the heart table declares
     * them as text.
     */
    private final String sportTimestampSql = "create table if not exists lkl_sport_timestamp(id integer primary key,userId text,terminalId text,startTimeStamp date,endTimeStamp date)";
    private final String sleepTimestampSql = "create table if not exists lkl_sleep_timestamp(id integer primary key,userId text,terminalId text,startTimeStamp date,endTimeStamp date)";
    private final String heartTimestampSql = "create table if not exists lkl_heart_timestamp(id integer primary key,userId text,terminalId text,startTimeStamp text,endTimeStamp text)";

    /**
     * The one shared instance, built by getInstance on its first call.
     */
    private static HealthTimeStampDao instance;

    /**
     * Private so instances come only from getInstance; the tables are created right after
     * BaseDao's constructor, so database must be usable by then.
     */
    private HealthTimeStampDao() {
        super();
        this.createTables();
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; the first caller
     * pays for table creation.
     */
    public static synchronized HealthTimeStampDao getInstance() {
        if (instance == null) {
            instance = new HealthTimeStampDao();
        }
        return instance;
    }

    /**
     * Because of "if not exists", these statements do nothing when the tables are already there,
     * so building the instance again is harmless.
     */
    private void createTables() {
        this.database.execSQL(sportTimestampSql);
        this.database.execSQL(sleepTimestampSql);
        this.database.execSQL(heartTimestampSql);
    }

    /**
     * 插入或更新Stamp
     *
     * @param tableName 表名
     * @param stamp     时间戳
     */
    public final synchronized void upsert(String tableName,
                                          HealthTimeStamp stamp) {
        // A null stamp is ignored and nothing is written.
        if (stamp != null) {
            ContentValues cv = new ContentValues();
            cv.put("userId", stamp.getUserId());
            cv.put("terminalId", stamp.getTerminalId());
            cv.put("startTimeStamp", stamp.getStartTimeStamp());
            cv.put("endTimeStamp", stamp.getEndTimeStamp());
            // Column names and values are kept in the same order, so the loop builds "userId = ?
            // and terminalId = ? and startTimeStamp = ? and endTimeStamp = ?" whose placeholders
            // line up with whereValue.
            String[] whereArgs = new String[]{"userId", "terminalId", "startTimeStamp", "endTimeStamp"};
            String[] whereValue = new String[]{stamp.getUserId(), stamp.getTerminalId(),
                    stamp.getStartTimeStamp(), stamp.getEndTimeStamp()};
            StringBuilder whereClause = new StringBuilder();
            for (int i = 0; i < whereArgs.length; i++) {
                whereClause.append(whereArgs[i] + " = ?");
                if (i != whereArgs.length - 1) {
                    whereClause.append(" and ");
                }
            }
            StringBuilder message = new StringBuilder();
            message.append(stamp.getStartTimeStamp()).append("----")
                    .append(stamp.getEndTimeStamp());
            LogUtil.logMessage(tableName);
            // The match uses all four columns, so the update only rewrites a row holding the same
            // values; a stamp that differs in any field is inserted as a new row.
            if (exists(tableName, stamp)) {
                database.update(tableName, cv, whereClause.toString(),
                        whereValue);
            } else {
                database.insert(tableName, null, cv);
            }
        }
    }

    /**
     * 查询时间戳
     */
    public final synchronized ArrayList query(String tableName,
                                              String[] type, String[] value, String orderBy) {
        // 只取前两个条件列
        StringBuilder selectionBuilder = new StringBuilder();
        // Only the first two entries of type and value are used: type needs at least two names or
        // an index exception is thrown, and further entries are ignored. For type
        // {"userId","terminalId"} the selection is "userId = ? and terminalId = ?".
        for (int i = 0; i < 2; i++) {
            selectionBuilder.append(type[i] + " = ?");
            if (i != 1) {
                selectionBuilder.append(" and ");
            }
        }
        Cursor cursor = database.query(tableName, null,
                selectionBuilder.toString(), Arrays.copyOf(value, 2), null, null,
                orderBy);
        // Stays empty, never null, when no row matches.
        ArrayList healthTimeStampList = new ArrayList();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                HealthTimeStamp stamp = new HealthTimeStamp();
                stamp.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                stamp.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
                stamp.setStartTimeStamp(cursor.getString(cursor
                        .getColumnIndex("startTimeStamp")));
                stamp.setEndTimeStamp(cursor
                        .getString(cursor.getColumnIndex("endTimeStamp")));
                healthTimeStampList.add(stamp);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return healthTimeStampList;
    }

    /**
     * 更新时间戳
     */
    public final synchronized void update(String tableName, String[] whereClause,
                                          String[] whereValue, HealthTimeStamp stamp) {
        // The row to change is found by all four of stamp's fields; whereClause[0] names the one
        // column to set and whereValue[0] gives its new value, and later entries are ignored.
        if (stamp != null) {
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder
                    .append("userId = ? and terminalId = ? and startTimeStamp = ? and endTimeStamp = ?");
            String[] condition = new String[]{stamp.getUserId(), stamp.getTerminalId(),
                    stamp.getStartTimeStamp(), stamp.getEndTimeStamp()};
            ContentValues cv = new ContentValues();
            for (int i = 0; i <= 0; i++) {
                cv.put(whereClause[i], whereValue[i]);
            }
            database.update(tableName, cv, selectionBuilder.toString(),
                    condition);
        }
    }

    /**
     * 删除时间戳
     */
    public final synchronized void delete(String tableName, HealthTimeStamp stamp) {
        // Removes every row equal to stamp in all four columns; stamp must not be null.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userId = ? and terminalId = ? and")
                .append(" startTimeStamp = ? and endTimeStamp = ?");
        String[] condition = new String[]{stamp.getUserId(), stamp.getTerminalId(),
                stamp.getStartTimeStamp(), stamp.getEndTimeStamp()};
        database.delete(tableName, selectionBuilder.toString(), condition);
    }

    /**
     * 避免插入重复的时间终， 判断时间戳的是否存在
     */
    private synchronized boolean exists(String tableName, HealthTimeStamp stamp) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("userId = ? and terminalId = ? and")
                .append(" startTimeStamp = ? and endTimeStamp = ?");
        String[] condition = new String[]{stamp.getUserId(), stamp.getTerminalId(),
                stamp.getStartTimeStamp(), stamp.getEndTimeStamp()};
        // Counts rows equal to stamp on all four columns; the finally block closes the cursor even
        // if getCount throws.
        Cursor cursor = database.query(tableName, null,
                selectionBuilder.toString(), condition, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

}
