/*
 * Stores per-terminal step, distance, time and calorie records in two SQLite tables and reads them
 * back as Sport objects. lkl_sport_day keys rows by user, terminal and date; lkl_sport_original
 * adds an integer time column plus upload and analysis flags. One shared instance from getInstance
 * uses the database handle inherited from BaseDao, and most of its methods are synchronized on it.
 * saveSport upserts by that key and keeps a per user and terminal sport date in preferences. The
 * list queries build a WHERE clause from an optional BETWEEN range plus equality terms, pad the
 * result with empty Sport placeholders for missing days or time slots when a range is given, and
 * put the matched row count on the last element; the summary queries aggregate with SQL sum or
 * max.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.common.LklPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class HealthSportDao
        extends BaseDao {
    /**
     * Schema for the daily table. The lookup key is userId, terminalId and date, but the schema
     * does not declare it unique, so one row per key depends on saveSport checking with hasSport
     * before inserting.
     */
    private final String dayTableSql = "create table if not exists lkl_sport_day(" + "id integer primary key," + "userId text," + "terminalId text," + "date date," + "walkCount integer," + "runCount integer," + "walkDistance real," + "runDistance real," + "distance real," + "walkTime text," + "runTime text," + "calorie integer" + ")";

    /**
     * Schema for the finer-grained table: the daily columns plus time, which extends the lookup
     * key, and isUpload and isAnalysis, which saveSport stores as 1 or 0.
     */
    private final String originalTableSql = "create table if not exists lkl_sport_original(" + "id integer primary key," + "userId text," + "terminalId text," + "date date," + "time integer," + "walkCount integer," + "runCount integer," + "walkDistance real," + "runDistance real," + "distance real," + "walkTime text," + "runTime text," + "calorie integer," + "isUpload integer," + "isAnalysis integer" + ")";

    /**
     * 私有构造函数
     */
    private HealthSportDao() {
        // 创建表
        createTables();
    }

    /**
     * Set once by getInstance and reused for every later call.
     */
    private static HealthSportDao instance;

    /**
     * Lazily creates the single instance; the static lock stops two first callers from each
     * running the constructor and its table creation.
     */
    public static synchronized HealthSportDao getInstance() {
        if (instance == null) {
            instance = new HealthSportDao();
        }
        return instance;
    }

    /**
     * Both statements use "if not exists", so running them against an existing database keeps
     * stored rows. When the inherited database is null nothing is created, and most other methods
     * return early on the same null check.
     */
    private synchronized void createTables() {
        if (database != null) {
            database.execSQL(originalTableSql);
            database.execSQL(dayTableSql);
        }
    }

    /**
     * Reports whether a row with the given key exists. time joins the key only for
     * lkl_sport_original and is ignored for the daily table; the result is false when there is no
     * database.
     */
    private synchronized boolean hasSport(String tableName, String userId, String terminalId, String date, int time) {
        boolean flag = false;
        String selection = "userId = ? and terminalId = ? and date = ?";
        String[] selectionArgs = {userId, terminalId, date};

        // The argument array is rebuilt rather than extended, so the four placeholders and four
        // values stay aligned.
        if (tableName.equals("lkl_sport_original")) {
            selection += " and time = ?";
            selectionArgs = new String[]{userId, terminalId, date, String.valueOf(time)};
        }

        if (database == null) {
            return flag;
        }

        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null);

        if (cursor.getCount() > 0) {
            flag = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }


    /**
     * Inserts the Sport, or overwrites the existing row with the same key (userId, terminalId and
     * date, plus time for lkl_sport_original). Nothing happens without a database.
     */
    public final synchronized void saveSport(String tableName, Sport sport) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", sport.getUserId());
        values.put("terminalId", sport.getTerminalId());
        values.put("date", sport.getDate());
        values.put("runCount", Integer.valueOf(sport.getRunCount()));
        values.put("walkCount", Integer.valueOf(sport.getWalkCount()));
        values.put("walkDistance", Double.valueOf(sport.getWalkDistance()));
        values.put("runDistance", Double.valueOf(sport.getRunDistance()));
        values.put("distance", Double.valueOf(sport.getDistance()));
        values.put("walkTime", Integer.valueOf(sport.getWalkTime()));
        values.put("runTime", Integer.valueOf(sport.getRunTime()));
        values.put("calorie", Double.valueOf(sport.getCalorie()));

        String[] whereColumns;
        String[] whereValues;
        // Only the original table has the time and flag columns, so these values and the longer
        // key are added just for it.
        if (tableName.equals("lkl_sport_original")) {
            values.put("time", Integer.valueOf(sport.getTime()));
            values.put("isAnalysis", Integer.valueOf(sport.isAnalysis() ? 1 : 0));
            values.put("isUpload", Integer.valueOf(sport.isUpload() ? 1 : 0));
            whereColumns = new String[]{
                    "userId",
                    "terminalId",
                    "date",
                    "time"
            };
            whereValues = new String[]{
                    sport.getUserId(),
                    sport.getTerminalId(),
                    sport.getDate(),
                    "" + sport.getTime()
            };
        } else {
            whereColumns = new String[]{
                    "userId",
                    "terminalId",
                    "date"
            };
            whereValues = new String[]{
                    sport.getUserId(),
                    sport.getTerminalId(),
                    sport.getDate()
            };
        }
        // Joins the key columns into "userId = ? and terminalId = ? and date = ?", with " and time
        // = ?" for the original table. The separator is skipped after the last column so the
        // clause does not end in a dangling "and".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < whereColumns.length; i++) {
            String condition = whereColumns[i] + " = ?";
            builder.append(condition);
            if (i != -1 + whereColumns.length) {
                builder.append(" and ");
            }
        }
        // The existence check runs first, so a repeat save for the same key updates in place
        // instead of adding a second row. Only the insert path refreshes the stored sport date.
        if (hasSport(tableName, sport.getUserId(), sport.getTerminalId(), sport.getDate(), sport.getTime())) {
            database.update(tableName, values, builder.toString(), whereValues);
        } else {
            saveLastSportDate(sport.getUserId(), sport.getTerminalId(), sport.getDate());
            database.insert(tableName, null, values);

        }
    }

    /**
     * Keeps one date string per user and terminal under a preference key built from both ids. An
     * empty entry is filled with the given date; otherwise the entry is replaced only when
     * DateUtil.daysBetween(date, lastDate) is negative, and any other result leaves it unchanged.
     */
    private static void saveLastSportDate(String userId, String terminalId, String date) {
        LklPreferences preferences = LklPreferences.getInstance();
        String lastDate = preferences.getString(String.format("%s_%s_Sport_Date", new Object[]{userId, terminalId}));
        if (StringUtil.isEmpty(lastDate)) {
            preferences.setString(String.format("%s_%s_Sport_Date", new Object[]{userId, terminalId}), date);
        } else if (DateUtil.daysBetween(date, lastDate, "yyyy-MM-dd") < 0L) {
            preferences.setString(String.format("%s_%s_Sport_Date", new Object[]{userId, terminalId}), date);
        }
    }

    /**
     * Returns the smallest date stored in the daily table for the user, falling back to today
     * formatted as yyyy-MM-dd when the cursor yields no row. Returns null only when there is no
     * database. Unlike most methods here, it is not synchronized.
     */
    public final String getMinSportDate(String userId) {
        String minDate = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        String result = null;
        if (database == null) {
            return result;
        }
        String[] whereColumns = {"userId"};
        StringBuilder builder = new StringBuilder();
        // With one key column this produces exactly "userId = ?" and never adds a separator.
        for (int j = 0; j <= -1 + whereColumns.length; j++) {
            String condition = whereColumns[j] + " = ?";
            builder.append(condition);
        }

        String[] whereArgs = {userId};
        // min(date) is an aggregate without GROUP BY, so the query returns at most one row, and
        // only its first row is read.
        String[] columns = {"userId as userId", "min(date) as date"};
        Cursor cursor = database.query("lkl_sport_day", columns, builder.toString(), whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                minDate = cursor.getString(cursor.getColumnIndex("date"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        result = minDate;
        return result;
    }

    /**
     * Returns one Sport per date matching the equality columns and optional range, padded with
     * placeholders when both range ends are given. Returns null for an empty table name, no
     * database, or empty column or argument arrays, and otherwise always returns a list. limitArgs
     * goes to the query as its ORDER BY text.
     */
    public final synchronized ArrayList querySportList(String tableName, String[] selectionColumns, String[] selectionArgs, String betweenColumn, String betweenStart, String betweenEnd, String limitArgs) {
        if ((StringUtil.isEmpty(tableName)) || (database == null)) {
            return null;
        }
        // Each equality term needs a column name and a bound value, so empty arrays end the call
        // before any SQL is built.
        if (selectionColumns.length == 0) {
            return null;
        }
        if (selectionArgs.length == 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        // A non-empty BETWEEN clause ends in " and ", so the equality terms follow directly. The
        // range bounds are written inline, so selectionArgs holds exactly one value per equality
        // column.
        String betweenClause = buildBetweenClause(betweenColumn, betweenStart, betweenEnd);
        selection.append(betweenClause);
        for (int i = 0; i < selectionColumns.length; i++) {
            String condition = selectionColumns[i] + " = ?";
            selection.append(condition);
            if (i != -1 + selectionColumns.length) {
                selection.append(" and ");
            }
        }
        String limitOffset = null;
        String limitCount = null;

        if ((StringUtil.isNotEmpty(limitOffset)) && (StringUtil.isNotEmpty(limitCount))) {
            if (StringUtil.isEmpty(limitArgs)) {
                selection.append(" LIMIT " + limitOffset + "," + limitCount);
                limitArgs = "";
            } else {
                limitArgs += " LIMIT " + limitOffset + "," + limitCount;
            }
        }
        // Grouping by date collapses each day's rows into one. Because max(walkCount+runCount) is
        // the only min or max aggregate, SQLite takes the other plain columns from that date's row
        // with the highest step total.
        String[] columns = {"userId as userId", "terminalId as terminalId", "date as date", "walkCount as walkCount", "runCount as runCount",
                "walkDistance as walkDistance", "runDistance as runDistance", "distance as distance", "walkTime as walkTime", "runTime as runTime",
                "calorie as calorie", "count(*) as realCount", "max(walkCount+runCount)"};
        // The original table appends three columns; copying into a longer array keeps the shared
        // column order intact.
        if (tableName.equals("lkl_sport_original")) {
            columns = Arrays.copyOf(columns, columns.length + 3);
            columns[columns.length - 3] = "time as time";
            columns[columns.length - 2] = "isAnalysis as isAnalysis";
            columns[columns.length - 1] = "isUpload as isUpload";
        }
        Cursor cursor = database.query(tableName, columns, selection.toString(), selectionArgs, "date", null, limitArgs);

        ArrayList list = new ArrayList();
        int realCount = 0;
        // Each gap fill starts from the last element already in the list and adds entries only
        // when the current row lies after it, so placeholders appear only for forward steps.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            int count = cursor.getCount();
            String userId;
            String date;
            while (cursor.moveToNext()) {
                userId = cursor.getString(cursor.getColumnIndex("userId"));
                String terminalId = cursor.getString(cursor.getColumnIndex("terminalId"));
                date = cursor.getString(cursor.getColumnIndex("date"));
                // Day range example: range D to D+4 with rows on D+1 and D+3. The first row finds
                // the list empty, adds a placeholder for D and fills nothing between D and D+1.
                // The second row fills D+2 from the last element D+1. After the last row, the
                // inclusive fill adds D+4, giving D through D+4 in order.
                if ((tableName.equals("lkl_sport_day")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd))) {
                    String start = "";
                    if (list.size() > 0) {
                        start = ((Sport) list.get(-1 + list.size())).getDate();
                    } else if (list.size() == 0) {
                        if (!betweenStart.equals(date)) {
                            Sport emptyCount = newSport(false, userId, terminalId, betweenStart, 0);
                            list.add(emptyCount);
                        }
                        start = betweenStart;
                    }

                    String end = date;
                    fillDayGaps(start, end, userId, terminalId, list, false);
                } else if ((tableName.equals("lkl_sport_original")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd))) {
                    int j = 0;
                    if (list.size() > 0) {
                        j = ((Sport) list.get(-1 + list.size())).getTime();
                    } else if (list.size() == 0) {
                        // When the first row's time differs from the range start, a placeholder is
                        // added at the start. The exclusive fill from there covers only the slots
                        // strictly between it and the row.
                        j = Integer.parseInt(betweenStart);
                        int firstTime = cursor.getInt(cursor.getColumnIndex("time"));
                        if (firstTime != j) {
                            Sport emptySport = newSport(true, userId, terminalId, date, j);
                            list.add(emptySport);
                        }
                    }
                    int currentTime = cursor.getInt(cursor.getColumnIndex("time"));
                    fillTimeGaps(j, currentTime, userId, terminalId, date, list, false);
                }
                Sport sport = readSport(tableName, false, cursor);
                list.add(sport);
                // The trailing fill runs only on the last row and only when that row stops short
                // of the range end. It uses inclusive mode, so the end itself gets a placeholder.
                if (cursor.isLast()) {
                    if ((tableName.equals("lkl_sport_day")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd))) {
                        String start = date;
                        String end = betweenEnd;
                        if (!start.equals(end)) {
                            end = betweenEnd;
                            fillDayGaps(start, end, userId, terminalId, list, true);
                        }
                    } else if ((tableName.equals("lkl_sport_original")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd))) {
                        int lastTime = cursor.getInt(cursor.getColumnIndex("time"));
                        int endTime = Integer.parseInt(betweenEnd);
                        if (lastTime != endTime) {
                            fillTimeGaps(lastTime, endTime, userId, terminalId, date, list, true);
                        }
                    }
                }
            }
            // realCount is the number of grouped rows the query returned, not the padded list
            // size.
            realCount = count;
        }

        // With no rows at all, the whole range is synthesised. buildDefaultSports may return null,
        // which the next check turns into an empty list.
        if (list.size() == 0) {
            list = buildDefaultSports(tableName, selectionColumns, selectionArgs, betweenStart, betweenEnd);
        }
        // realCount is stored only on the last element; earlier elements keep Sport's default.
        if ((list != null) && (list.size() > 0)) {
            ((Sport) list.get(-1 + list.size())).setRealCount(realCount);
        } else {
            list = new ArrayList();
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    /**
     * 统计同一用户同一天其他终端记录中的最大步数（走路步数+跑步步数）
     */
    public final synchronized int getMaxStepCount(String tableName, String userId, String date, String terminalId) {
        // Stays 0 when no other terminal has a row for that user and date.
        int result = 0;
        // The terminalId <> ? term excludes the caller's own terminal, so only other terminals'
        // step totals are compared.
        Cursor cursor = database.query(tableName, null, "userId = ? and date = ? and terminalId <> ?", new String[]{userId, date, terminalId}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            // 走路步数
            int walkCount;
            // 跑步数
            int runCount;

            while (cursor.moveToNext()) {
                walkCount = cursor.getInt(cursor.getColumnIndex("walkCount"));
                runCount = cursor.getInt(cursor.getColumnIndex("runCount"));
                if ((walkCount + runCount) > result) {
                    result = walkCount + runCount;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Like querySportList but without grouping, so every matching row comes back. The WHERE always
     * uses exactly the first three selectionColumns, which must hold at least three names.
     * orderBy, with an optional LIMIT, fills the ORDER BY position. Padding and the default list
     * happen only when fillGaps is true.
     */
    public final synchronized ArrayList querySportListWithGaps(String tableName, String[] selectionColumns, String[] selectionArgs, String betweenColumn, String betweenStart, String betweenEnd, String limitOffset, String limitCount, String orderBy, boolean fillGaps) {
        if ((StringUtil.isEmpty(tableName)) || (database == null)) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        String betweenClause = buildBetweenClause(betweenColumn, betweenStart, betweenEnd);
        selection.append(betweenClause);
        for (int i = 0; i < 3; i++) {
            String condition = selectionColumns[i] + " = ?";
            selection.append(condition);
            if (i != -1 + 3) {
                selection.append(" and ");
            }
        }
        String order = orderBy;
        // Example: offset 0 and count 10 with orderBy "date" give "date LIMIT 0,10". With no
        // orderBy, the same LIMIT text is appended after the WHERE terms and order becomes an
        // empty string.
        if ((StringUtil.isNotEmpty(limitOffset)) && (StringUtil.isNotEmpty(limitCount))) {
            if (StringUtil.isEmpty(order)) {
                selection.append(" LIMIT " + limitOffset + "," + limitCount);
                order = "";
            } else {
                order += " LIMIT " + limitOffset + "," + limitCount;
            }
        }
        if (database == null) {
            return null;
        }
        Cursor cursor = database.query(tableName, null, selection.toString(), selectionArgs, null, null, order);

        ArrayList list = new ArrayList();
        int realCount = 0;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            int count = cursor.getCount();
            String userId;
            String terminalId;
            String date;
            while (cursor.moveToNext()) {
                userId = cursor.getString(cursor.getColumnIndex("userId"));
                terminalId = cursor.getString(cursor.getColumnIndex("terminalId"));
                date = cursor.getString(cursor.getColumnIndex("date"));
                // Gap filling mirrors querySportList. Since rows are not grouped, several rows on
                // the same date or time leave nothing to fill between them.
                if ((tableName.equals("lkl_sport_day")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd)) && fillGaps) {
                    String start = "";
                    if (list.size() > 0) {
                        start = ((Sport) list.get(-1 + list.size())).getDate();
                    } else if (list.size() == 0) {
                        if (!betweenStart.equals(date)) {
                            Sport emptySport = newSport(false, userId, terminalId, betweenStart, 0);
                            list.add(emptySport);
                        }
                        start = betweenStart;
                    }

                    String end = date;

                    fillDayGaps(start, end, userId, terminalId, list, false);
                } else if ((tableName.equals("lkl_sport_original")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd)) && fillGaps) {
                    int j = 0;
                    if (list.size() > 0) {
                        j = ((Sport) list.get(-1 + list.size())).getTime();
                    } else if (list.size() == 0) {
                        j = Integer.parseInt(betweenStart);
                        int firstTime = cursor.getInt(cursor.getColumnIndex("time"));
                        if (firstTime != j) {
                            Sport emptySport = newSport(true, userId, terminalId, date, j);
                            list.add(emptySport);
                        }
                    }
                    int currentTime = cursor.getInt(cursor.getColumnIndex("time"));
                    fillTimeGaps(j, currentTime, userId, terminalId, date, list, false);
                }
                Sport sport = readSport(tableName, false, cursor);
                list.add(sport);
                // The trailing fill also requires fillGaps, so with it false the list holds
                // exactly the cursor rows.
                if (cursor.isLast() && fillGaps) {
                    if ((tableName.equals("lkl_sport_day")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd))) {
                        String start = date;
                        String end = betweenEnd;
                        if (!start.equals(end)) {
                            end = betweenEnd;
                            fillDayGaps(start, end, userId, terminalId, list, true);
                        }
                    } else if ((tableName.equals("lkl_sport_original")) && (StringUtil.isNotEmpty(betweenStart)) && (StringUtil.isNotEmpty(betweenEnd))) {
                        int lastTime = cursor.getInt(cursor.getColumnIndex("time"));
                        int endTime = Integer.parseInt(betweenEnd);
                        if (lastTime != endTime) {
                            fillTimeGaps(lastTime, endTime, userId, terminalId, date, list, true);
                        }
                    }
                }
            }
            realCount = count;
        }

        // Without fillGaps, an empty result stays empty rather than being synthesised.
        if ((fillGaps) && (list.size() == 0)) {
            list = buildDefaultSports(tableName, selectionColumns, selectionArgs, betweenStart, betweenEnd);
        }
        if ((list != null) && (list.size() > 0)) {
            ((Sport) list.get(-1 + list.size())).setRealCount(realCount);
        } else {
            list = new ArrayList();
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    /**
     * Builds placeholder Sports for a whole range when a list query found nothing. userId,
     * terminalId and date come from whichever given columns carry those names, defaulting to empty
     * strings. Returns null when the column and value arrays differ in length or, for the daily
     * table, when either range end is empty.
     */
    private static ArrayList buildDefaultSports(String tableName, String[] columnsArray, String[] valueArray, String start, String end) {
        if (columnsArray.length != valueArray.length) {

            return null;
        }

        ArrayList list = new ArrayList();
        String userId = "";
        String terminalId = "";
        String date = "";

        for (int i = 0; i < columnsArray.length; i++) {
            if (columnsArray[i].equals("userId"))
                userId = valueArray[i];
            if (columnsArray[i].equals("terminalId"))
                terminalId = valueArray[i];
            if (columnsArray[i].equals("date"))
                date = valueArray[i];
        }
        int startTime;
        // For the original table, a time 0 entry comes first, then an inclusive fill from the
        // start hour to the end hour. Start "6" and end "9" give entries at 0, 7, 8 and 9. An
        // unparsable start keeps the defaults 0 and 23, giving hours 0 through 23.
        if ("lkl_sport_original".equals(tableName)) {
            Sport sport = new Sport();
            sport.setUserId(userId);
            sport.setTerminalId(terminalId);
            sport.setDate(date);
            sport.setTime(0);
            list.add(sport);
            startTime = 0;
            int endTime = 23;
            try {
                startTime = Integer.parseInt(start);
                endTime = Integer.parseInt(end);
            } catch (Exception e) {

                e.getMessage();
                LogUtil.log();
            }
            fillTimeGaps(startTime, endTime, userId, terminalId, date, list, true);
        }

        // Daily entries start at the range start and fill inclusively to the end. Range D to D+2
        // gives D, D+1 and D+2; equal ends give a single entry.
        if ("lkl_sport_day".equals(tableName)) {
            if ((StringUtil.isEmpty(start)) || (StringUtil.isEmpty(end))) {
                return null;
            }
            Sport daySport = new Sport();
            daySport.setUserId(userId);
            daySport.setTerminalId(terminalId);
            daySport.setDate(start);
            list.add(daySport);
            fillDayGaps(start, end, userId, terminalId, list, true);
        }
        return list;
    }

    /**
     * Copies the shared columns from the current cursor row. The summary queries pass isSummary
     * true because their results carry no time or flag columns.
     */
    private static Sport readSport(String tableName, boolean isSummary, Cursor cursor) {

        Sport sport = new Sport();
        sport.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        sport.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
        sport.setDate(cursor.getString(cursor.getColumnIndex("date")));
        sport.setRunCount(cursor.getInt(cursor.getColumnIndex("runCount")));
        sport.setWalkCount(cursor.getInt(cursor.getColumnIndex("walkCount")));
        sport.setRunDistance(cursor.getDouble(cursor.getColumnIndex("runDistance")));
        sport.setWalkDistance(cursor.getDouble(cursor.getColumnIndex("walkDistance")));
        sport.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
        sport.setRunTime(cursor.getInt(cursor.getColumnIndex("runTime")));
        sport.setWalkTime(cursor.getInt(cursor.getColumnIndex("walkTime")));
        sport.setCalorie(cursor.getDouble(cursor.getColumnIndex("calorie")));
        // Each flag becomes true only for a stored 1; any other value, including 0, gives false.
        if ((tableName.equals("lkl_sport_original")) && (!isSummary)) {
            sport.setTime(cursor.getInt(cursor.getColumnIndex("time")));
            int analysisValue = cursor.getInt(cursor.getColumnIndex("isAnalysis"));
            boolean analysis = false;
            if (analysisValue == 1)
                analysis = true;
            sport.setAnalysis(analysis);
            int uploadValue = cursor.getInt(cursor.getColumnIndex("isUpload"));
            boolean upload = false;
            if (uploadValue == 1)
                upload = true;
            sport.setUpload(upload);
        }
        return sport;
    }

    /**
     * Builds a placeholder carrying only identity fields. Counts, distances and calorie stay at
     * Sport's defaults, and time is set only when withTime is true.
     */
    private static Sport newSport(boolean withTime, String userId, String terminalId, String date, int time) {
        Sport sport = new Sport();
        sport.setUserId(userId);
        sport.setTerminalId(terminalId);
        sport.setDate(date);
        if (withTime)
            sport.setTime(time);
        return sport;
    }

    /**
     * Adds one placeholder per day after start, up to but excluding end, or including end when
     * includeEnd is set. From D to D+3, the exclusive form adds D+1 and D+2 and the inclusive form
     * adds D+1, D+2 and D+3. Nothing is added when daysBetween gives at most 1 in exclusive mode
     * or at most 0 in inclusive mode.
     */
    private static void fillDayGaps(String start, String end, String userId, String terminalId, ArrayList list, boolean includeEnd) {
        long days = DateUtil.daysBetween(end, start, "yyyy-MM-dd");
        long minDays = 1L;
        long count = days - 1L;
        if (includeEnd) {
            count = days;
            minDays = 0L;
        }
        if (days > minDays) {
            for (int i = 0; i < count; i++) {
                String day = DateUtil.addDays(start, i + 1, "yyyy-MM-dd");
                // A date that DateUtil.addDays returns empty is replaced by the literal
                // "0000-00-00", so the placeholder still has a non-empty date.
                if (StringUtil.isEmpty(day))
                    day = "0000-00-00";
                Sport s = newSport(false, userId, terminalId, day, 0);
                list.add(s);
            }
        }
    }

    /**
     * Same rule on integers. From 5 to 8, the exclusive form adds 6 and 7 and the inclusive form
     * adds 6, 7 and 8. A difference of at most 1 in exclusive mode, or at most 0 in inclusive
     * mode, adds nothing.
     */
    private static void fillTimeGaps(int start, int end, String userId, String terminalId, String date, ArrayList list, boolean includeEnd) {
        long diff = end - start;
        long minDiff = 1L;
        long count = diff - 1L;
        if (includeEnd) {
            count = diff;
            minDiff = 0L;
        }
        if (diff > minDiff) {
            for (int j = 0; j < count; j++) {
                int time = j + 1 + start;
                Sport s = newSport(true, userId, terminalId, date, time);
                list.add(s);
            }
        }
    }

    /**
     * Writes the given column values onto the row identified by the Sport's key fields, with time
     * added for the original table. Only those key fields of the Sport are read. Nothing is
     * written for a null Sport or for null or empty column or value arrays.
     */
    public final synchronized void updateSport(String tableName, String[] columnsArray, String[] valueArray, Sport sport) {
        if ((columnsArray == null) || (sport == null) || (columnsArray.length == 0)) {
            return;
        }
        if ((valueArray == null) || (valueArray.length == 0)) {
            return;
        }
        String[] whereColumns;
        String[] whereValues;
        if (tableName.equals("lkl_sport_original")) {
            whereColumns = new String[]{
                    "userId",
                    "terminalId",
                    "date",
                    "time"
            };
            whereValues = new String[]{
                    sport.getUserId(),
                    sport.getTerminalId(),
                    sport.getDate(),
                    "" + sport.getTime()
            };
        } else {
            whereColumns = new String[]{
                    "userId",
                    "terminalId",
                    "date"
            };
            whereValues = new String[]{
                    sport.getUserId(),
                    sport.getTerminalId(),
                    sport.getDate()
            };
        }

        updateFields(tableName, columnsArray, valueArray, whereColumns, whereValues);
    }

    /**
     * Builds the same "col = ? and ..." clause as saveSport and sets each named column to its
     * matching value, put as a String. valueArray must be at least as long as columnsArray.
     */
    private synchronized void updateFields(String tableName, String[] columnsArray, String[] valueArray, String[] whereColumnsArray, String[] whereValueArray) {
        if (whereColumnsArray.length == 0)

            return;
        if (database == null) {
            return;
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < whereColumnsArray.length; i++) {
                String condition = whereColumnsArray[i] + " = ?";
                builder.append(condition);
                if (i != -1 + whereColumnsArray.length) {
                    builder.append(" and ");
                }
            }

            ContentValues values = new ContentValues();
            for (int j = 0; j < columnsArray.length; j++) {
                String column = columnsArray[j];
                String value = valueArray[j];
                values.put(column, value);
            }

            database.update(tableName, values, builder.toString(), whereValueArray);

            return;
        }
    }

    /**
     * 按日期取步数最多的记录后汇总
     */
    public final synchronized Sport querySumSport(String tableName, String[] selectionColumns, String[] selectionArgs, String whereColumn, String whereStart, String whereEnd) {
        // Returns null without a database. Otherwise it returns a Sport whose totals sum, over
        // each date in the range, that date's single row with the most steps, with realCount set
        // to the number of such dates.
        if (database == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String betweenClause = buildBetweenClause(whereColumn, whereStart, whereEnd);
        builder.append(betweenClause);
        // The loop runs once, so after the optional range only selectionColumns[0] and
        // selectionArgs[0] filter the rows.
        for (int k = 0; k <= 0; k++) {
            builder.append(selectionColumns[0] + " = ?");
        }

        Sport sport = null;
        // The inner query groups by date and, by SQLite's rule for a lone max() aggregate, keeps
        // each date's row with the highest walkCount+runCount; the outer query sums those rows.
        // Example: rows of 3000 and 5000 steps on one date and 4000 on another sum to 9000 steps
        // with realCount 2.
        String sql = "select userId,terminalId,date," + "sum(walkCount) as walkCount," + "sum(runCount) as runCount," + "sum(walkDistance) as walkDistance," + "sum(runDistance) as runDistance," + "sum(distance) as distance," + "sum(walkTime) as walkTime," + "sum(runTime) as runTime," + "sum(calorie) as calorie," + "count(*) as realCount from(select userId,terminalId,date,walkCount,runCount,walkDistance,runDistance,distance,walkTime,runTime,calorie,max(walkCount+runCount) from " + tableName + " where " + builder.toString() + " group by date) order by date desc";


        String[] columns = {"userId as userId", "terminalId as terminalId", "date as date", "sum(walkCount) as walkCount", "sum(runCount) as runCount", "sum(walkDistance) as walkDistance", "sum(runDistance) as runDistance",
                "sum(walkTime) as walkTime", "sum(runTime) as runTime", "sum(calorie) as calorie", "count(*) as realCount"};

        // The outer aggregate has no GROUP BY, so the loop leaves sport set to the one returned
        // row.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(selectionArgs[0])});
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                sport = readSport(tableName, true, cursor);
                int columnIndex = cursor.getColumnIndex("realCount");
                int realCount = cursor.getInt(columnIndex);
                sport.setRealCount(realCount);
            }
        } else {
            sport = new Sport();
        }
        if (cursor != null) {
            cursor.close();
        }

        return sport;
    }

    /**
     * Sums the rows matching the first three selection columns into one Sport, using max instead
     * of sum for distance and calorie on the original table. Returns null with no database or no
     * row. The groupBy argument is passed in the ORDER BY position of the query.
     */
    public final synchronized Sport querySummarySport(String tableName, String[] selectionColumns, String[] selectionArgs, String groupBy) {
        if (database == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String betweenClause = buildBetweenClause(null, null, null);
        builder.append(betweenClause);
        for (int k = 0; k < 3; k++) {
            builder.append(selectionColumns[k] + " = ?");
            if (k != 2) {
                builder.append(" and ");
            }
        }
        // Two original rows with distance 1.2 and 1.5 give 1.5, while two daily rows with those
        // values give 2.7.
        String distanceSql = tableName.equals("lkl_sport_original") ? "max(distance) as distance" : "sum(distance) as distance";

        String calorieSql = tableName.equals("lkl_sport_original") ? "max(calorie) as calorie" : "sum(calorie) as calorie";
        String[] columns = {"userId as userId", "terminalId as terminalId", "date as date", "sum(walkCount) as walkCount", "sum(runCount) as runCount", "sum(walkDistance) as walkDistance", "sum(runDistance) as runDistance",
                distanceSql, "sum(walkTime) as walkTime", "sum(runTime) as runTime", calorieSql, "count(*) as realCount"};
        Sport sport = null;
        Cursor cursor = database.query(tableName, columns, builder.toString(), selectionArgs, null, null, groupBy);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                sport = readSport(tableName, true, cursor);
                int columnIndex = cursor.getColumnIndex("realCount");
                int realCount = cursor.getInt(columnIndex);
                sport.setRealCount(realCount);
            }
        }
        if (cursor != null)
            cursor.close();
        return sport;
    }

    /**
     * Returns "" unless column, start and end are all non-empty; otherwise returns "col BETWEEN
     * start AND end and ", quoting both ends only for the date column. ("time", "6", "9") gives
     * "time BETWEEN 6 AND 9 and ". The bounds are written into the SQL text and take no slot in
     * the argument array, and the trailing "and" requires the caller to append at least one
     * condition.
     */
    private static String buildBetweenClause(String columnBetween, String start, String end) {
        StringBuilder sb = new StringBuilder();
        if (((StringUtil.isNotEmpty(columnBetween)) && (StringUtil.isNotEmpty(start))) && (StringUtil.isNotEmpty(end))) {
            sb.append(columnBetween).append(" BETWEEN ");
            if (columnBetween.equals("date"))
                sb.append("'");
            sb.append(start);
            if (columnBetween.equals("date"))
                sb.append("'");
            sb.append(" AND ");
            if (columnBetween.equals("date"))
                sb.append("'");
            sb.append(end);
            if (columnBetween.equals("date")) {
                sb.append("'");
            }
            sb.append(" and ");
        }
        return sb.toString();
    }
}
