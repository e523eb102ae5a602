/*
 * Stores and reads step records through HealthSportDao, splitting them between lkl_sport_original
 * for records with a time of zero or more and lkl_sport_day for records with a negative time. One
 * shared instance is created lazily through InstanceHolder. Every public method is synchronized on
 * it, so saves, queries and day roll-ups never interleave. markDayAnalysed reads a summary of one
 * user, terminal and day from the original table, writes it to the day table, then asks the DAO to
 * set isAnalysis to 1 in the original table.
 */
package com.fenvetix.platform.step;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.dao.HealthSportDao;

import java.util.List;

public class SportDbUtils
{
  // Used by InstanceHolder to reach the private constructor
  SportDbUtils(byte marker)
  {
    this();
  }

  private SportDbUtils()
  {
  }

  public static SportDbUtils getInstance()
  {
    return InstanceHolder.instance;
  }

  /**
   * The sign of time picks the table. Time 30 queries lkl_sport_original on the time column with
   * both range bounds set to "30", ordered by time. Time -1 queries lkl_sport_day and passes empty
   * bounds and ordering.
   */
  public final synchronized List querySports(String userId, String deviceId, String startDate, int time){
    String orderBy= "";
    String betweenStart= "";
    String betweenEnd = "";
    String table;
    String[] selectionColumns = {"userId", "terminalId", "date"};
    String[] selectionArgs = {userId, deviceId, startDate};
    if(time>=0){
      table = "lkl_sport_original";
      orderBy = "time";
      betweenStart = time + "";
      betweenEnd = time + "";
    }else{
      table = "lkl_sport_day";
      orderBy = "";
      betweenStart = "";
      betweenEnd = "";
    }
    return HealthSportDao.getInstance().querySportListWithGaps(table, selectionColumns, selectionArgs, "time", betweenStart, betweenEnd, null, null, orderBy, true);
  }

  public final synchronized void saveSport(Sport sport)
  {
    // A time of zero or more goes to lkl_sport_original; a negative time goes to lkl_sport_day.
    int isAnalysis = sport.getTime() >= 0 ? 0 : 1;
    HealthSportDao.getInstance().saveSport((isAnalysis == 0) ? "lkl_sport_original" : "lkl_sport_day", sport);
  }

  public final synchronized void markDayAnalysed(String userId, String deviceId, String currDay)
  {
    String[] selectionColumns = {"userId", "terminalId", "date"};
    String[] selectionArgs = {userId, deviceId, currDay};

    Sport daySport = HealthSportDao.getInstance().querySummarySport("lkl_sport_original",
            selectionColumns, selectionArgs, "date");
    // When the DAO finds no summary, a new Sport holding only the user, terminal and day is saved
    // instead, so the day table still gets a row.
    if (daySport == null)
    {
      daySport = new Sport();
      daySport.setUserId(userId);
      daySport.setTerminalId(deviceId);
      daySport.setDate(selectionArgs[2]);
    }
    // Fills in any key the summary came back without, so the saved day row carries the caller's
    // user, terminal and date.
    if (StringUtil.isEmpty(daySport.getUserId()))
      daySport.setUserId(userId);
    if (StringUtil.isEmpty(daySport.getTerminalId()))
      daySport.setTerminalId(deviceId);
    if (StringUtil.isEmpty(daySport.getDate()))
      daySport.setDate(currDay);
    HealthSportDao.getInstance().saveSport("lkl_sport_day", daySport);
    HealthSportDao.getInstance().updateSport("lkl_sport_original", new String[] { "isAnalysis" }, new String[] { "1" }, daySport);
  }

  static class InstanceHolder{
    /**
     * The JVM initialises InstanceHolder on the first getInstance call and serialises that
     * initialisation, so only one instance is built.
     */
    public static final SportDbUtils instance = new SportDbUtils((byte) 0);
  }
}
