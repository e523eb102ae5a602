/*
 * Turns the sport and sleep tables into chart-ready history. It works out week and month date
 * windows relative to today, queries HealthSportDao and HealthSleepingDao over them, and formats
 * the rows into Bar lists and duration or date strings. The per-user, per-terminal dates stored in
 * LklPreferences under the _Sport_Date and _Sleep_Date keys are the shared state that decides how
 * far back the period lists reach. Period builders list windows newest first; the summary methods
 * walk them in reverse so results run oldest to newest, and label each row in the form getBarLabel
 * splits for the same type code. Most members are static; the bar builders that need weekdayNames
 * are reached through the holder-created singleton.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.SleepDay;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthSleepingDao;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.ui.module.holographlibrary.Bar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 运动与睡眠数据的查询，以及图表数据的构建
 */
public class HealthDataManager {

    /**
     * Weekday names ordered Monday first and Sunday last; getBarLabel indexes it so that
     * day-of-week value 1 picks the last entry and values 2 to 7 pick entries 0 to 5.
     */
    private final String[] weekdayNames = { "一", "二", "三", "四", "五", "六", "日" };

    /**
     * Returns the one instance created by InstanceHolder; the JVM builds it when the holder class
     * is first initialised, which happens on the first call here.
     */
    public static HealthDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so the holder's instance is the only one; it is needed for the instance methods that
     * read weekdayNames.
     */
    private HealthDataManager() {
    }

    /**
     * 获取三个月的运动日记录
     */
    public static ArrayList getSportMonthRecords(String userId,String terminalId,int offset) {
        // Sport day rows are filtered by userId only, though terminalId still picks the preference
        // key below. The window starts on the first day of the month two months before the
        // reference month, which lies offset*3 months back; for offset 0 that is the current month
        // and the two before it.
        String[] key = {"userId"};
        String[] value = {userId};

        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        String start_date = "";
        String end_date = "";
        ArrayList data = new ArrayList();
        Calendar cal = Calendar.getInstance();
        Date dt1 = new Date();
        cal.setTime(dt1);
        // For offset 1 the calendar moves back five months, so in a May the start becomes the
        // first of the previous December and the window covers December to February.
        cal.add(Calendar.MONTH,-2-offset*3);
        start_date = DateUtil.formatDate(cal.getTime(),"yyyy-MM")+"-01";

        // The last stored sport data date for this user and terminal; an empty value falls back to
        // today.
        String dataDate = LklPreferences.getInstance().getString(String.format("%s_%s_Sport_Date",userId,terminalId));
        if(dataDate.equals("")){
            dataDate = DateUtil.formatDate(new Date(),"yyyy-MM-dd");
        }
        // When daysBetween from the stored date to the window start is zero or more, the start is
        // replaced by four days before the stored date, so the query begins near the stored date
        // instead of at the month boundary.
        long difference = DateUtil.daysBetween(dataDate, start_date, "yyyy-MM-dd");
        if(difference>=0){
            start_date = DateUtil.addDays(dataDate, -4, "yyyy-MM-dd");
        }

        // The current window ends two days after today; older windows end on the last day of the
        // reference month, whose length comes from getActualMaximum, for example 28 or 29 for
        // February.
        if(offset==0) {
            end_date = DateUtil.addDays(datetime, 2, "yyyy-MM-dd");
        } else {
            Date dt2 = getDateOffsetMonths(-offset*3);
            cal.setTime(dt2);
            end_date = DateUtil.formatDate(dt2, "yyyy-MM") + "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        LogUtil.logFormatted("querySportDetail", "三个月日记录：start-end" +start_date+ "/" + end_date);
        // Rows whose date column lies between start_date and end_date, ordered by date.
        data = HealthSportDao.getInstance().querySportList("lkl_sport_day", key, value, "date", start_date, end_date, "date");
        return data;
    }

    public static ArrayList getSportSummaries(String userId,String terminalId,int type,int offset) {
        // type 1 gives weekly windows and type 2 monthly ones; sportType 0 makes the builders test
        // against the stored sport date. Any other type leaves days empty, so the result is an
        // empty list.
        String[] key = {"userId"};
        String[] value = {userId};
        Sport ss_home;
        ArrayList data = new ArrayList();
        ArrayList days = new ArrayList();
        if (type == 1) {
            days = buildSportPeriods(userId,terminalId,0,offset);
        } else if (type == 2) {
            days = buildSleepPeriods(userId,terminalId,0,offset);
        }
        // The builders list the newest window first, with future windows leading for offset 0, so
        // walking backwards yields oldest to newest.
        for (int i = days.size() - 1; i >= 0; i--) {
            HashMap map = (HashMap) days.get(i);
            String start_date = (String) map.get("START_DATE");
            String end_date = (String) map.get("END_DATE");
            // Each window is summed with its own query, one per window.
            ss_home = HealthSportDao.getInstance().querySumSport("lkl_sport_day", key, value, "date", start_date, end_date);
            // Weekly rows get a start/end label and monthly rows their first day; getBarLabel type
            // 1 splits on the slash and type 2 on dashes, so these formats must stay in step with
            // it.
            if (type == 1) {
                ss_home.setDate(start_date + "/" + end_date);
            } else if (type == 2) {
                ss_home.setDate(start_date);
            }
            data.add(ss_home);
        }
        return data;
    }

    /**
     * 获取默认的三个月的数据
     */
    public static ArrayList getSleepMonthRecords(String userId,String terminalId,int offset){
        // Unlike the sport month query, rows are filtered by both userId and terminalId; the
        // window start follows the same first-of-month rule.
        String[] key = {"userId","terminalId"};
        String[] value = {userId,terminalId};

        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        String start_date = "";
        String end_date = "";
        ArrayList data =  new ArrayList();
        Calendar cal = Calendar.getInstance();
        Date dt1 = new Date();
        cal.setTime(dt1);
        cal.add(Calendar.MONTH,-2-offset*3);
        start_date = DateUtil.formatDate(cal.getTime(),"yyyy-MM")+"-01";

        // Same four-day pull-back as the sport variant, keyed on the stored sleep date for this
        // user and terminal.
        String dataDate = LklPreferences.getInstance().getString(String.format("%s_%s_Sleep_Date",userId,terminalId));
        long difference = DateUtil.daysBetween(dataDate, start_date, "yyyy-MM-dd");
        if(difference>=0){
            start_date = DateUtil.addDays(dataDate, -4, "yyyy-MM-dd");
        }

        // Today plus two days for the current window, otherwise the last day of the month offset*3
        // months back.
        if (offset == 0) {
            end_date = DateUtil.addDays(datetime, 2, "yyyy-MM-dd");
        } else {
            Date dt2 = getDateOffsetMonths(-offset*3);
            cal.setTime(dt2);
            end_date = DateUtil.formatDate(dt2, "yyyy-MM") + "-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        LogUtil.logFormatted("querySleepDetail", "三个月日记录：start-end" + start_date + "/" + end_date);
        // Sleep day rows over the window, ordered by date.
        data = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_day", key, value, "date", start_date, end_date,null,null, "date", true);
        return data;
    }

    /**
     * 通宵睡眠按周记录
     */
    public static ArrayList getSleepWeekRecords(String userId,String terminalId,int offset){
        // Builds the seven-day window of the week lying offset weeks before today and queries this
        // user's and terminal's sleep day rows for it.
        String[] key = {"userId","terminalId"};
        String[] value = {userId,terminalId};
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        ArrayList data = new ArrayList();
        // Stepping back whole weeks first keeps the weekday of the shifted day equal to today's.
        String datetime2 = DateUtil.addDays(datetime, -offset*7, "yyyy-MM-dd");
        Date datetime3 = DateUtil.parseDate(datetime2, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime3);
        int wk = DateUtil.getDayOfWeek(datetime3);
        // Moves back wk-1 days, so a value of 3 moves back two days, and the end is six days after
        // that start. With 1 meaning Sunday, as getBarLabel treats it, the window runs Sunday to
        // Saturday, unlike getWeekRange.
        datetime2 = DateUtil.addDays(datetime2, -(wk-1), "yyyy-MM-dd");
        String endDate = DateUtil.addDays(datetime2, 6, "yyyy-MM-dd");
        LogUtil.logFormatted("querySleepDetail","周记录：start-end"+datetime2+"/"+endDate);
        data = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_day",key,value,"date",datetime2,endDate,null,null,"date",true);
        return data;
    }

    /**
     * 睡眠按周、按月显示图表的数据，会自动计算出时间段
     */
    public static ArrayList getSleepSummaries(String userId,String terminalId,int type,int offset) {
        // Sleep counterpart of getSportSummaries: sportType 1 makes the period builders test the
        // stored sleep date, and rows are filtered by both user and terminal.
        String[] key = {"userId","terminalId"};
        String[] value = {userId,terminalId};
        Sleep ss_home;
        ArrayList data = new ArrayList();
        ArrayList days = new ArrayList();
        if (type == 1) {
            days = buildSportPeriods(userId,terminalId,1,offset);
        } else if (type == 2) {
            days = buildSleepPeriods(userId,terminalId,1,offset);
        }
        String start_date = "";
        String end_date = "";
        // Reversed walk for oldest-first output, as in getSportSummaries.
        for (int i = days.size() - 1; i >= 0; i--) {
            HashMap map = (HashMap) days.get(i);
            start_date = (String) map.get("START_DATE");
            end_date = (String) map.get("END_DATE");
            ss_home = HealthSleepingDao.getInstance().querySleepSum("lkl_sleeping_day", key, value, "date", start_date, end_date, "date");
            // Same date labels as the sport summaries so getBarLabel can parse them: start/end for
            // weeks, first day for months.
            if (type == 2) {
                ss_home.setDate(start_date);
            } else if (type == 1) {
                ss_home.setDate(start_date + "/" + end_date);
            }
            data.add(ss_home);
        }
        return data;
    }

    /**
     * 按周构建时间段列表
     */
    private static ArrayList buildSportPeriods(String userId,String terminalId,int sportType, int range) {
        // Week windows are anchored range*12 weeks, that is range*84 days, before the current
        // week. The result is newest first and always contains the anchor week.
        ArrayList days = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        Date selectDate = new Date();
        calendar.setTime(selectDate);
        int wk = DateUtil.getCurrentDayOfWeek();
        HashMap days0;
        String end_date;
        String start_date;
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        days0 = new HashMap();
        // Week arithmetic as in getWeekRange: wk 1 ends the week on the anchor day, any other wk
        // starts it wk-2 days back and ends it 8-wk days ahead; for wk 4 that is two days back to
        // four days ahead.
        if (wk == 1) {
            end_date = DateUtil.addDays(datetime, -range * 12 * 7, "yyyy-MM-dd");
            start_date = DateUtil.addDays(end_date, -6, "yyyy-MM-dd");
        } else {
            start_date = DateUtil.addDays(datetime, -(wk - 1 - 1 + range * 12 * 7), "yyyy-MM-dd");
            end_date = DateUtil.addDays(datetime, 8 - wk - range * 12 * 7, "yyyy-MM-dd");
        }

        // True when daysBetween from the stored date, chosen by sportType, to the anchor week's
        // start is zero or more.
        boolean isToday = isSyncedSince(userId,terminalId,sportType,start_date);
        // For the current range the two following weeks, +14 then +7 days, are listed ahead of the
        // anchor week.
        if(range==0){
            days.add(buildDateRange(start_date,end_date,14));
            days.add(buildDateRange(start_date,end_date,7));
        }
        days.add(buildDateRange(start_date, end_date, 0));

        // On a failed check the loop walks back week by week, up to 11 weeks; at the first earlier
        // week that passes, it adds that week plus the four before it and stops. Totals: 5 weeks
        // when the anchor passes, i+6 for a match at step i, 12 with no match, 16 at most for a
        // match at step 10, each plus 2 for range 0.
        if(!isToday){
            for(int i=0;i<11;i++) {
                HashMap map = buildDateRange(start_date,end_date,-(i+1)*7);
                boolean ret = isSyncedSince(userId, terminalId, sportType, (String) map.get("START_DATE"));
                if (ret) {
                    days.add(map);
                    days.add(buildDateRange(start_date,end_date,-(i+2)*7));
                    days.add(buildDateRange(start_date,end_date,-(i+3)*7));
                    days.add(buildDateRange(start_date,end_date,-(i+4)*7));
                    days.add(buildDateRange(start_date,end_date,-(i+5)*7));
                    break;
                } else {
                    days.add(map);
                }
            }
        } else {
            // Anchor week passed the check: only the four previous weeks follow it.
            days.add(buildDateRange(start_date, end_date, -7));
            days.add(buildDateRange(start_date, end_date, -14));
            days.add(buildDateRange(start_date, end_date, -21));
            days.add(buildDateRange(start_date, end_date, -28));
        }
        return days;
    }

    /**
     * 比较已保存的运动（0）或睡眠（1）数据日期与给定日期
     */
    private static boolean isSyncedSince(String userId,String terminalId,int sportType, String start_date) {
        // sportType 0 uses the sport key and 1 the sleep key; both are formatted with userId and
        // terminalId.
        String sportKey = "";
        if (sportType == 0) {
            sportKey = "%s_%s_Sport_Date";
        } else if (sportType == 1) {
            sportKey = "%s_%s_Sleep_Date";
        }
        String dataDate = LklPreferences.getInstance().getString(String.format(sportKey,userId,terminalId));
        // Equivalent to daysBetween(...) >= 0, the same test getSportMonthRecords uses to pull its
        // start date in.
        boolean ret = DateUtil.daysBetween(dataDate, start_date, "yyyy-MM-dd") > -1;
        return ret;
    }

    private static HashMap buildDateRange(String start_date,String end_date,int addmount) {
        // Shifts both ends of a window by addmount days, for example -7 for the previous week, and
        // returns them under the START_DATE and END_DATE keys that every period consumer reads.
        HashMap days0 = new HashMap();
        String end_date2 = "";
        String start_date2 = "";
        end_date2 = DateUtil.addDays(end_date,addmount,"yyyy-MM-dd");
        start_date2 = DateUtil.addDays(start_date,addmount,"yyyy-MM-dd");
        days0.put("END_DATE",end_date2);
        days0.put("START_DATE",start_date2);
        return days0;
    }

    /**
     * 一周从周一开始算起，到星期日结束
     * 参数是时间间隔，0表示本周，1表示上一周
     */
    public static HashMap getWeekRange(int range){
        // The branch treats wk 1 as the last day of the week: the window ends today and starts six
        // days earlier. For any other wk, e.g. 4, it runs from today-2 to today+4, seven days
        // inclusive.
        int wk = DateUtil.getCurrentDayOfWeek();
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        HashMap days0 = new HashMap();
        String start_date = "";
        String end_date = "";

        if(wk==1){
            end_date = DateUtil.addDays(datetime, -range*7, "yyyy-MM-dd");
            start_date = DateUtil.addDays(end_date, -6, "yyyy-MM-dd");
        } else {
            start_date = DateUtil.addDays(datetime, -(wk-1-1+range*7), "yyyy-MM-dd");
            end_date = DateUtil.addDays(datetime, 8-wk-range*7, "yyyy-MM-dd");
        }
        // Dates are yyyy-MM-dd strings; range 1 shifts both ends back exactly seven days.
        HashMap<String,String> days = new HashMap<String,String>();
        days.put("START_DATE",start_date);
        days.put("END_DATE",end_date);
        return days;
    }

    private static HashMap getCurrentWeekRange(){
        // Used only by getSaturdayWeekOffset as the reference for week zero.
        int wk = DateUtil.getCurrentDayOfWeek();
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        HashMap days0 = new HashMap();
        String start_date = "";
        String end_date = "";

        // This uses a different week rule from getWeekRange. When wk is 7, the end is today and
        // the start is six days earlier. Otherwise the range runs from today-(wk-1) to
        // today+(7-wk); for wk=4 that is today-3 to today+3.
        if(wk==7){
            end_date = DateUtil.addDays(datetime, 0, "yyyy-MM-dd");
            start_date = DateUtil.addDays(end_date, -6, "yyyy-MM-dd");
        } else {
            start_date = DateUtil.addDays(datetime, -(wk-1+0), "yyyy-MM-dd");
            end_date = DateUtil.addDays(datetime, 7-wk+0, "yyyy-MM-dd");
        }
        HashMap<String,String> days = new HashMap<String,String>();
        days.put("START_DATE",start_date);
        days.put("END_DATE",end_date);
        return days;
    }

    /**
     * 将日期移到所在周的星期日（周一到星期日为一周），
     * 返回与本周相差的周数
     */
    public static int getSundayWeekOffset(String date3, String dateType){
        // Moves date3 to the end of its week and counts whole weeks between that day and the end
        // of the current week from getWeekRange(0).
        Calendar calendar = Calendar.getInstance();
        Date selectDate = DateUtil.parseDate(date3, dateType);
        calendar.setTime(selectDate);
        // Calendar.DAY_OF_WEEK is 1 for Sunday, so a Sunday stays put and any other day moves
        // forward 8-wk days, e.g. Wednesday (4) moves 4 days to Sunday.
        int wk = calendar.get(Calendar.DAY_OF_WEEK);
        if(wk!=1) {
            date3 = DateUtil.addDays(date3,8-wk,"yyyy-MM-dd");
        }
        HashMap range = getWeekRange(0);
        String date1 = (String)range.get("END_DATE");
        // Integer division truncates toward zero, so a 13-day gap counts as 1 week; the sign
        // follows the argument order given to DateUtil.daysBetween.
        int offset = (int)(DateUtil.daysBetween(date1, date3, dateType) / 7);
        return offset;
    }

    /**
     * 星期从星期日开始算，周六是结束算，
     * 返回与本周相差的周数
     */
    public static int getSaturdayWeekOffset(String date3, String dateType){
        // Moves date3 forward 7-wk days unless wk is 6, then counts whole weeks to the end of the
        // getCurrentWeekRange window. Tuesday (3) moves forward 4 days to Saturday (7); Saturday
        // moves 0.
        Calendar calendar = Calendar.getInstance();
        Date selectDate = DateUtil.parseDate(date3, dateType);
        calendar.setTime(selectDate);
        int wk = calendar.get(Calendar.DAY_OF_WEEK);
        if(wk!=6) {
            date3 = DateUtil.addDays(date3,7-wk,"yyyy-MM-dd");
        }
        HashMap range = getCurrentWeekRange();
        String date1 = (String)range.get("END_DATE");
        // Same truncating division by 7 as getSundayWeekOffset.
        int offset = (int)(DateUtil.daysBetween(date1, date3, dateType) / 7);
        return offset;
    }

    /**
     * 返回给定日期与当前月份相差的月数
     */
    public static int getMonthDiff(String date3,String dateType){
        // Month difference from the given date to now, counting years as 12 months and ignoring
        // the day: a date in November of last year, checked in February, gives 12*1 + (1-10) = 3
        // with zero-based month indices.
        Calendar calendar = Calendar.getInstance();
        Date selectDate = DateUtil.parseDate(date3, dateType);
        calendar.setTime(selectDate);
        int mn0 = calendar.get(Calendar.MONTH);
        Calendar cal = Calendar.getInstance();
        Date dt1 = new Date();
        cal.setTime(dt1);
        int mn1 = cal.get(Calendar.MONTH);
        int yr1 = calendar.get(Calendar.YEAR);
        int yr2 = cal.get(Calendar.YEAR);
        int offset = (yr2-yr1)*12+(mn1-mn0);
        return offset;
    }

    /**
     * 按月构建时间段列表
     */
    private static ArrayList buildSleepPeriods(String userId,String terminalId,int sportType,int range) {
        // Month counterpart of buildSportPeriods: the anchor month is range*12 months back, the
        // list is newest first, and the same stop-after-match rule applies, stepping whole months.
        // For range 0 the next two months, +2 then +1, lead the list.
        ArrayList days = new ArrayList();
        if(range==0){
            days.add(getMonthRange(2));
            days.add(getMonthRange(1));
        }
        HashMap dateRange = getMonthRange(-range*12);
        boolean isToday = isSyncedSince(userId,terminalId,sportType,(String)dateRange.get("START_DATE"));
        days.add(dateRange);

        // If the anchor month fails the check, the loop adds up to 11 earlier months until one
        // passes, then adds that month and the four before it; otherwise only the four preceding
        // months are added.
        if(!isToday){
            for(int i=0;i<11;i++) {
                HashMap map = getMonthRange(-(i+1+range*12));
                boolean ret = isSyncedSince(userId, terminalId, sportType, (String) map.get("START_DATE"));
                if (ret) {
                    days.add(map);
                    days.add(getMonthRange(-(i + 2 + range*12)));
                    days.add(getMonthRange(-(i + 3 + range*12)));
                    days.add(getMonthRange(-(i + 4 + range*12)));
                    days.add(getMonthRange(-(i + 5 + range*12)));
                    break;
                } else {
                    days.add(getMonthRange(-(i + 1 + range*12)));
                }
            }
        } else {
            days.add(getMonthRange(-(1+range*12)));
            days.add(getMonthRange(-(2 + range*12)));
            days.add(getMonthRange(-(3 + range*12)));
            days.add(getMonthRange(-(4 + range*12)));
        }
        return days;
    }

    public static HashMap getMonthRange(int offset){
        // Whole-month window offset months from now, negative meaning past: start is the first
        // day, end the month's last day, so offset -1 in a March gives yyyy-02-01 to yyyy-02-28,
        // or -29 in a leap year.
        Date selectDate = getDateOffsetMonths(offset);
        String datetime = DateUtil.formatDate(selectDate, "yyyy-MM");
        //计算出这个月有多少天

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectDate);
        // Always 28 to 31, so the day part is two digits without padding, matching the fixed -01
        // start.
        int lastMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        String start_date = datetime+"-01";
        String end_date = datetime + "-"+lastMonthDays;
        HashMap<String,String> days = new HashMap<String,String>();
        days.put("END_DATE",end_date);
        days.put("START_DATE",start_date);
        return days;
    }

    private static Date getDateOffsetMonths(int offset){
        // Calendar.add clamps the day when the target month is shorter, so the 31st moved back one
        // month into a 30-day month becomes the 30th; callers only read the month from the result.
        Date selectDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectDate);
        if(offset!=0) {
            calendar.add(Calendar.MONTH, offset);
        }
        selectDate = calendar.getTime();
        return selectDate;
    }

    /**
     * 根据睡眠数据构建柱状图数据
     */
    public final ArrayList buildSleepBars(int sleepType,ArrayList data) {
        // Returns null rather than an empty list for null or empty data. Each bar's value is the
        // row's total of deep, shallow and aware sleep, read as minutes by formatDuration.
        ArrayList bars = null;
        if(data!=null && data.size()>0) {
            bars = new ArrayList();
            Bar d0;
            // Only the bar at this index gets a top label; with fewer than seven rows the index is
            // -1 and no bar is labelled.
            int lastIndex = findLastSleepIndex(data);
            int maxSleep = getMaxSleepMinutes(data);
            for (int i = 0; i < data.size(); i++) {
                d0 = new Bar();
                d0.showValueLabel();
                String date = ((Sleep)data.get(i)).getDate();
                int sleep = ((Sleep)data.get(i)).getDeepSleep()+((Sleep)data.get(i)).getShallowSleep();
                int sleepAll = sleep+((Sleep)data.get(i)).getAwareSleep();
                String sleepStr = formatDuration(sleepAll);
                d0.setHidden(true);
                d0.setLabel(sleepStr);
                d0.setValue((float) sleepAll);
                // sleepType picks the getBarLabel format, so the rows' date strings must match it.
                String dateStr = getBarLabel(sleepType, date);
                d0.setValueLabel(dateStr);
                if(i==lastIndex && sleepAll>0){
                    d0.showTopLabel();
                    // A bar above half the maximum gets one trailing newline, a shorter one two:
                    // with a maximum of 480, a 300-minute bar gets one and a 200-minute bar two.
                    if(sleepAll*2>maxSleep){
                        d0.setTopLabel(sleepStr+"\n");
                    } else {
                        d0.setTopLabel(sleepStr+"\n\n");
                    }
                }
                bars.add(d0);
            }
        }
        return bars;
    }

    private static int findLastSleepIndex(ArrayList data) {
        // Looks only at the first seven rows: from index 6 it steps back past rows whose total is
        // zero or less and stops at the first with sleep, or at 0. Totals 30,0,45,0,0,0,0 give 2;
        // all zeros give 0.
        int last;
        //按时间增长排列，索引大的是后面日期，但不一定数据不为0
        if(data.size()>=7) {
            last = 6;
            int sleep6 = ((Sleep)data.get(6)).getDeepSleep()+((Sleep)data.get(6)).getAwareSleep();
            int sleepAll = sleep6+((Sleep)data.get(6)).getShallowSleep();
            int sleep;
            while(last>0 && sleepAll<=0){
                //从第七天往前找最后一个有睡眠数据的索引
                --last;
                sleep = ((Sleep)data.get(last)).getDeepSleep()+((Sleep)data.get(last)).getAwareSleep();
                sleepAll = sleep+((Sleep)data.get(last)).getShallowSleep();
            }
        } else {
            last = -1;
        }
        return last;
    }

    private static int getMaxSleepMinutes(ArrayList data) {
        // Largest total of deep, shallow and aware sleep; 0 when every total is zero or negative.
        int maxSleep = 0;
        for(int i=0;i<data.size();i++){
            int sleep = ((Sleep)data.get(i)).getDeepSleep()+((Sleep)data.get(i)).getShallowSleep();
            int sleepAll = sleep+((Sleep)data.get(i)).getAwareSleep();
            if(sleepAll>maxSleep){
                maxSleep = sleepAll;
            }
        }
        return maxSleep;
    }

    public static void setHourMinuteText(TextView hourText,TextView minText,int sleepBar){
        // Splits a minute count into hours and minutes for two text views: 135 shows 2 and 15, and
        // a part that is zero or negative shows 0.
        int hour = sleepBar/60;
        int minute = sleepBar%60;
        StringBuilder word = new StringBuilder();
        if(hour>0){
            hourText.setText(String.valueOf(hour));
        } else {
            hourText.setText("0");
        }
        if(minute>0){
            minText.setText(String.valueOf(minute));
        } else {
            minText.setText("0");
        }
        if(sleepBar==0){
            hourText.setText("0");
            minText.setText("0");
        }
    }

    public static String formatDuration(int bar){
        // Builds an hours-and-minutes label, skipping a zero part: 135 gives 2小时15分, 60 gives 1小时,
        // 45 gives 45分, and 0 gives 0小时.
        int hour = bar/60;
        int minute = bar%60;
        StringBuilder word = new StringBuilder();
        if(hour>0){
            word.append(hour+"小时");
        }
        if(minute>0){
            word.append(minute+"分");
        }
        if(StringUtil.isEmpty(word.toString())){
            word.append("0小时");
        }
        return word.toString();
    }

    public static String formatDurationDashed(int bar){
        // Same split as formatDuration with dashes around the units: 135 gives 2-小时-15-分 and 0
        // gives 0-小时.
        int hour = bar/60;
        int minute = bar%60;
        StringBuilder word = new StringBuilder();
        if(hour>0){
            word.append(hour+"-小时-");
        }
        if(minute>0){
            word.append(minute+"-分");
        }
        if(StringUtil.isEmpty(word.toString())){
            word.append("0-小时");
        }
        return word.toString();
    }

    /**
     * 设置标题显示的时间
     */
    public static String formatMonthDay(String datetime){
        // Accepts MM-dd or yyyy-MM-dd and returns MM月dd日, skipping an empty part; any other number
        // of dash-separated parts, or empty input, yields an empty string.
        String title0 = "";
        if(!StringUtil.isEmpty(datetime)){
            String[] parts2 = datetime.split("-");
            StringBuilder builder = new StringBuilder();
            if (parts2.length == 2) {
                if (StringUtil.isNotEmpty(parts2[0])) {
                    builder.append(parts2[0] + "月");
                }
                if (StringUtil.isNotEmpty(parts2[1])) {
                    builder.append(parts2[1] + "日");
                }
            } else if (parts2.length == 3) {
                if (StringUtil.isNotEmpty(parts2[1])) {
                    builder.append(parts2[1] + "月");
                }
                if (StringUtil.isNotEmpty(parts2[2])) {
                    builder.append(parts2[2]+"日");
                }
            }
            title0 = builder.toString();
        }
        return title0;
    }

    public final ArrayList buildSportBars(Context context,int type,ArrayList data){
        // Returns null for null or empty data. Each bar's value is run plus walk steps, its label
        // that count with 步, and its date text comes from getBarLabel, so type must match the
        // rows' date format.
        ArrayList bars = null;
        if(data!=null && data.size()>0) {
            bars = new ArrayList();
            Bar d0;

            for (int i = 0; i < data.size(); i++) {
                d0 = new Bar();
                d0.showValueLabel();
                String date = ((Sport)data.get(i)).getDate();
                int run = ((Sport) data.get(i)).getRunCount();
                int walk = ((Sport) data.get(i)).getWalkCount();
                int sportAll = run + walk;
                d0.setLabel(sportAll + "步");
                d0.setValue((float) sportAll);
                d0.setBackgroundColor(context.getResources().getColor(R.color.color_6c65fa));
                d0.setHighlightColor(context.getResources().getColor(R.color.cardview_dark_background));
                String dateStr = getBarLabel(type, date);
                d0.setValueLabel(dateStr);
                // Unlike buildSportBarsWithLabels, bars here start hidden and carry the date as
                // the value label; all colours are resolved through the context's resources.
                d0.setHidden(true);
                d0.setFillColor(context.getResources().getColor(R.color.gray_d3d3d3));
                bars.add(d0);
            }
        }
        return bars;
    }

    /**
     * 构建带简短日期标签的运动柱状图数据
     */
    public static ArrayList buildSportBarsWithLabels(Context context,int type,ArrayList data){
        ArrayList bars = null;
        // Variant for charts with a bottom date label: the text comes from getBarLabelShort, which
        // needs no weekday names, so this can be static, and bars are shown from the start.
        if(data!=null && data.size()>0) {
            bars = new ArrayList();
            Bar d0;
            for (int i = 0; i < data.size(); i++) {
                d0 = new Bar();
                d0.showValueLabel();
                String date = ((Sport)data.get(i)).getDate();
                int run = ((Sport)data.get(i)).getRunCount();
                int walk = ((Sport)data.get(i)).getWalkCount();
                int sportAll = run+walk;
                d0.setLabel(sportAll + "步");
                d0.setValue((float) sportAll);
                d0.setBackgroundColor(R.color.color_6c65fa); // BarGraphSport sets it as the bar's background resource
                d0.setHighlightColor(context.getResources().getColor(R.color.cardview_dark_background));
                String dateStr = getBarLabelShort(type, date);
                d0.setBottomLabel(dateStr);
                d0.showBottomLabel();
                d0.setHidden(false);
                d0.setFillColor(context.getResources().getColor(R.color.gray_d3d3d3));
                bars.add(d0);
            }
        }
        return bars;
    }

    public final String getBarLabel(int type,String date){
        String dateStr = "";
        // type 0: a single yyyy-MM-dd date becomes the day of month with 日, a newline, then 周 and
        // the weekday name.
        if(type==0) {
            Date sport_date = DateUtil.parseDate(date, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sport_date);
            Integer num = calendar.get(Calendar.DAY_OF_MONTH);
            // Value 1 picks the last name and 2 to 7 pick indexes 0 to 5, so the day-of-week value
            // must lie in 1 to 7.
            int wkIndex = DateUtil.getDayOfWeek(sport_date);
            String wk = "";
            if(wkIndex == 1){
                wk = weekdayNames[6];
            } else {
                wk = weekdayNames[wkIndex-2];
            }
            dateStr = num + "日" + "\n" + "周" + wk;
        } else if(type==1){
            // type 1: a start/end pair becomes the two day numbers joined by a dash, a newline,
            // then the start's month with 月; without a slash the label stays empty.
            if (date.contains("/")) {
                String[] parts = date.split("/");
                String[] parts2 = parts[0].split("-");
                String[] parts3 = parts[1].split("-");
                String month = parts2[1];
                dateStr = parts2[2] + "-" + parts3[2] + "\n" + month + "月";
            }
        } else if(type==2){
            // type 2: a date starting yyyy-MM gives MM月, a newline and the year.
            String[] parts2 = date.split("-");
            dateStr = parts2[1]+"月"+"\n"+parts2[0];
        } else {
            // Any other type: just the day of month, unpadded.
            Date sport_date = DateUtil.parseDate(date, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sport_date);
            dateStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return dateStr;
    }

    private static String getBarLabelShort(int type, String date) {
        // Single-line forms of getBarLabel's labels: day with 日, dd-dd for a week pair, MM月 for a
        // month, or the bare day for other types; no weekday is shown.
        String dateStr = "";
        if(type== 0) {
            Date sport_date = DateUtil.parseDate(date, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sport_date);
            Integer num = calendar.get(Calendar.DAY_OF_MONTH);
            int wkIndex = DateUtil.getDayOfWeek(sport_date);
            dateStr = num + "日";
        } else  if(type==1){
            if (date.contains("/")) {
                String[] parts = date.split("/");
                String[] parts2 = parts[0].split("-");
                String[] parts3 = parts[1].split("-");
                dateStr = parts2[2] + "-" + parts3[2];
            }
        } else if(type==2){
            String[] parts2 = date.split("-");
            dateStr = parts2[1]+"月";
        } else {
            Date sport_date = DateUtil.parseDate(date, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sport_date);
            dateStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return dateStr;
    }

    /**
     * 获取dayBefore天前的运动数据
     */
    public static ArrayList getSleepRecords(String userId,int dayBefore,boolean isToday){
        String start_date = "";
        // Returns sport rows for the date dayBefore days before today via getSportOriginal;
        // isToday is passed through unchanged.
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        start_date = DateUtil.addDays(datetime, -dayBefore, "yyyy-MM-dd");
        return getSportOriginal(userId,start_date,isToday);
    }

    public static Sport getSportDay(String userId,String date) {
        // Looks up one sport day row by user and date and never returns null: with no row, a new
        // Sport carrying only userId and date takes its place.
        String[] key = {"userId","date"};
        String[] value = {userId,date};
        ArrayList data = HealthSportDao.getInstance().querySportList("lkl_sport_day", key, value,null,null,null,null);
        Sport ss_home = null;
        if(data!=null && data.size()>0){
            ss_home = (Sport) data.get(0);
        }
        if(ss_home == null){
            ss_home = new Sport();
            ss_home.setUserId(userId);
            ss_home.setDate(date);
        }
        return ss_home;
    }

    /**
     * 查询指定日期的运动数据
     */
    private static ArrayList getSportOriginal(String userId,String datetime,boolean isToday) {
        // The day row supplies the terminal id for the detail query, so detail rows are fetched
        // only when that row names a terminal; otherwise the result is an empty list.
        Sport ss_home = getSportDay(userId,datetime);
        ArrayList data;
        if (ss_home == null) {
            data = new ArrayList();
        } else {
            String terminalId = ss_home.getTerminalId();
            if (!StringUtil.isEmpty(terminalId)) {
                String[] key = {"userId","terminalId","date"};
                String[] value = {userId,terminalId,datetime};
                //原始运动数据，时间从0点到23点
                String table = "lkl_sport_original";
                String orderBy = "time";
                String startOrderBy = "0";
                String endOrderBy = "23";
                // isToday swaps the hourly table for the day table and drops the time bounds and
                // ordering.
                if (isToday){
                    //按天汇总的运动数据，不限时间段
                    table = "lkl_sport_day";
                    endOrderBy = null;
                    startOrderBy = null;
                    orderBy = null;
                }
                data = HealthSportDao.getInstance().querySportListWithGaps(table, key, value, orderBy, startOrderBy, endOrderBy, null, null, orderBy, true);
            } else {
                data = new ArrayList();
            }
        }
        return data;
    }

    public static ArrayList getSleepDayRecords(String userId,String terminalId,int dayBefore){
        // Sleep day rows for the date dayBefore days before today, for this user and terminal.
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        String datetime2 = DateUtil.addDays(datetime, -dayBefore, "yyyy-MM-dd");
        ArrayList data = querySleepDayRecords(userId,terminalId,datetime2);
        return data;
    }

    public static Sleep getSleepDay(String userId,String terminalId) {
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        // Adding 0 days only reformats today as yyyy-MM-dd.
        String datetime2 = DateUtil.addDays(datetime, 0, "yyyy-MM-dd");
        String today = DateUtil.formatDate(new Date(), "HH:mm:ss");
        String today2 = "20:00:00";
        // Compares the current clock time with 20:00:00 in HH:mm:ss form, independent of the date.
        long diff = com.fenvetix.platform.utils.DateUtil.getTimeDifference(today, today2, "HH:mm:ss");
        //20点以后取次日的睡眠数据
        if (diff>0){
            datetime2 = DateUtil.addDays(datetime, 1, "yyyy-MM-dd");
        }

        ArrayList data = querySleepDayRecords(userId,terminalId,datetime2);
        Sleep ss_home;
        // Never returns null: without a row, a new Sleep with user, terminal and the chosen date
        // is returned.
        if (data != null && data.size() > 0) {
            ss_home = (Sleep) data.get(0);
        } else {
            ss_home = new Sleep();
            ss_home.setUserId(userId);
            ss_home.setTerminalId(terminalId);
            ss_home.setDate(datetime2);
        }
        return ss_home;
    }

    private static ArrayList querySleepDayRecords(String userId, String terminalId,String datetime) {
        // Exact-date lookup: no range column is given, so only rows whose date equals datetime
        // match.
        String[] key = {"userId", "terminalId", "date"};
        String[] value = {userId, terminalId, datetime};
        ArrayList data = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_day", key, value, null, null, null, null, null,"date", true);
        return data;
    }

    public static ArrayList getSleepOriginalRecords(String userId,String terminalId,int dayBefore){
        // Collects one night of hourly original rows: hours 20 to 23 of the day before the target
        // date, then hours 0 to 20 of the target date, which is today minus dayBefore.
        String[] key = {"userId","terminalId","date"};
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        String[] value0 = {userId, terminalId, DateUtil.addDays(datetime, -dayBefore-1, "yyyy-MM-dd")};
        String[] value1 = {userId, terminalId, DateUtil.addDays(datetime, -dayBefore, "yyyy-MM-dd")};
        ArrayList data1 = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_original", key, value0, "time", "20", "23", null, null, "time", true);
        ArrayList data2 = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_original", key, value1, "time", "0", "20", null, null, "time", true);
        // Morning rows are appended to the evening list, so evening rows come first in the result.
        if (data2 != null && data2.size() > 0) {
            data1.addAll(data2);
        }
        return data1;
    }

    /**
     * 查询前一天20点-23点与当天0点-19点的原始睡眠数据，
     * 对应时段已有数据时不再使用该时段的原始数据
     */
    private static ArrayList querySleepOriginalFiltered(String userId,String terminalId,int dayBefore,boolean has20,boolean has0){
        // Both hour ranges are always queried; a true flag then replaces that range's result with
        // an empty list, so has20 drops the evening and has0 drops hours 0 to 19.
        String[] key = {"userId","terminalId","date"};
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        String[] value0 = {userId, terminalId, DateUtil.addDays(datetime, -dayBefore-1, "yyyy-MM-dd")};
        String[] value1 = {userId, terminalId, DateUtil.addDays(datetime, -dayBefore, "yyyy-MM-dd")};
        ArrayList data1 = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_original", key, value0, "time", "20", "23", null, null, "time",false);
        ArrayList data2 = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_original", key, value1, "time", "0", "19", null, null, "time",false);
        if(has20){
            data1 = new ArrayList();
        }
        if(has0){
            data2 = new ArrayList();
        }
        // The result keeps evening rows before morning rows.
        if (data2 != null && data2.size() > 0) {
            data1.addAll(data2);
        }
        return data1;
    }

    /**
     * 合并睡眠数据：拆分后的原始数据，加上前一天20-24点和当天0-20点的数据
     */
    public static ArrayList getSleepRecordsMerged(String userId,String terminalId,int dayBefore){
        String[] key = {"userId","terminalId","date"};
        String datetime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        String[] value0 = {userId, terminalId, DateUtil.addDays(datetime, -dayBefore-1, "yyyy-MM-dd")};
        String[] value1 = {userId, terminalId, DateUtil.addDays(datetime, -dayBefore, "yyyy-MM-dd")};
        // data20 holds the previous day's segment rows starting between 20:00 and 24:00, data0 the
        // target day's rows starting between 00:00 and 20:00.
        ArrayList data20 = HealthSleepingDao.getInstance().querySleepDays(key, value0, "startTime", "20:00","24:00", null, null, "startTime");
        ArrayList data0 = HealthSleepingDao.getInstance().querySleepDays(key, value1, "startTime", "00:00", "20:00", null, null, "startTime");
        // Hourly original rows are fetched only for a half of the night that has no segment rows.
        ArrayList data3 = querySleepOriginalFiltered(userId,terminalId,dayBefore,data20.size()>0,data0.size()>0);
        ArrayList data4 = buildSleepDays(data3);//拆分成15分钟一段
        // Order of the result: quarter entries built from hourly rows, then evening segments, then
        // morning segments.
        ArrayList data = new ArrayList();
        if(data4.size()>0){
            data.addAll(data4);
        }
        if(data20.size()>0){
            data.addAll(data20);
        }
        if (data0.size() > 0) {
            data.addAll(data0);
        }
        return data;
    }

    private static ArrayList buildSleepDays(ArrayList data3) {
        // Expands each hourly row into four SleepDay entries with the row's date, a start and end
        // time, and a status from the matching quarter field. Status mapping: 0 stays 0, 1 and 2
        // both become 1, any other value becomes 3. Two hourly rows give eight entries.
        ArrayList data2 = new ArrayList();
        if(data3!=null && data3.size()>0){
            //以一个小时的数据，每15分钟，拆分成一个数据。一个3个小时的，被拆分成12条数据
            for(int i=0;i<data3.size();i++){
                for(int j=0;j<4;j++){
                    SleepDay sleep3 = new SleepDay();
                    sleep3.setDate(((Sleep)data3.get(i)).getDate());
                    sleep3.setStartTime(formatQuarterTime(((Sleep)data3.get(i)).getTime(),j,true));
                    sleep3.setEndTime(formatQuarterTime(((Sleep)data3.get(i)).getTime(),j,false));
                    int status = -1;
                    switch(j){
                        case 0:
                            status = ((Sleep)data3.get(i)).getQuarter0();
                            break;
                        case 1:
                            status = ((Sleep)data3.get(i)).getQuarter1();
                            break;
                        case 2:
                            status = ((Sleep)data3.get(i)).getQuarter2();
                            break;
                        case 3:
                            status = ((Sleep)data3.get(i)).getQuarter3();
                            break;
                    }
                    switch(status){
                        case 0:
                            sleep3.setStatus(0);
                            break;
                        case 1:
                            sleep3.setStatus(1);
                            break;
                        case 2:
                            sleep3.setStatus(1);
                            break;
                        default:
                            sleep3.setStatus(3);
                            break;
                    }
                    data2.add(sleep3);
                }
            }
        }
        return data2;
    }

    private static String formatQuarterTime(int time,int index,boolean isMin) {
        // Formats the start (isMin true) or end of quarter index within hour time as HH:mm:00.
        // Time 7, index 1 gives 07:15:00 to 07:30:00; the end of index 3 rolls into the next hour,
        // so hour 23 ends at 24:00:00.
        int min = 0;
        if (isMin) {
            min = index * 15;
        } else {
            min = (index + 1) * 15;
        }
        int hour = time;
        String minStr = "";
        if (min == 0) {
            minStr = "00";
        } else if (min == 60) {
            hour += 1;
            minStr = "00";
        } else {
            minStr = String.valueOf(min);
        }
        String hourStr = "";
        if (hour < 10) {
            hourStr = "0" + hour + ":";
        } else {
            hourStr = hour + ":";
        }
        String time2 = hourStr + minStr + ":00";
        return time2;
    }

    public static ArrayList getSportRecordsByRange(String userId, int sportType,int offset) {
        // sportType 1 selects the week offset weeks back from getWeekRange, 2 the month offset
        // months back from getMonthRange, hence the negation; any other value leaves both dates
        // null for the query.
        String[] key = {"userId"};
        String[] value = {userId};
        HashMap dateRange = new HashMap();
        if (sportType == 1) {
            dateRange = HealthDataManager.getInstance().getWeekRange(offset);
        } else if (sportType == 2) {
            dateRange = HealthDataManager.getInstance().getMonthRange(-offset);
        }
        String start_date = (String)dateRange.get("START_DATE");
        String end_date = (String)dateRange.get("END_DATE");
        ArrayList data = HealthSportDao.getInstance().querySportList("lkl_sport_day", key, value, "date", start_date, end_date, "date");
        return data;
    }

    public static ArrayList getSleepRecordsByRange(String userId,String terminalId, int sportType,int offset) {
        // Sleep counterpart of getSportRecordsByRange, also filtered by terminal; the same
        // sportType values choose week or month.
        String[] key = {"userId","terminalId"};
        String[] value = {userId,terminalId};
        HashMap dateRange = new HashMap();
        if (sportType == 1) {
            dateRange = HealthDataManager.getInstance().getWeekRange(offset);
        } else if (sportType == 2) {
            dateRange = HealthDataManager.getInstance().getMonthRange(-offset);
        }
        String start_date = (String)dateRange.get("START_DATE");
        String end_date = (String)dateRange.get("END_DATE");
        ArrayList data = HealthSleepingDao.getInstance().querySleeps("lkl_sleeping_day", key, value, "date", start_date, end_date, null,null, "date", true);
        return data;
    }

    public static Sport getSportPeriodSummary(String userId,int sportType,int offset) {
        // Sums sport days over one week or month window; sportType and offset mean the same as in
        // getSportRecordsByRange.
        String[] key = {"userId"};
        String[] value = {userId};
        HashMap dateRange = new HashMap();
        String start_date = "";
        String end_date = "";
        if (sportType == 1) {
            dateRange = getWeekRange(offset);
            start_date = (String) dateRange.get("START_DATE");
            end_date = (String) dateRange.get("END_DATE");
        } else if (sportType == 2) {
            dateRange = getMonthRange(-offset);
            start_date = (String) dateRange.get("START_DATE");
            end_date = (String) dateRange.get("END_DATE");
        }
        Sport ss_home = HealthSportDao.getInstance().querySumSport("lkl_sport_day", key, value, "date", start_date, end_date);
        // A null sum becomes a new Sport dated like the summary rows, start/end for a week or the
        // first day for a month, so callers always get an object; a non-null sum keeps whatever
        // date the DAO set.
        if(ss_home==null){
            ss_home = new Sport();
            if (sportType == 1) {
                ss_home.setDate(start_date + "/" + end_date);
            } else if (sportType == 2) {
                ss_home.setDate(start_date);
            }
        }
        return ss_home;
    }

    public static Sleep getSleepPeriodSummary(String userId,String terminalId,int sportType,int offset) {
        // Sleep version of getSportPeriodSummary, with terminal filtering and the same null
        // fallback.
        String[] key = {"userId","terminalId"};
        String[] value = {userId,terminalId};
        HashMap dateRange = new HashMap();
        String start_date = "";
        String end_date = "";
        if (sportType == 1) {
            dateRange = getWeekRange(offset);
            start_date = (String) dateRange.get("START_DATE");
            end_date = (String) dateRange.get("END_DATE");
        } else if (sportType == 2) {
            dateRange = getMonthRange(-offset);
            start_date = (String) dateRange.get("START_DATE");
            end_date = (String) dateRange.get("END_DATE");
        }
        Sleep ss_home = HealthSleepingDao.getInstance().querySleepSum("lkl_sleeping_day", key, value, "date", start_date, end_date, "date");
        if(ss_home==null){
            ss_home = new Sleep();
            if (sportType == 1) {
                ss_home.setDate(start_date + "/" + end_date);
            } else if (sportType == 2) {
                ss_home.setDate(start_date);
            }
        }
        return ss_home;
    }

    public static int countGoodSleepDays(String userId,String terminalId,int sportType, int offset) {
        // Counts rows in the chosen week or month whose deep sleep HomeHealthManager.isHighValue
        // accepts; an empty range gives 0.
        int count0 = 0;
        ArrayList data = HealthDataManager.getSleepRecordsByRange(userId,terminalId,sportType,offset);
        HomeHealthManager manager = HomeHealthManager.getInstance();
        for(int i=0;i<data.size();i++) {
            int sleep = ((Sleep)data.get(i)).getDeepSleep();
            boolean isHighValue = manager.isHighValue(sleep);
            if(isHighValue){
                count0++;
            }
        }
        return count0;
    }

    public static int getDeviceMetric(int apiType,int height) {
        // Below API level 18 nothing is looked up and 0 is returned. Otherwise the session user's
        // sex, height, weight and age go to DeviceManger.calculateCode with apiType and height; a
        // kg or cm unit has its last two characters cut first, so 65kg becomes 65.
        int code = 0;
        double weight = 0;
        double hei = 0;
        int gender = 0;
        if(Build.VERSION.SDK_INT<18){

        } else {
            ApplicationEx application = ApplicationEx.getInstance();
            User user = application.getSession().getUser();
            int age = calculateAge(user.getBirthDay(), "yyyyMMdd");
            String weightStr = "";
            if (user.getWeight().contains("kg")) {
                weightStr = user.getWeight().substring(0, user.getWeight().length() - 2);
            } else {
                weightStr = user.getWeight();
            }
            String heightStr = user.getHeight().contains("cm") ? user.getHeight().substring(0, user.getHeight().length() - 2) : user.getHeight();
            // Parsing runs only when a weight is present, in the order weight, height, sex; a
            // failure keeps 0 for that value and every one after it, while values parsed before it
            // are kept.
            if (StringUtil.isNotEmpty(weightStr)) {
                try {
                    weight = Double.parseDouble(weightStr);
                    hei = Double.parseDouble(heightStr);
                    gender = Integer.parseInt(user.getSex());
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                }
            }

            // Height and weight are truncated to whole numbers, so 172.8 becomes 172.
            code = DeviceManger.getInstance().calculateCode(gender,(int)hei,(int)weight,age,apiType,height);
        }
        return code;
    }

    private static int calculateAge(String datetime, String dateType) {
        // A parse failure gives 0. Otherwise age is the year difference, minus one when this
        // year's birthday has not come yet: with today in month index 4, day 10 and a birthday in
        // month 4, day 20, it drops by one; on the birthday itself it does not.
        int age = 0;
        //取出系统当前时间的年、月、日部分
        Calendar cal = Calendar.getInstance();
        //将出生日期的年、月、日解析出来
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateType);
        Date birthDatetime = null;
        try {
            birthDatetime = dateFormat.parse(datetime);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
            return age;
        }
        if (cal.before(birthDatetime)) {
            return age;
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayNow = cal.get(Calendar.DATE);
        // The calendar is reused for the birth date only after the current year, month and day are
        // read, so this order matters.
        cal.setTime(birthDatetime);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayBirth = cal.get(Calendar.DATE);
        age = yearNow - yearBirth;
        if ((monthNow <= monthBirth)) {
            if (monthNow == monthBirth) {
                if (dayNow < dayBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    public static int getCurrentHour(){
        // Current hour of day, 0 to 23, in the default time zone.
        Calendar cal = Calendar.getInstance();
        Date datetime = new Date();
        cal.setTime(datetime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    /**
     * Holder idiom: the instance is created when this nested class is first used, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder{
        public static final HealthDataManager instance = new HealthDataManager();
    }

}
