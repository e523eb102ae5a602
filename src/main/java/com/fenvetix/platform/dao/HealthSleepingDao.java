/*
 * Keeps sleep records for a user and terminal in three SQLite tables on the inherited database:
 * slot rows with four quarter values, one summary row per date, and rows holding a start and end
 * time. The save methods first check whether a row with the same key columns exists, then either
 * update it or insert it. On insert they also store the earliest date seen in shared preferences.
 * The query methods build a selection from an optional BETWEEN clause plus equality columns, and
 * turn cursor rows into Sleep or SleepDay objects through readRecord. When gap filling is asked
 * for, querySleeps pads the result with empty Sleep entries so every date or slot in the range has
 * one entry.
 */
package com.fenvetix.platform.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvetix.core.dao.BaseDao;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.SleepDay;
import com.fenvetix.platform.common.LklPreferences;

import java.util.ArrayList;
import java.util.Date;

/**
 * Single shared DAO. Every public instance method except getEarliestDate is synchronized, so saves
 * and queries on the one instance run one at a time.
 */
public class HealthSleepingDao
  extends BaseDao
{
  /**
   * Created on the first getInstance call and kept for the life of the process.
   */
  private static HealthSleepingDao instance;
  /**
   * Schema of the slot table. isUpload and isAnalysis are stored as 0 or 1, and userId,
   * terminalId, date and time together form the key that saveSleep and updateSleep match on.
   */
  private final String originalTableSql = "create table if not exists lkl_sleeping_original(id integer primary key,userId text,terminalId text,date date,time integer,quarter0 integer,quarter1 integer,quarter2 integer,quarter3 integer,totalSleep integer,deepSleep integer,shallowSleep integer,awareSleep integer,activityTime integer,isUpload integer,isAnalysis integer)";
  private final String dayTableSql = "create table if not exists lkl_sleeping_day(id integer primary key,userId text,terminalId text,date date,totalSleep integer,deepSleep integer,shallowSleep integer,awareSleep integer,activityTime integer)";
  private final String startEndTableSql = "create table if not exists lkl_sleep_start_end(id integer primary key,userId text,terminalId text,date date,status integer,startTime text,endTime text,isUpload integer,isAnalysis integer)";
  
  /**
   * Runs createTables so all three tables exist before any save or query uses them.
   */
  private HealthSleepingDao()
  {
    createTables();
  }
  
  /**
   * Lazy singleton creation. The static synchronized lock keeps two threads from each building an
   * instance.
   */
  public static synchronized HealthSleepingDao getInstance()
  {
    if (instance == null) {
      instance = new HealthSleepingDao();
    }
    return instance;
  }
  
  /**
   * The statements use "if not exists", so running them on a database that already has the tables
   * changes nothing.
   */
  private synchronized void createTables()
  {
    database.execSQL("create table if not exists lkl_sleeping_original(id integer primary key,userId text,terminalId text,date date,time integer,quarter0 integer,quarter1 integer,quarter2 integer,quarter3 integer,totalSleep integer,deepSleep integer,shallowSleep integer,awareSleep integer,activityTime integer,isUpload integer,isAnalysis integer)");
    database.execSQL("create table if not exists lkl_sleeping_day(id integer primary key,userId text,terminalId text,date date,totalSleep integer,deepSleep integer,shallowSleep integer,awareSleep integer,activityTime integer)");
    database.execSQL("create table if not exists lkl_sleep_start_end(id integer primary key,userId text,terminalId text,date date,status integer,startTime text,endTime text,isUpload integer,isAnalysis integer)");
  }
  
  /**
   * Upserts one Sleep into lkl_sleeping_original or lkl_sleeping_day, picked by name. The
   * date-level totals are written for both tables, while slot, quarter and flag columns are
   * written only for the original table.
   */
  public final synchronized void saveSleep(String table, Sleep sleep)
  {
    ContentValues values = new ContentValues();
    values.put("userId", sleep.getUserId());
    values.put("terminalId", sleep.getTerminalId());
    values.put("date", sleep.getDate());
    values.put("totalSleep", Integer.valueOf(sleep.getTotalSleep()));
    values.put("deepSleep", Integer.valueOf(sleep.getDeepSleep()));
    values.put("shallowSleep", Integer.valueOf(sleep.getShallowSleep()));
    values.put("awareSleep", Integer.valueOf(sleep.getAwareSleep()));
    values.put("activityTime", Integer.valueOf(sleep.getActivityTime()));
    String[] whereValues;
    String[] whereColumns;
    if (table.equals("lkl_sleeping_original"))
    {
      values.put("time", Integer.valueOf(sleep.getTime()));
      values.put("quarter0", Integer.valueOf(sleep.getQuarter0()));
      values.put("quarter1", Integer.valueOf(sleep.getQuarter1()));
      values.put("quarter2", Integer.valueOf(sleep.getQuarter2()));
      values.put("quarter3", Integer.valueOf(sleep.getQuarter3()));
      values.put("isAnalysis", Integer.valueOf(sleep.isAnalysis() ? 1 : 0));
      values.put("isUpload", Integer.valueOf(sleep.isUpload() ? 1 : 0));
      // The original table keys a row by date and time, so one date can hold many slot rows.
      whereColumns = new String[] { "userId", "terminalId", "date", "time" };
      whereValues = new String[] { sleep.getUserId(), sleep.getTerminalId(), sleep.getDate(), "" + sleep.getTime() };
    }
    else
    {
      // Any other table keys a row by date alone, so the date summary has one row per user,
      // terminal and date.
      whereColumns = new String[] { "userId", "terminalId", "date" };
      whereValues = new String[] { sleep.getUserId(), sleep.getTerminalId(), sleep.getDate() };
    }
    // For the original table this gives "userId = ? and terminalId = ? and date = ? and time = ?".
    // Its values come from whereValues in the same order.
    StringBuilder selection = new StringBuilder();
    for (int i = 0; i < whereColumns.length; i++)
    {
      selection.append(whereColumns[i] + " = ?");
      if (i != whereColumns.length - 1) {
        selection.append(" and ");
      }
    }
    // For lkl_sleeping_day the time argument is ignored by existsRecord, which matches on userId,
    // terminalId and date only. If any of those three is empty, the check reports false and a new
    // row is inserted.
    if (existsSleepAtTime(table, sleep.getUserId(), sleep.getTerminalId(), sleep.getDate(), sleep.getTime()))
    {
      database.update(table, values, selection.toString(), whereValues);
    }
    else
    {
      // The earliest-date preference is touched only on insert, because an update never adds a new
      // date.
      saveLastSleepDate(table, sleep.getUserId(), sleep.getTerminalId(), sleep.getDate());
      database.insert(table, null, values);
    }
  }
  
  /**
   * Upserts one start/end record into lkl_sleep_start_end, keyed by userId, terminalId, date and
   * startTime.
   */
  public final synchronized void saveSleepDay(SleepDay day)
  {
    ContentValues values = new ContentValues();
    // The recordId of the SleepDay is stored in the userId column and read back into recordId by
    // readRecord.
    values.put("userId", day.getRecordId());
    values.put("terminalId", day.getTerminalId());
    values.put("date", day.getDate());
    values.put("status ", Integer.valueOf(day.getStatus()));
    values.put("startTime", day.getStartTime());
    values.put("endTime", day.getEndTime());
    // The flags are crossed: selected goes to isUpload and uploaded goes to isAnalysis. readRecord
    // reads them back the same crossed way, so a round trip keeps each flag, and the two places
    // must be changed together.
    values.put("isUpload", Integer.valueOf(day.isSelected() ? 1 : 0));
    values.put("isAnalysis", Integer.valueOf(day.isUploaded() ? 1 : 0));
    String[] whereColumns = { "userId", "terminalId", "date", "startTime" };
    String[] whereValues = { day.getRecordId(), day.getTerminalId(), day.getDate(), "" + day.getStartTime() };
    StringBuilder selection = new StringBuilder();
    for (int i = 0; i < 4; i++)
    {
      selection.append(whereColumns[i] + " = ?");
      if (i != 3) {
        selection.append(" and ");
      }
    }
    // a record with the same start and end time is left untouched
    if (!existsRecord("lkl_sleep_start_end", day.getRecordId(), day.getTerminalId(), day.getDate(), day.getStartTime() + "%" + day.getEndTime()))
    {
      // A row with the same startTime but a different endTime is updated in place. Only a
      // startTime that has no row at all leads to an insert.
      if (existsRecord("lkl_sleep_start_end", day.getRecordId(), day.getTerminalId(), day.getDate(), day.getStartTime()))
      {
        database.update("lkl_sleep_start_end", values, selection.toString(), whereValues);
      }
      else
      {
        saveLastSleepDate("lkl_sleep_start_end", day.getRecordId(), day.getTerminalId(), day.getDate());
        database.insert("lkl_sleep_start_end", null, values);
      }
    }
  }
  
  // Remembers the earliest date stored for a user and terminal
  private static void saveLastSleepDate(String table, String userId, String terminalId, String date)
  {
    LklPreferences preferences = LklPreferences.getInstance();
    String keyFormat;
    // The start/end table gets its own preference key, while the slot and day tables share one key
    // per user and terminal.
    if (!table.equals("lkl_sleeping_original") && !table.equals("lkl_sleeping_day")) {
      keyFormat = "%s_%s_SleepNew_Date";
    } else {
      keyFormat = "%s_%s_Sleep_Date";
    }
    String savedDate = preferences.getString(String.format(keyFormat, userId, terminalId));
    if (StringUtil.isEmpty(savedDate)) {
      preferences.setString(String.format(keyFormat, userId, terminalId), date);
    } else if (DateUtil.daysBetween(date, savedDate, "yyyy-MM-dd") < 0L) {
      preferences.setString(String.format(keyFormat, userId, terminalId), date);
    }
  }
  
  /**
   * Lists records that match the equality columns and the optional range. With fillGaps and a
   * range given, it pads missing dates or slots with empty Sleep entries. The last entry carries
   * realCount, the number of real rows the cursor returned.
   */
  public final synchronized ArrayList querySleeps(String table, String[] columns, String[] values, String rangeColumn, String rangeStart, String rangeEnd, String offset, String limit, String orderBy, boolean fillGaps)
  {
    // An empty column list returns null. buildBetweenClause leaves a trailing " and ", which needs
    // at least one equality term after it.
    if (columns.length == 0) {
      return null;
    }
    StringBuilder selection = new StringBuilder();
    selection.append(buildBetweenClause(rangeColumn, rangeStart, rangeEnd));
    for (int i = 0; i < columns.length; i++)
    {
      selection.append(columns[i] + " = ?");
      if (i != columns.length - 1) {
        selection.append(" and ");
      }
    }
    String order;
    // Paging applies only when both offset and limit are set. Without an orderBy, the LIMIT text
    // is appended to the selection itself.
    if (StringUtil.isNotEmpty(offset) && StringUtil.isNotEmpty(limit))
    {
      if (StringUtil.isEmpty(orderBy))
      {
        selection.append(" LIMIT " + offset + "," + limit);
        order = "";
      }
      else
      {
        order = orderBy + " LIMIT " + offset + "," + limit;
      }
    }
    else
    {
      order = orderBy;
    }
    Cursor cursor = database.query(table, null, selection.toString(), values, null, null, order);
    ArrayList list = new ArrayList();
    int count;
    // count is the real row count before any padding. It ends up on the last list entry.
    if (cursor != null && cursor.getCount() > 0)
    {
      count = cursor.getCount();
      while (cursor.moveToNext())
      {
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String terminalId = cursor.getString(cursor.getColumnIndex("terminalId"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        // fill the gap before the current record with empty entries
        if (table.equals("lkl_sleeping_day") && StringUtil.isNotEmpty(rangeStart) && StringUtil.isNotEmpty(rangeEnd) && fillGaps)
        {
          String lastDate = "";
          if (list.size() > 0)
          {
            lastDate = ((Sleep)list.get(list.size() - 1)).getDate();
          }
          else if (list.size() == 0)
          {
            if (!rangeStart.equals(date)) {
              list.add(newSleep(false, userId, terminalId, rangeStart, 0));
            }
            lastDate = rangeStart;
          }
          addMissingDays(lastDate, date, userId, terminalId, list, false);
        }
        else if (table.equals("lkl_sleeping_original") && StringUtil.isNotEmpty(rangeStart) && StringUtil.isNotEmpty(rangeEnd) && fillGaps)
        {
          int lastTime = 0;
          if (list.size() > 0)
          {
            lastTime = ((Sleep)list.get(list.size() - 1)).getTime();
          }
          else if (list.size() == 0)
          {
            // Slot-table padding works the same way with integer slots, starting from rangeStart.
            // Example with range "0" to "23" and rows at slots 2 and 5: the first row adds
            // placeholders 0 and 1, the second adds 3 and 4, and the last-row step adds 6 through
            // 23, giving 24 entries.
            lastTime = Integer.parseInt(rangeStart);
            if (cursor.getInt(cursor.getColumnIndex("time")) != lastTime) {
              list.add(newSleep(true, userId, terminalId, date, lastTime));
            }
          }
          addMissingTimes(lastTime, cursor.getInt(cursor.getColumnIndex("time")), userId, terminalId, date, list, false);
        }
        // The real record is always added after its leading gap, so entries stay in cursor order.
        list.add((Sleep)readRecord(table, false, cursor));
        // fill the gap after the last record up to the end of the range
        if (cursor.isLast() && fillGaps)
        {
          if (table.equals("lkl_sleeping_day") && StringUtil.isNotEmpty(rangeStart) && StringUtil.isNotEmpty(rangeEnd))
          {
            if (!date.equals(rangeEnd)) {
              addMissingDays(date, rangeEnd, userId, terminalId, list, true);
            }
            continue;
          }
          if (table.equals("lkl_sleeping_original") && StringUtil.isNotEmpty(rangeStart) && StringUtil.isNotEmpty(rangeEnd))
          {
            // After the last row, slots after it up to rangeEnd are added inclusively, all under
            // the date of that last row.
            int time = cursor.getInt(cursor.getColumnIndex("time"));
            int endTime = Integer.parseInt(rangeEnd);
            if (time != endTime) {
              addMissingTimes(time, endTime, userId, terminalId, date, list, true);
            }
          }
        }
      }
    }
    else
    {
      count = 0;
    }
    // When nothing matched and padding was asked for, the whole range is built from placeholders
    // instead. That result can be null.
    if (fillGaps && list.size() == 0) {
      list = buildPlaceholderSleeps(table, columns, values, rangeStart, rangeEnd);
    }
    // realCount is set only on the final entry. With placeholders only, it is 0.
    if (list != null && list.size() > 0) {
      ((Sleep)list.get(list.size() - 1)).setRealCount(count);
    }
    if (cursor != null) {
      cursor.close();
    }
    return list;
  }
  
  /**
   * Lists start/end records unpadded. The loop reads exactly the first three entries of columns,
   * so callers must pass at least three columns with values in the same order.
   */
  public final synchronized ArrayList querySleepDays(String[] columns, String[] values, String rangeColumn, String rangeStart, String rangeEnd, String offset, String limit, String orderBy)
  {
    StringBuilder selection = new StringBuilder();
    selection.append(buildBetweenClause(rangeColumn, rangeStart, rangeEnd));
    for (int i = 0; i < 3; i++)
    {
      selection.append(columns[i] + " = ?");
      if (i != 2) {
        selection.append(" and ");
      }
    }
    String order;
    if (StringUtil.isNotEmpty(offset) && StringUtil.isNotEmpty(limit))
    {
      if (StringUtil.isEmpty(orderBy))
      {
        selection.append(" LIMIT " + offset + "," + limit);
        order = "";
      }
      else
      {
        order = orderBy + " LIMIT " + offset + "," + limit;
      }
    }
    else
    {
      order = orderBy;
    }
    Cursor cursor = database.query("lkl_sleep_start_end", null, selection.toString(), values, null, null, order);
    ArrayList list = new ArrayList();
    if (cursor != null && cursor.getCount() > 0)
    {
      cursor.getCount();
      while (cursor.moveToNext()) {
        list.add((SleepDay)readRecord("lkl_sleep_start_end", false, cursor));
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    return list;
  }
  
  // Builds empty entries covering the whole range when no record was found
  private ArrayList buildPlaceholderSleeps(String table, String[] columns, String[] values, String rangeStart, String rangeEnd)
  {
    // A length mismatch returns null. userId, terminalId and date are taken from the equality
    // filters and stay empty when absent.
    if (columns.length != values.length) {
      return null;
    }
    ArrayList list = new ArrayList();
    String userId = "";
    String terminalId = "";
    String date = "";
    for (int i = 0; i < columns.length; i++)
    {
      if (columns[i].equals("userId")) {
        userId = values[i];
      }
      if (columns[i].equals("terminalId")) {
        terminalId = values[i];
      }
      if (columns[i].equals("date")) {
        date = values[i];
      }
    }
    // Slot placeholders: an entry at slot 0 first, then slots from startTime+1 through endTime.
    // With the defaults this gives slots 0 to 23.
    if ("lkl_sleeping_original".equals(table))
    {
      Sleep sleep = new Sleep();
      sleep.setUserId(userId);
      sleep.setTerminalId(terminalId);
      sleep.setDate(date);
      sleep.setTime(0);
      list.add(sleep);
      int startTime = 0;
      // These defaults are used when the range strings do not parse. If only rangeEnd fails to
      // parse, the parsed start is kept and the end stays 23.
      int endTime = 23;
      try
      {
        startTime = Integer.parseInt(rangeStart);
        endTime = Integer.parseInt(rangeEnd);
      }
      catch (Exception e)
      {
        e.getMessage();
        LogUtil.log();
      }
      addMissingTimes(startTime, endTime, userId, terminalId, date, list, true);
    }
    // Day placeholders cover rangeStart through rangeEnd inclusive and need both bounds. Without
    // them the result is null.
    if ("lkl_sleeping_day".equals(table))
    {
      if (!StringUtil.isEmpty(rangeStart) && !StringUtil.isEmpty(rangeEnd))
      {
        Sleep sleep = new Sleep();
        sleep.setUserId(userId);
        sleep.setTerminalId(terminalId);
        sleep.setDate(rangeStart);
        list.add(sleep);
        addMissingDays(rangeStart, rangeEnd, userId, terminalId, list, true);
      }
      else
      {
        list = null;
      }
    }
    return list;
  }
  
  /**
   * withTime false leaves the slot unset, which is how date-level placeholders are built.
   */
  private synchronized Sleep newSleep(boolean withTime, String userId, String terminalId, String date, int time)
  {
    Sleep sleep = new Sleep();
    sleep.setUserId(userId);
    sleep.setTerminalId(terminalId);
    sleep.setDate(date);
    if (withTime) {
      sleep.setTime(time);
    }
    return sleep;
  }
  
  /**
   * Maps the current cursor row to a SleepDay for the start/end table, or to a Sleep for the other
   * two tables. It does not move the cursor.
   */
  private synchronized Object readRecord(String table, boolean summary, Cursor cursor)
  {
    Object record;
    if (table.equals("lkl_sleep_start_end"))
    {
      SleepDay day = new SleepDay();
      record = day;
      day.setRecordId(cursor.getString(cursor.getColumnIndex("userId")));
      day.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
      day.setDate(cursor.getString(cursor.getColumnIndex("date")));
      day.setUploaded(cursor.getInt(cursor.getColumnIndex("isAnalysis")) == 1);
      day.setSelected(cursor.getInt(cursor.getColumnIndex("isUpload")) == 1);
      day.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
      day.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
      day.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
    }
    else
    {
      Sleep sleep = new Sleep();
      record = sleep;
      sleep.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
      sleep.setTerminalId(cursor.getString(cursor.getColumnIndex("terminalId")));
      sleep.setDate(cursor.getString(cursor.getColumnIndex("date")));
      sleep.setTotalSleep(cursor.getInt(cursor.getColumnIndex("totalSleep")));
      sleep.setDeepSleep(cursor.getInt(cursor.getColumnIndex("deepSleep")));
      sleep.setShallowSleep(cursor.getInt(cursor.getColumnIndex("shallowSleep")));
      sleep.setAwareSleep(cursor.getInt(cursor.getColumnIndex("awareSleep")));
      sleep.setActivityTime(cursor.getInt(cursor.getColumnIndex("activityTime")));
      // summary is true for the aggregate query, whose projection has no slot, quarter or flag
      // columns. Reading them would fail the column lookup.
      if (table.equals("lkl_sleeping_original") && !summary)
      {
        sleep.setTime(cursor.getInt(cursor.getColumnIndex("time")));
        sleep.setQuarter0(cursor.getInt(cursor.getColumnIndex("quarter0")));
        sleep.setQuarter1(cursor.getInt(cursor.getColumnIndex("quarter1")));
        sleep.setQuarter2(cursor.getInt(cursor.getColumnIndex("quarter2")));
        sleep.setQuarter3(cursor.getInt(cursor.getColumnIndex("quarter3")));
        sleep.setAnalysis(cursor.getInt(cursor.getColumnIndex("isAnalysis")) == 1);
        sleep.setUpload(cursor.getInt(cursor.getColumnIndex("isUpload")) == 1);
      }
    }
    return record;
  }
  
  /**
   * Appends one empty entry per date after fromDate. Example with toDate three days after
   * fromDate: days is 3, so exclusive mode adds two dates and inclusive mode adds three, the last
   * equal to toDate. A date the helper cannot produce is stored as "0000-00-00".
   */
  private void addMissingDays(String fromDate, String toDate, String userId, String terminalId, ArrayList list, boolean inclusive)
  {
    long days = DateUtil.daysBetween(toDate, fromDate, "yyyy-MM-dd");
    long minDays = 0L;
    long total;
    if (inclusive)
    {
      total = days;
    }
    else
    {
      minDays = 1L;
      total = days - 1L;
    }
    if (days > minDays) {
      for (int i = 0; i < total; i++)
      {
        String date = DateUtil.addDays(fromDate, i + 1, "yyyy-MM-dd");
        if (StringUtil.isEmpty(date)) {
          date = "0000-00-00";
        }
        list.add(newSleep(false, userId, terminalId, date, 0));
      }
    }
  }
  
  /**
   * Integer version of addMissingDays. From 5 to 9, exclusive mode adds 6, 7 and 8, and inclusive
   * mode adds 6 through 9. Exclusive mode with adjacent slots adds nothing.
   */
  private void addMissingTimes(int fromTime, int toTime, String userId, String terminalId, String date, ArrayList list, boolean inclusive)
  {
    long diff = toTime - fromTime;
    long minDiff = 0L;
    long total;
    if (inclusive)
    {
      total = diff;
    }
    else
    {
      total = diff - 1L;
      minDiff = 1L;
    }
    if (diff > minDiff) {
      for (int i = 0; i < total; i++) {
        list.add(newSleep(true, userId, terminalId, date, fromTime + i + 1));
      }
    }
  }
  
  /**
   * Writes the given column values onto the row the Sleep identifies, using the same key columns
   * as saveSleep. Null or empty input does nothing.
   */
  public final synchronized void updateSleep(String table, String[] columns, String[] values, Sleep sleep)
  {
    if (columns != null && sleep != null && columns.length != 0 && values != null && values.length != 0)
    {
      String[] whereColumns = null;
      String[] whereValues = null;
      if (table.equals("lkl_sleeping_original"))
      {
        whereColumns = new String[] { "userId", "terminalId", "date", "time" };
        whereValues = new String[] { sleep.getUserId(), sleep.getTerminalId(), sleep.getDate(), "" + sleep.getTime() };
      }
      else if (table.equals("lkl_sleeping_day"))
      {
        whereColumns = new String[] { "userId", "terminalId", "date" };
        whereValues = new String[] { sleep.getUserId(), sleep.getTerminalId(), sleep.getDate() };
      }
      // For any table other than the two sleep tables, whereColumns stays null and updateColumns
      // writes nothing.
      updateColumns(table, columns, values, whereColumns, whereValues);
    }
  }
  
  /**
   * Same as updateSleep for lkl_sleep_start_end, keyed like saveSleepDay with recordId as userId.
   * Other table names write nothing.
   */
  public final synchronized void updateSleepDay(String table, String[] columns, String[] values, SleepDay day)
  {
    if (columns != null && day != null && columns.length != 0 && values != null && values.length != 0)
    {
      String[] whereColumns = null;
      String[] whereValues = null;
      if (table.equals("lkl_sleep_start_end"))
      {
        whereColumns = new String[] { "userId", "terminalId", "date", "startTime" };
        whereValues = new String[] { day.getRecordId(), day.getTerminalId(), day.getDate(), "" + day.getStartTime() };
      }
      updateColumns(table, columns, values, whereColumns, whereValues);
    }
  }
  
  /**
   * Every value is stored as a string. values must have at least as many entries as columns,
   * matched by index.
   */
  private synchronized void updateColumns(String table, String[] columns, String[] values, String[] whereColumns, String[] whereValues)
  {
    if (whereColumns != null && whereColumns.length != 0)
    {
      StringBuilder selection = new StringBuilder();
      for (int i = 0; i < whereColumns.length; i++)
      {
        selection.append(whereColumns[i] + " = ?");
        if (i != whereColumns.length - 1) {
          selection.append(" and ");
        }
      }
      ContentValues contentValues = new ContentValues();
      for (int i = 0; i < columns.length; i++) {
        contentValues.put(columns[i], values[i]);
      }
      database.update(table, contentValues, selection.toString(), whereValues);
    }
  }
  
  /**
   * Returns one Sleep holding sums of the duration columns over the matching rows. Its realCount
   * is the number of rows summed, and the result is null if the cursor is empty.
   */
  public final synchronized Sleep querySleepSum(String table, String[] columns, String[] values, String rangeColumn, String rangeStart, String rangeEnd, String orderBy)
  {
    if (columns.length == 0) {
      return null;
    }
    StringBuilder selection = new StringBuilder();
    selection.append(buildBetweenClause(rangeColumn, rangeStart, rangeEnd));
    for (int i = 0; i < columns.length; i++)
    {
      selection.append(columns[i] + " = ?");
      if (i != columns.length - 1) {
        selection.append(" and ");
      }
    }
    // Aggregates without GROUP BY yield a single row, so userId, terminalId and date come from one
    // of the summed rows.
    String[] projection = { "userId as userId", "terminalId as terminalId", "date as date", "sum(totalSleep) as totalSleep", "sum(deepSleep) as deepSleep", "sum(shallowSleep) as shallowSleep", "sum(awareSleep) as awareSleep", "sum(activityTime) as activityTime", "count(*) as realCount" };
    Cursor cursor = database.query(table, projection, selection.toString(), values, null, null, orderBy);
    Sleep sleep = null;
    if (cursor != null && cursor.getCount() > 0) {
      // If more than one row came back, only the last one is kept.
      while (cursor.moveToNext())
      {
        sleep = (Sleep)readRecord(table, true, cursor);
        sleep.setRealCount(cursor.getInt(cursor.getColumnIndex("realCount")));
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    return sleep;
  }
  
  /**
   * Returns an empty string unless column, start and end are all non-empty. Example: column "time"
   * with 0 and 23 gives "time BETWEEN 0 AND 23 and ".
   */
  private synchronized String buildBetweenClause(String column, String start, String end)
  {
    StringBuilder builder = new StringBuilder();
    if (StringUtil.isNotEmpty(column) && StringUtil.isNotEmpty(start) && StringUtil.isNotEmpty(end))
    {
      builder.append(column);
      builder.append(" BETWEEN ");
      // Only the text columns get quotes around the bounds. Numeric columns such as time are
      // inserted bare.
      if (column.equals("date") || column.equals("startTime") || column.equals("endTime")) {
        builder.append("'");
      }
      builder.append(start);
      if (column.equals("date") || column.equals("startTime") || column.equals("endTime")) {
        builder.append("'");
      }
      builder.append(" AND ");
      if (column.equals("date") || column.equals("startTime") || column.equals("endTime")) {
        builder.append("'");
      }
      builder.append(end);
      if (column.equals("date") || column.equals("startTime") || column.equals("endTime")) {
        builder.append("'");
      }
      // The trailing " and " is there so the caller's equality terms can be appended directly.
      builder.append(" and ");
    }
    return builder.toString();
  }
  
  /**
   * Passes the slot as text. It only matters for the original table.
   */
  private synchronized boolean existsSleepAtTime(String table, String userId, String terminalId, String date, int time)
  {
    return existsRecord(table, userId, terminalId, date, String.valueOf(time));
  }
  
  // For lkl_sleep_start_end the key may hold "startTime%endTime"
  private synchronized boolean existsRecord(String table, String userId, String terminalId, String date, String key)
  {
    // Any empty part of the base key counts as not found, so the saves insert instead of updating.
    if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId) || StringUtil.isEmpty(date)) {
      return false;
    }
    StringBuilder selection = new StringBuilder("userId = ? and terminalId = ? and date = ?");
    String[] args;
    if (table.equals("lkl_sleeping_original"))
    {
      selection.append(" and time = ?");
      args = new String[] { userId, terminalId, date, key };
    }
    else if (table.equals("lkl_sleep_start_end"))
    {
      // A key of "start%end" matches both times, while a plain key matches startTime only. The -1
      // limit keeps an empty endTime as a second element, so times[1] exists.
      if (key.contains("%"))
      {
        selection.append(" and startTime = ? and endTime = ?");
        String[] times = key.split("%", -1);
        args = new String[] { userId, terminalId, date, times[0], times[1] };
      }
      else
      {
        selection.append(" and startTime = ?");
        args = new String[] { userId, terminalId, date, key };
      }
    }
    else
    {
      // Other tables, lkl_sleeping_day included, match on userId, terminalId and date only, and
      // the key is ignored.
      args = new String[] { userId, terminalId, date };
    }
    Cursor cursor = database.query(table, null, selection.toString(), args, null, null, null);
    boolean exists = cursor.getCount() > 0;
    if (cursor != null) {
      cursor.close();
    }
    return exists;
  }
  
  /**
   * Returns today as yyyy-MM-dd when the day table has no rows for this user and terminal.
   */
  public final String getEarliestDate(String userId, String terminalId)
  {
    String date = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
    String[] columns = { "userId", "terminalId" };
    StringBuilder selection = new StringBuilder();
    for (int i = 0; i < 2; i++)
    {
      selection.append(columns[i] + " = ?");
      if (i != 1) {
        selection.append(" and ");
      }
    }
    String[] args = { userId, terminalId };
    String[] projection = { "userId as userId", "terminalId as terminalId", "min(date) as date" };
    // Rows come back ordered by date, so the first row read holds the earliest stored date.
    Cursor cursor = database.query("lkl_sleeping_day", null, selection.toString(), args, null, null, "date");
    if (cursor != null && cursor.getCount() > 0)
    {
      cursor.moveToNext();
      date = cursor.getString(cursor.getColumnIndex("date"));
      cursor.close();
    }
    else
    {
      cursor.close();
    }
    return date;
  }
}
