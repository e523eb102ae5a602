package com.fenvetix.platform.step;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.dao.HealthSportDao;

import java.util.List;

/**
 * Singleton over HealthSportDao; each method is synchronized on the one instance, so reads and
 * writes never interleave.
 */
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
   * A time of zero or more queries lkl_sport_original filtered on that time; a negative time
   * queries lkl_sport_day with no time filter. Example: time 5 passes "time", "5", "5".
   */
  public final synchronized List querySports(String userId, String deviceId, String startDate, int time){
    String str1= "";
    String str2= "";
    String str3 = "";
    String table;
    String[] arrayOfString1 = {"userId", "terminalId", "date"};
    String[] arrayOfString2 = {userId, deviceId, startDate};
    if(time>=0){
      table = "lkl_sport_original";
      str1 = "time";
      str2 = time + "";
      str3 = time + "";
    }else{
      table = "lkl_sport_day";
      str1 = "";
      str2 = "";
      str3 = "";
    }
    return HealthSportDao.getInstance().querySportListWithGaps(table, arrayOfString1, arrayOfString2, "time", str2, str3, null, null, str1, true);
  }

  public final synchronized void saveSport(Sport sport)
  {
    // A time of zero or more goes to lkl_sport_original; a negative time goes to lkl_sport_day.
    int isAnalysis = sport.getTime() >= 0 ? 0 : 1;
    HealthSportDao.getInstance().saveSport((isAnalysis == 0) ? "lkl_sport_original" : "lkl_sport_day", sport);
  }

  public final synchronized void markDayAnalysed(String userId, String deviceId, String currDay)
  {
    String[] arrayOfString1 = {"userId", "terminalId", "date"};
    String[] arrayOfString2 = {userId, deviceId, currDay};

    // When the day has no original rows, an empty Sport keyed by user, terminal and day is stored
    // instead.
    Sport localSport = HealthSportDao.getInstance().querySummarySport("lkl_sport_original",
            arrayOfString1, arrayOfString2, "date");
    if (localSport == null)
    {
      localSport = new Sport();
      localSport.setUserId(userId);
      localSport.setTerminalId(deviceId);
      localSport.setDate(arrayOfString2[2]);
    }
    // Keys left blank by the summary are filled in, so the day row is always keyed.
    if (StringUtil.isEmpty(localSport.getUserId()))
      localSport.setUserId(userId);
    if (StringUtil.isEmpty(localSport.getTerminalId()))
      localSport.setTerminalId(deviceId);
    if (StringUtil.isEmpty(localSport.getDate()))
      localSport.setDate(currDay);
    // The day row is written before the original rows are flagged with isAnalysis=1.
    HealthSportDao.getInstance().saveSport("lkl_sport_day", localSport);
    HealthSportDao.getInstance().updateSport("lkl_sport_original", new String[] { "isAnalysis" }, new String[] { "1" }, localSport);
  }

  /**
   * Class initialization creates the single instance lazily, once, on first getInstance.
   */
  static class InstanceHolder{
    public static final SportDbUtils instance = new SportDbUtils((byte) 0);
  }
}
