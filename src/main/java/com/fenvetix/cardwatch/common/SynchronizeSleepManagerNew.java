/*
 * Synchronises watch sleep data: it splits raw watch records into per-day time segments, stores
 * them, rolls segments up into daily sleep totals, uploads pending segments and downloads server
 * pages. One shared instance holds the sync state (pending timestamp ranges, current page,
 * continuity markers), which worker-pool tasks, HTTP callbacks and a main-looper Handler all use.
 * syncSleep starts a chain: uploads repeat until nothing is pending, then timestamp ranges are
 * fetched, then pages are downloaded range by range. Each step posts a Handler message that starts
 * the next one.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.SleepDay;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthSleepingDao;
import com.fenvetix.platform.dao.HealthTimeStampDao;
import com.fenvetix.platform.device.entity.SleepNewRecord;
import com.fenvetix.platform.device.entity.SleepNewRecord.SleepDetailItem;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.platform.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步睡眠管理类
 */
public class SynchronizeSleepManagerNew {

    /**
     * Receives the end of the server chain: onSyncFinished when no timestamp range is left, and
     * onError on a missing token, missing ids or a failed request. When it is null, those outcomes
     * are dropped silently.
     */
    private SynchronizeSleepDataLister listener;
    /**
     * Notified from the main-thread Handler once syncSleepDataAsync has saved and analysed its
     * data; may be null.
     */
    private SaveDataCallBack saveCallBack;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, and the JVM's class-initialisation rules make that creation thread-safe.
     */
    private static class InstanceHolder {
        public static final SynchronizeSleepManagerNew instance = new SynchronizeSleepManagerNew();
    }

    /**
     * Segment status codes. sumSleep switches on the same values as literals: 0 adds to deep
     * sleep, 1 and 2 both add to light sleep, and 3 adds to activity time.
     */
    private final int DEEP_TYPE = 0;
    private final int LIGHT_TYPE = 1;
    private final int AWAKE_TYPE = 2;
    private final int ACTIVITY_TYPE = 3;
    // 相对 当前天日期的 前一天后一天
    private static final String DAY_YESTERDAY = "yesterday";
    /**
     * Period keys for calcSleepOfPeriod. Yesterday reads the 20:00–24:00 window of the previous
     * date and tomorrow reads the 00:00–20:00 window of the next date, while the morning and
     * evening keys read those windows of the given date itself.
     */
    private static final String DAY_TOMORROW = "tomorrow";
    // 相对 当前天日期的 今天上午晚上
    private static final String PERIOD_MORNING = "today_morning";
    private static final String PERIOD_EVENING = "today_evening";


    /**
     * Handler message codes, one per step of the chain: save finished, a page stored (fetch the
     * next one), an upload stored (look for more), and timestamp ranges ready (start downloading).
     */
    private final int MSG_SAVE_DONE = 24;
    private final int MSG_DOWNLOAD_PAGE = 25;
    private final int MSG_UPLOAD_DONE = 26;
    private final int MSG_TIMESTAMP_DONE = 27;

    /**
     * Worker pool for database work: watch parsing, storing upload results and storing downloaded
     * pages all run here, off the main thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private HealthSleepingDao sleepingDao;

    /**
     * Preference key formatted with userId then terminalId. It holds the newest server timestamp
     * seen and is written after an upload and after a new range is fetched.
     */
    private final String timeStampKeyFormat = "%s_%s_SleepNew_TimeStamp";
    private final String oldDataKeyFormat = "%s_%s_sychronizeSleep_OldData";
    private final String logTag = "WSCLOG_SynchronizeSleepManagerNew";

    /**
     * Continuity markers for parseSleepDay: the date and end time of the last accepted downloaded
     * segment. Nothing here resets them, so they carry over between pages, ranges and sync runs.
     */
    private String lastDate = "";
    private String lastEndTime = "";

    /**
     * Pending server timestamp ranges as HealthTimeStamp objects. Element 0 is the range being
     * downloaded, and it is removed once its last page is stored.
     */
    ArrayList sleepTimeStamps;
    LinkedHashSet dateSet;
    /**
     * CurPageFirstTimeStamp of the last page that loaded. If a later page fails, it becomes the
     * stored start of the current range.
     */
    String curPageFirstTimeStamp;
    /**
     * One-based page within the head range; set to 1 by syncSleep and again after each range is
     * finished.
     */
    int currentPage = 1;

    private SynchronizeSleepManagerNew() {
    }

    public static SynchronizeSleepManagerNew getInstance() {
        return InstanceHolder.instance;
    }

    public final void setDataListener(SynchronizeSleepDataLister listener) {
        this.listener = listener;
    }

    public final void setSaveDataCallBack(SaveDataCallBack saveCallBack) {
        this.saveCallBack = saveCallBack;
    }

    /**
     * 从蓝牙同步数据：异步
     *
     * @param context
     * @param userId
     * @param terminalId
     * @param list       原始数据对象列表，未被过滤及拆分
     */
    public final void syncSleepDataAsync(
            final Context context,
            final String userId,
            final String terminalId,
            final List list
    ) {
        // All steps run on the worker pool. Completion is reported through MSG_SAVE_DONE, so the
        // SaveDataCallBack fires on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Step 1: parse from watch
                if (!DeviceUtil.getDeviceId(context).equals(terminalId)) {
                    LogUtil.log();
                    // Watch records are parsed and stored only when terminalId differs from this
                    // phone's own device id; otherwise only rows already stored and unanalysed are
                    // processed. saveDaysReturnDates yields null for an empty list.
                    dateSet = new LinkedHashSet<String>();
                    dateSet = saveDaysReturnDates(buildSleepDays(userId, terminalId, list));
                    LogUtil.log();
                }
                // Step 2: sync data
                LinkedHashSet ds = collectDates(loadUnanalysedDays(userId, terminalId));
                // The dates come from every stored row still flagged isAnalysis = 0, not only the
                // rows just saved, so leftovers from earlier runs are analysed as well.
                analyseDates(userId, terminalId, ds);
                // Step 3: callback
                sendMessage(context, MSG_SAVE_DONE, userId, terminalId);
            }
        });
    }

    /**
     * 发送Handler消息
     *
     * @param context
     * @param msgCode
     * @param userId
     * @param terminalId
     */
    private void sendMessage(Context context, int msgCode, String userId, String terminalId) {
        // The context travels in obj and the ids in a Bundle, so the Handler can resume the chain
        // with the same arguments.
        Message message = handler.obtainMessage();
        message.what = msgCode;
        message.obj = context;

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("terminalId", terminalId);
        message.setData(bundle);

        handler.sendMessage(message);
    }

    /**
     * 开始与服务器同步数据：先上传未上传的数据，再下载新数据
     *
     * @param context
     * @param userId
     * @param terminalId
     */
    public final void syncSleep(Context context, String userId, String terminalId) {
        // Seeds the pending ranges from the watch manager. A successful fetchTimeStamps replaces
        // them with the stored table before any page is requested.
        sleepTimeStamps = SynchronizeWatchManager.getInstance().getSleepTimeStamps();
        currentPage = 1;
        // Uploading comes first; fetching and downloading start only once uploadUnsynced finds
        // nothing left to send.
        uploadUnsynced(context, userId, terminalId);
    }

    private static HealthTimeStamp createTimeStamp(String userId,
                                                   String terminalId,
                                                   String startTimeStamp,
                                                   String endTimeStamp) {
        HealthTimeStamp timeStamp = new HealthTimeStamp();
        timeStamp.setUserId(userId);
        timeStamp.setTerminalId(terminalId);
        timeStamp.setStartTimeStamp(startTimeStamp);
        timeStamp.setEndTimeStamp(endTimeStamp);
        return timeStamp;
    }

    // 将手表的原始记录拆分为按天的睡眠时间段，跨过24点的时间段结束时间记为 24:00:00
    private static ArrayList buildSleepDays(String userId, String terminalId, List records) {
        // Each SleepDetailItem becomes one SleepDay that carries its record's date and uses userId
        // as record id. An empty userId or a null or empty list yields an empty list, and null
        // records are skipped.
        ArrayList sleepDays = new ArrayList();

        if (StringUtil.isEmpty(userId)
                || null == records
                || records.size() <= 0) {
            return sleepDays;
        }

        for (int i = 0; i < records.size(); i++) {
            SleepNewRecord sleepNewRecord = (SleepNewRecord) records.get(i);
            if (null == sleepNewRecord) {
                continue;
            }
            // These continuity markers are local and reset for each record, so an item is only
            // compared with earlier items of the same record.
            String lastEndTime = "";
            String lastDate = "";
            List sleepDetails = sleepNewRecord.getItems();
            if (sleepDetails != null && sleepDetails.size() > 0) {
                for (int j = 0; j < sleepDetails.size(); j++) {
                    SleepDetailItem sleepDetailItem = (SleepDetailItem) sleepDetails.get(j);
                    SleepDay sleepDay = new SleepDay();
                    sleepDay.setDate(sleepNewRecord.getDate());
                    sleepDay.setRecordId(userId);
                    sleepDay.setTerminalId(terminalId);
                    String sleepStart = sleepDetailItem.getStartTime();
                    String sleepEnd = sleepDetailItem.getEndTime();
                    // 同一天内，开始时间与上一段结束时间不衔接的数据跳过
                    if (StringUtil.isNotEmpty(lastEndTime)
                            && StringUtil.isNotEmpty(lastDate)
                            && lastDate.equals(sleepDay.getDate())
                            && !lastEndTime.equals(sleepStart)) {
                        // A skipped item leaves the markers unchanged, so the next item must join
                        // the last kept end. Example: after 01:00:00–02:00:00 is kept,
                        // 02:30:00–03:00:00 is dropped, but 02:00:00–03:00:00 would be accepted.
                        continue;
                    }

                    // 如果 开始时间 大于 结束时间 ，时间段在24点内，结束时间为 24：00
                    long betweenDays = DateUtil.getTimeDifference(sleepStart, sleepEnd, "HH:mm:ss");
                    // When getTimeDifference reports a positive difference between start and end,
                    // the end is clamped to 24:00:00. The segment then stays on its record's date,
                    // and the part after midnight is not carried over to the next date.
                    if (betweenDays > 0)
                        sleepEnd = "24:00:00";

                    sleepDay.setStartTime(sleepStart);
                    sleepDay.setEndTime(sleepEnd);

                    // The end is stored after clamping, so a following item must start at 24:00:00
                    // to count as continuous on the same date.
                    lastDate = sleepDay.getDate();
                    lastEndTime = sleepDay.getEndTime();
                    sleepDay.setStatus(sleepDetailItem.getStatus());
                    sleepDays.add(sleepDay);
                }
            }
        }
        return sleepDays;
    }

    /**
     * Saves every segment and returns their distinct dates in first-seen order. Returns null
     * rather than an empty set when the list is null or empty.
     */
    static LinkedHashSet saveDaysReturnDates(ArrayList sleepDays) {
        LinkedHashSet dateSet = null;
        if (sleepDays != null && sleepDays.size() > 0) {
            dateSet = new LinkedHashSet();
            for (int x = 0; x < sleepDays.size(); x++) {
                SleepDay sd = (SleepDay) sleepDays.get(x);
                dateSet.add(sd.getDate());
                HealthSleepingDao.getInstance().saveSleepDay(sd);
            }
        }
        return dateSet;
    }

    // 同步第一步 从数据库拿到所有未分析的数据
    private ArrayList loadUnanalysedDays(String userId, String terminalId) {
        if (null == sleepingDao)
            sleepingDao = HealthSleepingDao.getInstance();

        // Selects all segments of this user and terminal whose isAnalysis flag is 0, newest date
        // first.
        String[] params = {"userId", "terminalId", "isAnalysis"};
        String[] values = {userId, terminalId, "0"};

        ArrayList sps = sleepingDao.querySleepDays(params, values, null, null, null, null, null, "date DESC");

        return sps;
    }

    // 同步第二步 提取天期放到表集合里面
    static LinkedHashSet collectDates(ArrayList dayList) {

        // Insertion order keeps the query's newest-first ordering, and repeated dates collapse
        // into one entry. A null or empty list gives an empty set.
        LinkedHashSet dateSet = new LinkedHashSet();

        if (dayList != null && dayList.size() > 0) {
            for (int i = 0; i < dayList.size(); i++) {
                SleepDay sd = (SleepDay) dayList.get(i);
                dateSet.add(sd.getDate());
            }
        }

        return dateSet;
    }

    // 同步第三步 对每一天数据按天算出 睡眠情况，更新值睡眠天数据库
    public final void analyseDates(String userId, String terminalId, LinkedHashSet dateSet) {
        // Two nights are computed for each date: the night ending on that date (previous evening
        // plus this morning) and the night ending on the next date (this evening plus next
        // morning). Each is saved under the date it ends on.
        sleepingDao = HealthSleepingDao.getInstance();
        if (dateSet != null && dateSet.size() > 0) {
            Iterator iterator = dateSet.iterator();
            while (iterator.hasNext()) {
                String d = (String) iterator.next();
                // Dates are expected as yyyy-MM-dd; nextDate is the date under which the evening's
                // sleep is filed.
                String nextDate = com.fenvetix.library.util.DateUtil.addDays(d, 1, "yyyy-MM-dd");
                String[] filterCols = {"userId", "terminalId", "date"};
                String[] filterValus = {userId, terminalId, d};

                Sleep sleepData = null;
            
                /*
                根据上午数据，设置当日睡眠……
                 */
                sleepData = calcSleepOfPeriod(userId, terminalId, d, PERIOD_MORNING);
                // sumSleep sets no user, terminal or date on its result, so any of these that are
                // empty are filled here.
                fillSleepDefaults(sleepData, userId, terminalId, d);
                // The previous evening is combined only when this morning has sleep, so a night
                // with no morning part is not saved by this branch.
                if (sleepData != null && sleepData.getTotalSleep() > 0) {
                    Sleep sleepData2 = calcSleepOfPeriod(userId, terminalId, d, DAY_YESTERDAY);
                    fillSleepDefaults(sleepData2, userId, terminalId, d);
                    // The morning totals are added into the previous-evening object, which is then
                    // saved under date d. Example: 120 minutes before midnight plus 300 after
                    // gives 420 for d.
                    mergeSleep(sleepData2, sleepData);
                }
                
                /*
                根据下午和晚上数据，设置次日睡眠……
                 */
                sleepData = calcSleepOfPeriod(userId, terminalId, d, PERIOD_EVENING);
                // Both halves of this night are filed under nextDate.
                fillSleepDefaults(sleepData, userId, terminalId, nextDate);
                if (sleepData != null && sleepData.getTotalSleep() > 0) {
                    Sleep sleepData2 = calcSleepOfPeriod(userId, terminalId, d, DAY_TOMORROW);
                    fillSleepDefaults(sleepData2, userId, terminalId, nextDate);
                    // Here the evening object is the target: the next morning's minutes are added
                    // to it, and it is saved under nextDate.
                    mergeSleep(sleepData, sleepData2);
                }

                // Re-reads all segments of date d to flag them analysed. updateDaysByColumns
                // passes each one through needsUpdate, which can leave today's segment ending at
                // 24:00:00 unflagged, so that segment is analysed again later.
                ArrayList sleepDays = sleepingDao.querySleepDays(filterCols, filterValus, null, null, null, null, null, "date");

                ////////////// 更新该天睡眠分析完成的标记 ////////////////////////
                String[] columnNames = new String[]{"isAnalysis"};
                String[] columnValues = new String[]{"1"};
                updateDaysByColumns("lkl_sleep_start_end", columnNames, columnValues, sleepDays);
            }
        }
    }

    /**
     * Adds every total of sleep2 into sleep1 and saves sleep1 to the daily table; sleep2 itself is
     * not saved. Nothing happens if either is null or both totals are zero.
     */
    private void mergeSleep(Sleep sleep1, Sleep sleep2) {
        if (null != sleep1 && null != sleep2)
            if (sleep1.getTotalSleep() > 0 || sleep2.getTotalSleep() > 0) {
                sleep1.setTotalSleep(sleep1.getTotalSleep() + sleep2.getTotalSleep());
                sleep1.setDeepSleep(sleep1.getDeepSleep() + sleep2.getDeepSleep());
                sleep1.setShallowSleep(sleep1.getShallowSleep() + sleep2.getShallowSleep());
                sleep1.setAwareSleep(sleep1.getAwareSleep() + sleep2.getAwareSleep());
                sleep1.setActivityTime(sleep1.getActivityTime() + sleep2.getActivityTime());
                sleepingDao.saveSleep("lkl_sleeping_day", sleep1);
            }

    }

    /**
     * Fills only the fields that are empty on the given Sleep and leaves existing values
     * untouched.
     */
    private static void fillSleepDefaults(Sleep sleep, String userID, String terminalId, String date) {
        if (sleep == null) {
            sleep = new Sleep();
            sleep.setUserId(userID);
            sleep.setTerminalId(terminalId);
            sleep.setDate(date);
        }

        if (StringUtil.isEmpty(sleep.getUserId()))
            sleep.setUserId(userID);
        if (StringUtil.isEmpty(sleep.getTerminalId()))
            sleep.setTerminalId(terminalId);
        if (StringUtil.isEmpty(sleep.getDate()))
            sleep.setDate(date);
    }

    /**
     * Each period combines two sources: segment rows in a start-time window and an hour-range sum
     * from the original table. When that sum is present and segments were found, the sum is
     * replaced by an empty Sleep, so only the segments count. Otherwise the sum, or an empty Sleep
     * if it is null, feeds sumSleep. An unknown period returns null.
     */
    private static Sleep calcSleepOfPeriod(
            String userId,
            String terminalId,
            String date,
            String period) {
        Sleep sleepData = null;

        // date 格式为 yyyy-MM-dd
        String yesterday = com.fenvetix.library.util.DateUtil.addDays(date, -1, "yyyy-MM-dd");
        String tomorrow = com.fenvetix.library.util.DateUtil.addDays(date, 1, "yyyy-MM-dd");

        String[] filterCols = {"userId", "terminalId", "date"};
        String[] values = {userId, terminalId, date};

        String[] tomorrowValues = {userId, terminalId, tomorrow};
        String[] yesterdayValues = {userId, terminalId, yesterday};
        
        ArrayList dayList = null;
        Sleep originSleepData = null;

        if (PERIOD_MORNING.equals(period)) {
            // Morning reads this date's segments with startTime between 00:00 and 20:00, and
            // original-table hours 0 to 19.
            dayList = HealthSleepingDao.getInstance().querySleepDays(filterCols, values, "startTime", "00:00", "20:00", null, null, "startTime");
            originSleepData = HealthSleepingDao.getInstance().querySleepSum("lkl_sleeping_original",
                    filterCols, values, "time", "0", "19", "time");
            if (originSleepData != null && dayList.size() > 0)
                originSleepData = new Sleep();

            sleepData = sumSleep(dayList, (null == originSleepData) ? new Sleep() : originSleepData);
        } else if (PERIOD_EVENING.equals(period)) {
            // Evening reads this date's segments with startTime between 20:00 and 24:00, and hours
            // 20 to 23.
            dayList = HealthSleepingDao.getInstance().querySleepDays(filterCols, values, "startTime", "20:00", "24:00", null, null, "startTime");
            originSleepData = HealthSleepingDao.getInstance().querySleepSum("lkl_sleeping_original",
                    filterCols, values, "time", "20", "23", "time");
            if (originSleepData != null && dayList.size() > 0)
                originSleepData = new Sleep();
            sleepData = sumSleep(dayList, (null == originSleepData) ? new Sleep() : originSleepData);
        } else if (DAY_YESTERDAY.equals(period)) {
            // Same evening window, read from the previous date.
            dayList = HealthSleepingDao.getInstance().querySleepDays(filterCols, yesterdayValues, "startTime", "20:00", "24:00", null, null, "startTime");
            originSleepData = HealthSleepingDao.getInstance().querySleepSum("lkl_sleeping_original",
                    filterCols, yesterdayValues, "time", "20", "23", "time");
            if (originSleepData != null && dayList.size() > 0)
                originSleepData = new Sleep();
            sleepData = sumSleep(dayList, (null == originSleepData) ? new Sleep() : originSleepData);
        } else if (DAY_TOMORROW.equals(period)) {
            // Same morning window, read from the next date.
            dayList = HealthSleepingDao.getInstance().querySleepDays(filterCols, tomorrowValues, "startTime", "00:00", "20:00", null, null, "startTime");
            originSleepData = HealthSleepingDao.getInstance().querySleepSum("lkl_sleeping_original",
                    filterCols, tomorrowValues, "time", "0", "19", "time");
            if (originSleepData != null && dayList.size() > 0)
                originSleepData = new Sleep();
            sleepData = sumSleep(dayList, (null == originSleepData) ? new Sleep() : originSleepData);
        }

        return sleepData;
    }

    /**
     * Adds each segment's minutes to the totals from sleepData. The awake minutes in sleepData and
     * the status-2 segments are folded into shallow sleep. Total sleep is deep plus shallow, so
     * activity time stays outside the total.
     */
    private static Sleep sumSleep(ArrayList sDays, Sleep sleepData) {
        Sleep sleep = new Sleep();
        int deepSleepTime = 0;
        int lightSleepTime = 0;
        int activeTime = 0;

        for (int i = 0; null != sDays && i < sDays.size(); i++) {
            // Despite its name, this holds the segment's end time; durations are computed as end
            // minus start.
            String startTime = ((SleepDay) sDays.get(i)).getEndTime();

            // For today's segment still open at 24:00:00, the current clock time is used as the
            // end, so only elapsed minutes count. Example: a segment from 23:10:00 to 24:00:00,
            // computed at 23:40, gives 30 minutes.
            if ("24:00:00".equals(startTime) &&
                    com.fenvetix.library.util.DateUtil.formatDate(new Date(), "yyyy-MM-dd")
                            .equals(((SleepDay) sDays.get(i)).getDate()))
                startTime = com.fenvetix.library.util.DateUtil.formatDate(new Date(), "HH:mm:ss");
            // Statuses other than 0–3 add nothing. Example: status 0 from 23:10:00 to 24:00:00 on
            // a past date adds 24*60 - 23*60 + (0 - 10) = 50 deep minutes.
            switch (((SleepDay) sDays.get(i)).getStatus()) {
                case 0:
                    deepSleepTime += minutesBetween(startTime, ((SleepDay) sDays.get(i)).getStartTime());
                    break;
                case 1:
                case 2:
                    lightSleepTime += minutesBetween(startTime, ((SleepDay) sDays.get(i)).getStartTime());
                    break;
                case 3:
                    activeTime += minutesBetween(startTime, ((SleepDay) sDays.get(i)).getStartTime());
                    break;
            }
        }

        sleep.setDeepSleep(sleepData.getDeepSleep() + deepSleepTime);
        sleep.setShallowSleep(sleepData.getShallowSleep() + lightSleepTime + sleepData.getAwareSleep());
        sleep.setActivityTime(sleepData.getActivityTime() + activeTime);
        sleep.setTotalSleep(sleep.getDeepSleep() + sleep.getShallowSleep());

        return sleep;
    }

    /**
     * Returns the minutes from stopTime to startTime. It reads hours at positions 0–1 and minutes
     * at 3–4 and ignores seconds, so both strings need at least five characters in HH:mm form.
     * Example: ("22:02:12", "19:20:04") gives 1320 - 1140 + (2 - 20) = 162. The result is negative
     * when startTime is the earlier time.
     */
    private static int minutesBetween(String startTime, String stopTime) {
        //格式 "HH:MM:SS"  比如 "19:20:04"  或者"22:02:12"
        return Integer.parseInt(startTime.substring(0, 2)) * 60 -
                Integer.parseInt(stopTime.substring(0, 2)) * 60
                + (Integer.parseInt(startTime.substring(3, 5)) -
                Integer.parseInt(stopTime.substring(3, 5)));

    }

    // 同步第四步 更新睡眠天数据库后，从睡眠天数据库里面拿未上传的数据
    private ArrayList loadUnuploadedDays(String userId, String terminalId) {
        if (null == sleepingDao)
            sleepingDao = HealthSleepingDao.getInstance();
        String[] filterCols = {"userId", "terminalId", "isUpload"};
        String[] values = {userId, terminalId, "0"};
        // Selects segments of this user and terminal with isUpload = 0, ordered by date, then
        // keeps only those that are complete.
        ArrayList sleepDays = sleepingDao.querySleepDays(filterCols, values, null, null, null, "0", "24", "date");
        return filterUploadable(sleepDays);
    }

    // 判断时间段是否能上传：当天的时间段，结束小时不早于当前小时的，数据尚不完整，不上传
    private static ArrayList filterUploadable(ArrayList sleepDays) {
        // Past dates always pass; a segment of today passes only when its end hour is below the
        // current hour. Example at hour 14: an end of 13:59:00 gives -1 and passes, 14:05:00 gives
        // 0 and waits, and 24:00:00 never passes on its own date. A null input gives an empty
        // list.
        ArrayList r = new ArrayList();
        if (sleepDays != null) {
            String currentDate = com.fenvetix.library.util.DateUtil.formatDate(new Date(), "yyyy-MM-dd");
            int ch = HealthDataManager.getInstance().getCurrentHour();

            for (int x = 0; x < sleepDays.size(); x++) {
                SleepDay sd = (SleepDay) sleepDays.get(x);
                // 天期不为当天
                if (!sd.getDate().equals(currentDate)) {
                    r.add(sd);
                } else {
                    // Needs an end time that starts with two hour digits; otherwise parseInt
                    // throws.
                    int currentHour = Integer.parseInt(sd.getEndTime().substring(0, 2));
                    int minus = currentHour - ch;
                    if (minus < 0)
                        r.add(sd);
                }
            }
        }
        return r;
    }

    /**
     * Loop head of the upload phase. Each successful batch returns here via MSG_UPLOAD_DONE, and
     * the chain moves on to fetchTimeStamps only when no uploadable segment remains.
     */
    private void uploadUnsynced(final Context context, final String userId, final String terminalId) {
        ArrayList sleepDays = loadUnuploadedDays(userId, terminalId);
        if (sleepDays != null && sleepDays.size() != 0) {
            new StringBuilder(logTag + " $$$$ need upload SLEEP data size =").append(sleepDays.size());
            LogUtil.log();
            uploadSleepDays(context, userId, terminalId, sleepDays);
        } else {
            LogUtil.log();
            fetchTimeStamps(context, userId, terminalId);
        }
    }

    private void uploadSleepDays(final Context context, final String userId, final String terminalId, final ArrayList sleepDays) {
        // Without a session token, the chain stops with onError and no request is sent; every
        // server call here makes the same check.
        if (StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken())) {
            if (null != listener) {
                listener.onError();
            }
            return;
        }

        // The whole pending batch goes in one request, with progress and toast UI turned off for
        // this background sync.
        BusinessRequest request = SportRequestFactory.uploadHealthNew(context, sleepDays);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject data = (JSONObject) httpRequest.getResponse().getData();
                // The server's CreatedTimeStamp is passed on to be stored; an empty value leaves
                // the saved preference unchanged.
                String createdTimeStamp = data.optString("CreatedTimeStamp");
                saveUploadResult(context, userId, terminalId, createdTimeStamp, sleepDays);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                // A failed upload ends the chain. The segments keep isUpload = 0 and are sent
                // again on the next sync.
                super.onFailure(httpRequest, exception);
                if (null != listener) {
                    listener.onError();
                }

            }

        });
        request.execute();

    }

    /**
     * Runs on the worker pool: records the timestamp, flags the batch uploaded, then posts
     * MSG_UPLOAD_DONE. The flags must be written before the message is posted, or uploadUnsynced
     * would select the same rows again.
     */
    private void saveUploadResult(final Context context, final String userId, final String terminalId, final String createdTimeStamp, final ArrayList sleepDays) {

        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (StringUtil.isNotEmpty(createdTimeStamp))
                    LklPreferences.getInstance().setString(String.format(timeStampKeyFormat, userId, terminalId), createdTimeStamp);
                String[] columnNames = new String[]{"isUpload"};
                String[] values = new String[]{"1"};
                updateDaysByColumns("lkl_sleep_start_end", columnNames, values, sleepDays);
                sendMessage(context, MSG_UPLOAD_DONE, userId, terminalId);
            }

        });

    }

    /**
     * Writes the same column values onto each segment that passes needsUpdate. Does nothing when
     * the table name, list, column names or values are missing or empty.
     */
    private static void updateDaysByColumns(String tableName,
                                            String[] columnNames,
                                            String[] values,
                                            ArrayList sleepDays) {
        if (StringUtil.isEmpty(tableName) ||
                null == sleepDays || sleepDays.size() <= 0 ||
                null == columnNames || columnNames.length == 0 ||
                null == values || values.length == 0) {
            return;
        }

        for (int x = 0; x < sleepDays.size(); x++) {
            SleepDay sd = (SleepDay) sleepDays.get(x);
            if (needsUpdate(sd)) {
                HealthSleepingDao.getInstance().updateSleepDay(tableName, columnNames, values, sd);
            }
        }
    }

    // 天期为当天且结束时间为24:00:00时，该时间段尚未结束，不更新
    private static boolean needsUpdate(SleepDay sleepDay) {
        // True when the segment is from another date or does not end at 24:00:00. For today's
        // 24:00:00 segment, the result depends on how getTimeDifference compares the current time
        // with 24:00:00.
        return !com.fenvetix.library.util.DateUtil.formatDate(new Date(), "yyyy-MM-dd").equals(sleepDay.getDate()) ||
                !"24:00:00".equals(sleepDay.getEndTime()) ||
                DateUtil.getTimeDifference(com.fenvetix.library.util.DateUtil.formatDate(new Date(), "HH:mm:ss"), "24:00:00", "HH:mm:ss") >= 0;
    }

    // 上传最新数据后，从服务器取睡眠时间戳
    private void fetchTimeStamps(final Context context, final String userId, final String terminalId) {
        LogUtil.log();

        // A missing userId, terminalId or token ends the chain with onError.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId) ||
                StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken())) {
            if (null != listener) {
                listener.onError();
            }
            return;
        }

        BusinessRequest request = SportRequestFactory.getTimeStamp(context, terminalId);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject data = (JSONObject) httpRequest.getResponse().getData();
                JSONObject health = data.optJSONObject("Health");
                LklPreferences p = LklPreferences.getInstance();
                // startTimeStamp is the last timestamp this device has recorded for the pair, from
                // an earlier upload or fetch.
                String startTimeStamp = p.getString(String.format(timeStampKeyFormat, userId, terminalId));
                String firstTimeStamp = "";
                String endTimeStamp = "";
                if (null != health) {
                    firstTimeStamp = health.optString("FirstTimeStamp");
                    endTimeStamp = health.optString("LastTimeStamp");
                }
                if (StringUtil.isEmpty(endTimeStamp)) endTimeStamp = "";
                // A new range is queued only when the server's LastTimeStamp differs from the
                // stored one. It starts at the stored timestamp, or at the server's FirstTimeStamp
                // when nothing is stored. Example: stored A, server first F and last B queues
                // A..B; with nothing stored it queues F..B.
                if (!startTimeStamp.equals(endTimeStamp)) {
                    if (!StringUtil.isEmpty(startTimeStamp)) firstTimeStamp = startTimeStamp;
                    if (StringUtil.isNotEmpty(endTimeStamp)) {
                        // Only a non-empty last timestamp is queued. It then becomes the stored
                        // timestamp, so the next fetch asks only for newer data.
                        HealthTimeStamp timeStamp = createTimeStamp(userId, terminalId, firstTimeStamp, endTimeStamp);
                        HealthTimeStampDao.getInstance().upsert("lkl_sleep_timestamp", timeStamp);
                        p.setString(String.format(timeStampKeyFormat, userId, terminalId), endTimeStamp);
                    }

                }
                // Ranges are reloaded from the table even when nothing new was queued, so ranges
                // left over from an interrupted run are also downloaded.
                loadTimeStamps(userId, terminalId);
                sendMessage(context, MSG_TIMESTAMP_DONE, userId, terminalId);
            }


            @Override
            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                super.onFailure(httpRequest, exception);
                if (null != listener) {
                    listener.onError();
                }
            }
        });
        request.execute();
    }

    // 同步第三步 从睡眠时间戳表里面获取所有未同步的时间戳
    final void loadTimeStamps(String userId, String terminalId) {
        // Reads all stored ranges for the pair, newest end timestamp first, and replaces the
        // in-memory list with them.
        String[] filterCols = {"userId", "terminalId"};
        String[] values = {userId, terminalId};
        sleepTimeStamps = HealthTimeStampDao.getInstance().query("lkl_sleep_timestamp", filterCols, values, "endTimeStamp DESC");
    }

    /**
     * Loop head of the download phase: ends with onSyncFinished when no range is left; otherwise
     * requests page currentPage of the head range.
     */
    final void downloadNextPage(final Context context, final String userId, final String terminalId) {
        if (sleepTimeStamps == null || sleepTimeStamps.size() <= 0) {
            LogUtil.log();
            if (null != listener) {
                listener.onSyncFinished();
            }
        } else {
            new StringBuilder(logTag + " $$$$ download SLEEPNEW sleepTimeStamps size = ").append(sleepTimeStamps.size());
            LogUtil.log();
            HealthTimeStamp t = (HealthTimeStamp) sleepTimeStamps.get(0);
            requestPage(context, userId, terminalId, t.getStartTimeStamp(), t.getEndTimeStamp());
        }
    }

    // 同步第五步 拿到需要读取的日期和起始和结束时间戳，拿当前页数据
    private void requestPage(final Context context,
                             final String userId,
                             final String terminalId,
                             final String startTimeStamp,
                             final String endTimeStamp) {

        if (StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken())) {
            if (null != listener) {
                listener.onError();
            }
            return;
        }

        // Asks for one page of the range between the two timestamps, with currentPage selecting
        // the page.
        BusinessRequest request = SportRequestFactory.querySportsHealthNew(context, terminalId, "2", startTimeStamp, endTimeStamp, currentPage);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject data = (JSONObject) httpRequest.getResponse().getData();
                // PageTotal and HealthList are passed on. After the page is saved, PageTotal is
                // compared with currentPage to decide whether this range is done.
                curPageFirstTimeStamp = data.optString("CurPageFirstTimeStamp");
                int page = data.optInt("PageTotal");
                JSONArray ja = data.optJSONArray("HealthList");
                new StringBuilder(logTag + " $$$$ download SLEEP success page= ").append(currentPage)
                        .append(" sleepPage = ").append(page);
                LogUtil.log();
                saveDownloadedPage(context, userId, terminalId, page, ja);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException exception) {
                super.onFailure(httpRequest, exception);
                // If at least one page of this range succeeded, the stored range's start moves to
                // the first timestamp of the last loaded page, so a later sync resumes there
                // rather than at the original start. The in-memory list and currentPage are left
                // unchanged.
                if (currentPage > 1 && StringUtil.isNotEmpty(curPageFirstTimeStamp)) {
                    HealthTimeStamp ts = createTimeStamp(userId, terminalId, startTimeStamp, endTimeStamp);
                    HealthTimeStampDao.getInstance().update("lkl_sleep_timestamp", new String[]{"startTimeStamp"},
                            new String[]{curPageFirstTimeStamp}, ts);
                }
                LogUtil.log();
                if (null != listener) {
                    listener.onError();
                }
            }
        });
        request.execute();
    }

    /**
     * Runs on the worker pool: stores and analyses the page, flags its segments as uploaded and
     * analysed, advances the page or range, then posts MSG_DOWNLOAD_PAGE.
     */
    private void saveDownloadedPage(final Context context, final String userId, final String terminalId, final int lastPage, final JSONArray ja) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                //parse response data and save to database
                ArrayList sleepDays = parseDays(userId, ja);
                // 保存所有解析对象到数据库
                LinkedHashSet dateSet = saveDownloadedDays(sleepDays);
                // Only the dates present on this page are analysed.
                analyseDates(userId, terminalId, dateSet);
                // Update upload status and analysis status
                String[] columnNames = new String[]{"isUpload", "isAnalysis"};
                String[] values = new String[]{"1", "1"};
                updateDaysByColumns("lkl_sleep_start_end", columnNames, values, sleepDays);
                // The range is finished on its last page, when PageTotal is 0, or when the page
                // yields no segments. Example with PageTotal 3: pages 1, 2 and 3 are fetched, and
                // after page 3 the range is deleted from the table and the list and currentPage
                // returns to 1.
                if (currentPage == lastPage || lastPage == 0 ||
                        sleepDays == null || sleepDays.size() == 0) {
                    if (null != sleepTimeStamps && sleepTimeStamps.size() > 0) {
                        HealthTimeStampDao.getInstance().delete("lkl_sleep_timestamp", (HealthTimeStamp) sleepTimeStamps.get(0));
                        if (null != sleepTimeStamps && sleepTimeStamps.size() > 0) {
                            sleepTimeStamps.remove(0);
                        }
                    }
                    // Set to 0 so that the increment below gives page 1 for the next range.
                    currentPage = 0;
                }
                currentPage++;
                sendMessage(context, MSG_DOWNLOAD_PAGE, userId, terminalId);
            }
        });
    }

    // 同步第六步 解析睡眠数据
    private ArrayList parseDays(String userId, JSONArray ja) {
        // Entries that are null or fail the continuity check are left out. Segments without a user
        // id get userId, and all are marked uploaded because they came from the server.
        ArrayList sleepDays = new ArrayList();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            SleepDay sleepDay = parseSleepDay(ja.optJSONObject(i));
            if (sleepDay != null) {
                if (StringUtil.isEmpty(sleepDay.getRecordId()))
                    sleepDay.setRecordId(userId);
                sleepDay.setUploaded(true);
                sleepDays.add(sleepDay);
            }
        }
        return sleepDays;
    }

    /**
     * 解析后台返回的睡眠记录
     *
     * @param jo
     */
    private SleepDay parseSleepDay(JSONObject jo) {
        // Maps one server entry to a SleepDay. Returns null for a null entry or for a segment that
        // does not join the previous one on the same date.
        if (jo != null) {
            SleepDay sleepDay = new SleepDay();
            sleepDay.setRecordId(jo.optString("UserId"));
            sleepDay.setTerminalId(jo.optString("TerminalId"));
            sleepDay.setDate(jo.optString("Date"));
            // StartTime and EndTime must contain a space with the time after it; without one, the
            // index access throws ArrayIndexOutOfBoundsException.
            String startTime = jo.optString("StartTime").split(" ")[1];
            String endTime = jo.optString("EndTime").split(" ")[1];

            // 同一天内，开始时间与上一段结束时间不衔接的数据跳过
            if (StringUtil.isNotEmpty(lastEndTime)
                    && StringUtil.isNotEmpty(lastDate)
                    && lastDate.equals(sleepDay.getDate())
                    && !lastEndTime.equals(startTime)) {
                // The check uses the fields, so continuity also spans entries from earlier pages.
                return null;
            }


            // 如果 开始时间 大于 结束时间 ，时间段在24点内，结束时间为 24：00
            long betweenDays;
            // Same midnight clamp as buildSleepDays, with the arguments swapped and the sign test
            // reversed.
            betweenDays = DateUtil.getTimeDifference(endTime, startTime, "HH:mm:ss");
            if (betweenDays < 0)
                endTime = "24:00:00";

            sleepDay.setStartTime(startTime);
            sleepDay.setEndTime(endTime);


            // The markers are updated only for accepted entries, and only after the end is
            // clamped.
            lastEndTime = sleepDay.getEndTime();
            lastDate = sleepDay.getDate();

            String status = jo.optString("Status");
            // An empty status defaults to 2, which sumSleep counts as light sleep; a non-numeric
            // status throws NumberFormatException.
            sleepDay.setStatus(Integer.parseInt(StringUtil.isEmpty(status) ? "2" : status));
            return sleepDay;
        }
        return null;
    }

    /**
     * Saves every segment and returns its distinct dates in first-seen order. An empty list gives
     * an empty set, whereas saveDaysReturnDates returns null in that case.
     */
    static LinkedHashSet saveDownloadedDays(ArrayList sleepDays) {
        LinkedHashSet dateSet = new LinkedHashSet();
        for (int i = 0; i < sleepDays.size(); i++) {
            SleepDay sd = (SleepDay) sleepDays.get(i);
            dateSet.add(sd.getDate());
            HealthSleepingDao.getInstance().saveSleepDay(sd);
        }
        return dateSet;
    }

    /**
     * Bound to the main looper, so chain steps posted from the worker pool or from callbacks
     * continue on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            String userId;
            String terminalId;
            switch (message.what) {
                // A stored page leads to the next page or range.
                case MSG_DOWNLOAD_PAGE: {
                    Context context = (Context) message.obj;
                    userId = message.getData().getString("userId");
                    terminalId = message.getData().getString("terminalId");
                    downloadNextPage(context, userId, terminalId);
                    break;
                }

                // Marks the end of syncSleepDataAsync; it does not start the server chain.
                case MSG_SAVE_DONE: {
                    if (null != saveCallBack)
                        saveCallBack.onSaveComplete();
                    LogUtil.log();
                    break;
                }

                // A stored upload batch leads back to the pending check for another batch.
                case MSG_UPLOAD_DONE: {
                    Context context = (Context) message.obj;
                    userId = message.getData().getString("userId");
                    terminalId = message.getData().getString("terminalId");
                    uploadUnsynced(context, userId, terminalId);
                    break;
                }

                // The ranges are loaded, so the first page of the head range is requested.
                case MSG_TIMESTAMP_DONE: {
                    Context context = (Context) message.obj;
                    userId = message.getData().getString("userId");
                    terminalId = message.getData().getString("terminalId");
                    downloadNextPage(context, userId, terminalId);
                    break;
                }
            }
        }
    };

    /**
     * Callbacks for the server chain; onError can fire at any step, and it ends the chain.
     */
    public interface SynchronizeSleepDataLister {
        void onSyncFinished();

        void onError();
    }

    /**
     * Callback for the end of syncSleepDataAsync.
     */
    public interface SaveDataCallBack {
        void onSaveComplete();
    }
}
