/*
 * Keeps a watch's sleep records in step between the local sleep tables and the server, and rolls
 * hourly records up into per-day totals. A sync uploads pending hourly rows in batches until none
 * remain, then asks the server for the newest data timestamp. It stores any new range in the
 * timestamp table and downloads each stored range page by page. Database work runs on the
 * executor, while each step is chained to the next through a main-looper handler. Shared state
 * that links the steps (the timestamp list, the current page number and the first timestamp of the
 * current page) lives on the singleton.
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
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthSleepingDao;
import com.fenvetix.platform.dao.HealthTimeStampDao;
import com.fenvetix.platform.device.entity.SleepRecord;
import com.fenvetix.platform.device.entity.SleepRecord.SleepRecordHourItem;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;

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
 * 同步睡眠数据
 */
public class SynchronizeSleepManager {

    /*********************************************睡眠状态*******************************************/
    /**
     * 深睡
     */
    private final int TYPE_DEEP_SLEEP = 0;
    /**
     * 浅睡
     */
    private final int TYPE_SHALLOW_SLEEP = 1;
    /**
     * 清醒
     */
    private final int TYPE_AWARE_SLEEP = 2;
    /**
     * 未入睡
     */
    private final int TYPE_ACTIVITY = 3;

    /*********************************************消息类型*******************************************/
    /**
     * 睡眠数据保存完成
     */
    private final int MSG_SAVE_DONE = 14;
    /**
     * 继续下载服务器数据
     */
    private final int MSG_DOWNLOAD = 15;

    /**
     * 上传完成
     */
    private final int MSG_UPLOAD = 16;

    /**
     * 时间戳获取完成
     */
    private final int MSG_DOWNLOAD_DONE = 17;

    /**
     * Runs all database-bound steps off the main thread; each task ends by posting to the handler,
     * so network calls and the next step of a chain start back on the main looper.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 获取TimeStamp的一个标识其Key格式，由userName,terminalId,健康数据类型拼接而成
     */
    private final String timeStampKeyFormat = "%s_%s_Sleep_TimeStamp";

    /**
     * 保存健康页的TimeStamp表
     */
    ArrayList sleepTimeStamps;
    /**
     * 当前页的第一个TimeStamp
     */
    String curPageFirstTimeStamp = "";

    /**
     * 同步监听
     */
    SynchronizeSleepDataLister dataListener;

    /**
     * 保存到数据库后监听
     */
    SaveDataCallBack saveCallBack;

    /**
     * LOG标识
     */
    private final String logTag = "WSCLOG_SynchronizeSleepManager";

    /**
     * Private so that the only instance is the one built in InstanceHolder; the handler is created
     * here because the message loop below needs instance methods.
     */
    private SynchronizeSleepManager() {
        // Bound to the main looper, so listener callbacks reached from here, such as onSaveDone,
        // run on the main thread no matter which executor thread posted the message.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Context context = null;
                String userName = null;
                String terminalId = null;
                // Each case reads the Context from msg.obj and the ids from the Bundle keys
                // written by postMessage; the keys must stay the same in both places.
                switch (msg.what) {
                    // Posted after a downloaded page is saved: downloadSleep either asks for the
                    // next page or moves on to the next timestamp range.
                    case MSG_DOWNLOAD:
                        context = (Context) msg.obj;
                        userName = msg.getData().getString("userId");
                        terminalId = msg.getData().getString("terminalId");
                        downloadSleep(context, userName, terminalId);
                        break;
                    // Posted after an upload batch is marked as uploaded, so the upload loop goes
                    // on until loadUnuploadedRecords returns nothing.
                    case MSG_UPLOAD:
                        context = (Context) msg.obj;
                        userName = msg.getData().getString("userId");
                        terminalId = msg.getData().getString("terminalId");
                        syncUnuploadedSleep(context, userName, terminalId);
                        break;
                    // Posted once the timestamp table has been refreshed; it starts the download
                    // loop with the same entry point as MSG_DOWNLOAD.
                    case MSG_DOWNLOAD_DONE:
                        context = (Context) msg.obj;
                        userName = msg.getData().getString("userId");
                        terminalId = msg.getData().getString("terminalId");
                        downloadSleep(context, userName, terminalId);
                        break;
                    case MSG_SAVE_DONE:
                        /** 保存睡眠数据完成后通知回调 */
                        if (saveCallBack != null) {
                            saveCallBack.onSaveDone();
                        }
                        LogUtil.log();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Lazy holder idiom: the class loader creates INSTANCE on first access, so no explicit locking
     * is needed.
     */
    public static SynchronizeSleepManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        public static final SynchronizeSleepManager INSTANCE = new SynchronizeSleepManager();
    }

    /**
     * 睡眠数据本地保存完成后的监听器
     */
    public interface SaveDataCallBack {
        /**
         * Called on the main thread once syncSleepRecords has saved and analysed the records.
         */
        void onSaveDone();
    }

    /**
     * 与服务器同步的回调监听
     */
    public interface SynchronizeSleepDataLister {
        /**
         * Called when downloadSleep finds no timestamp range left to fetch, which ends a startSync
         * chain normally.
         */
        void onDownloadFinished();

        /**
         * Called on a missing session user id, on a missing id argument, or on any request
         * failure; the chain stops there, and nothing retries on its own.
         */
        void onFailed();
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns the
     * callbacks off.
     */
    public final void setDataLister(SynchronizeSleepDataLister listener) {
        this.dataListener = listener;
    }

    public final void setSaveCallBack(SaveDataCallBack saveCallBack) {
        this.saveCallBack = saveCallBack;
    }

    /**
     * 同步睡眠数据到本地sleep表
     *
     * @param context     环境变量
     * @param userName    用户名
     * @param terminalId  终端id
     * @param recordDatas 数据
     */
    public final void syncSleepRecords(final Context context, final String userName,
                                       final String terminalId, final List recordDatas) {
        // Saving and analysis hit the database, so they run on the executor; the callback comes
        // back through MSG_SAVE_DONE.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The records are converted and saved only when terminalId differs from this
                // device's id. In every case the unanalysed rows already stored for this user and
                // terminal are then analysed.
                if (!DeviceUtil.getDeviceId(context).equals(terminalId)) {
                    LogUtil.log();
                    uploadedDates = new LinkedHashSet<String>();
                    uploadedDates = saveRecordsAndCollectDates(
                            convertRecords(userName, terminalId, recordDatas));
                    LogUtil.log();
                }
                // loadUnanalysedRecords orders rows by date descending, so analyseDays visits the
                // newest day first; collectDates returns null for no rows, and analyseDays then
                // does nothing.
                LinkedHashSet unanalysedDates = collectDates(loadUnanalysedRecords(
                        userName, terminalId));
                analyseDays(userName, terminalId, unanalysedDates);
                // Always posted, even when nothing was saved or analysed, so the save callback
                // fires once for each call.
                postMessage(context, MSG_SAVE_DONE, userName, terminalId);
            }
        });
    }

    /**
     * Assigned in the constructor; postMessage relies on it and so works only after construction.
     */
    private Handler handler;

    /**
     * Sends a message of the given type to the main-looper handler, with the Context in obj and
     * both ids in a Bundle.
     */
    private void postMessage(Context context, int msgWhat, String userId, String terminalId) {
        Message msg = handler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = context;
        Bundle data = new Bundle();
        data.putString("userId", userId);
        data.putString("terminalId", terminalId);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 开始同步睡眠数据
     *
     * @param context    环境变量
     * @param userName   用户名
     * @param terminalId 终端id
     */
    public final void startSync(Context context, String userName, String terminalId) {
        // Takes over the range list held by SynchronizeWatchManager; fetchTimeStamps later
        // replaces it with a fresh query of the timestamp table before downloading starts.
        sleepTimeStamps = SynchronizeWatchManager.getInstance().getSleepTimeStamps();
        syncUnuploadedSleep(context, userName, terminalId);
    }

    /**
     * 封装一个{@link HealthTimeStamp 对象}
     *
     * @param userName       用户名
     * @param terminalId     终端id
     * @param startTimeStamp 数据开始的时间戳
     * @param endTimeStamp   数据截止的时间戳
     * @return HealthTimeStamp 对象
     */
    private static HealthTimeStamp createTimeStamp(String userName, String terminalId,
                                                   String startTimeStamp, String endTimeStamp) {
        HealthTimeStamp timeStamp = new HealthTimeStamp();
        timeStamp.setUserId(userName);
        timeStamp.setTerminalId(terminalId);
        timeStamp.setStartTimeStamp(startTimeStamp);
        timeStamp.setEndTimeStamp(endTimeStamp);
        return timeStamp;
    }

    /**
     * 转换数据成服务器定义的字段格式
     *
     * @param userName       用户名
     * @param terminalId     终端id
     * @param recordDatas    数据
     * @return {@link Sleep Sleep数据}
     */
    private static ArrayList convertRecords(String userName,
                                            String terminalId, final List recordDatas) {
        // Flattens every SleepRecord into one Sleep row per hour item, and the item's index
        // becomes the hour. A record with 24 items therefore gives rows for hours 0 to 23 on that
        // date.
        ArrayList sleepList = new ArrayList<>();
        String userIdentification = userName;

        // An empty userName falls back to the login name of the session user.
        if (StringUtil.isEmpty(userIdentification)) {
            userIdentification = ApplicationEx.getInstance().getSession().getUser().getLoginName();
        }

        if (recordDatas != null && recordDatas.size() > 0) {
            for (int i = 0; i < recordDatas.size(); i++) {
                SleepRecord sleepRecord = (SleepRecord) recordDatas.get(i);
                if (sleepRecord != null) {
                    String date = DateUtil.formatDate(sleepRecord.getDate(), "yyyy-MM-dd");
                    List<SleepRecordHourItem> hourItems = sleepRecord.getHourItems();
                    if (hourItems != null && hourItems.size() > 0) {
                        for (int j = 0; j < hourItems.size(); j++) {
                            SleepRecordHourItem sleepRecordHourItem = hourItems.get(j);
                            Sleep sleep = new Sleep();
                            sleep.setDate(date);
                            sleep.setUserId(userIdentification);
                            sleep.setTerminalId(terminalId);
                            // 从零点开始以小时为单位
                            sleep.setTime(j);
                            sleep.setQuarter0(sleepRecordHourItem.getQuarter0());
                            sleep.setQuarter1(sleepRecordHourItem.getQuarter1());
                            sleep.setQuarter2(sleepRecordHourItem.getQuarter2());
                            sleep.setQuarter3(sleepRecordHourItem.getQuarter3());
                            // Each quarter code adds 15 minutes to one bucket. For example,
                            // quarters 0,0,1,2 give deep 30, shallow 15 and aware 15. Codes
                            // outside 0 to 3 add nothing.
                            addQuarterMinutes(sleep, sleep.getQuarter0());
                            addQuarterMinutes(sleep, sleep.getQuarter1());
                            addQuarterMinutes(sleep, sleep.getQuarter2());
                            addQuarterMinutes(sleep, sleep.getQuarter3());
                            // Total sleep counts only deep and shallow minutes. In the example
                            // above it is 45, and awake and activity time are left out.
                            sleep.setTotalSleep(sleep.getDeepSleep() + sleep.getShallowSleep());
                            sleepList.add(sleep);
                        }
                    }
                }
            }
        }

        return sleepList;
    }

    /**
     * 保存睡眠数据并对给定的日期进行总和分析
     *
     * @return LinkedHashSet<String>有序集合类型待分析的日期（yyyy-MM-dd）
     * @see LinkedHashSet
     */
    static LinkedHashSet saveRecordsAndCollectDates(ArrayList records) {
        // Returns null rather than an empty set when there are no records; analyseDays treats null
        // as nothing to do.
        LinkedHashSet<String> analyseDates = null;
        if (records != null && records.size() > 0) {
            analyseDates = new LinkedHashSet<>();
            for (int i = 0; i < records.size(); i++) {
                Sleep sleep = (Sleep) records.get(i);
                analyseDates.add(sleep.getDate());
                // Each row goes to the original hourly table, and the date set keeps only the
                // first appearance of each day in input order.
                HealthSleepingDao.getInstance().saveSleep("lkl_sleeping_original", sleep);
            }
        }
        return analyseDates;
    }

    private HealthSleepingDao sleepingDao;

    //获取未被分析过的睡眠原始数据
    private ArrayList loadUnanalysedRecords(String userName, String terminalId) {
        // Fetched lazily, because analyseDays and loadUnuploadedRecords may also set this field
        // first.
        if (sleepingDao == null) {
            sleepingDao = HealthSleepingDao.getInstance();
        }

        // The selection is every row for this user and terminal whose isAnalysis flag is still 0.
        String[] keys = new String[]{"userId", "terminalId", "isAnalysis"};
        String[] values = new String[]{userName, terminalId, "0"};

        return sleepingDao.querySleeps("lkl_sleeping_original", keys, values,
                null, null, null, null, null, "date DESC", false);
    }

    /**
     * 由给定的睡眠原始数据收集对应Datas
     *
     * @param records Sleeps 原始数据
     * @return LinkedHashSet<String> 日期集合
     * @see LinkedHashSet
     */
    static LinkedHashSet<String> collectDates(ArrayList records) {
        // Null for null or empty input; otherwise a set with each date once, in the order the rows
        // arrive.
        LinkedHashSet<String> sleepDates = null;
        if (records != null && records.size() > 0) {
            sleepDates = new LinkedHashSet<>();
            for (int i = 0; i < records.size(); i++) {
                sleepDates.add(((Sleep) records.get(i)).getDate());
            }
        }
        return sleepDates;
    }

    /**
     * 对睡眠进行总和分析
     * <p>
     * <strong>当天0点到19点的数据与前一天20点到23点的数据合计为当天的睡眠</strong><p>
     * <p>
     * <strong>当天20点到23点的数据与后一天0点到19点的数据合计为后一天的睡眠</strong>
     * </p>
     *
     * @param userId     当前登录用户的身份标识
     * @param terminalId 终端id
     * @param dates      需要分析的Date集合
     */
    public final void analyseDays(String userId, String terminalId, LinkedHashSet dates) {

        // Each pass over a date D writes up to two day totals, one for D and one for D+1, and then
        // flags all of D's hourly rows as analysed. Because a day's total also draws on its
        // neighbour, re-analysing a date rewrites whole day rows.
        sleepingDao = HealthSleepingDao.getInstance();

        if (dates != null && dates.size() > 0) {

            Iterator<String> it = dates.iterator();

            while (it.hasNext()) {
                // 一天的总和
                String dayDate = it.next();
                //前一天
                String lastDate = DateUtil.addDays(dayDate, -1, "yyyy-MM-dd");
                //后一天
                String nextDate = DateUtil.addDays(dayDate, 1, "yyyy-MM-dd");

                String[] keys = new String[]{"userId", "terminalId", "date"};
                //当天数据
                String[] dayValues = new String[]{userId, terminalId, dayDate};
                //前一天数据
                String[] lastValues = new String[]{userId, terminalId, lastDate};
                //后一天数据
                String[] nextValues = new String[]{userId, terminalId, nextDate};

                // Hours 0 to 19 of D form the morning part of D's night; the queried time range is
                // 0 to 19.
                Sleep dayToday = sleepingDao
                        .querySleepSum("lkl_sleeping_original", keys, dayValues,
                                "time", "0", "19", "time");

                // A day row for D is written only if D's morning shows any sleep or awake minutes.
                // Activity minutes alone do not count. Example: D hours 0-19 total 300 and D-1
                // hours 20-23 total 120 give a saved D total of 420.
                if (dayToday != null &&
                        dayToday.getTotalSleep() + dayToday.getAwareSleep() > 0) {
                    // 获取前一天20点到23点的睡眠数据
                    Sleep dayAdded = sleepingDao.querySleepSum(
                            "lkl_sleeping_original", keys, lastValues, "time", "20",
                            "23", "time");
                    // The sum for the previous evening may be null when there are no rows;
                    // fillSleepDefaults turns it into an empty Sleep tagged with D, so the
                    // additions below add zero.
                    dayAdded = fillSleepDefaults(dayAdded, userId, terminalId, dayDate);
                    dayToday = fillSleepDefaults(dayToday, userId, terminalId, dayDate);
                    // Every bucket is added from the previous evening into the morning row, and
                    // the sum is saved under D in the day table.
                    dayToday.setTotalSleep(dayAdded.getTotalSleep() + dayToday.getTotalSleep());
                    dayToday.setDeepSleep(dayAdded.getDeepSleep() + dayToday.getDeepSleep());
                    dayToday.setShallowSleep(dayAdded.getShallowSleep() + dayToday.getShallowSleep());
                    dayToday.setAwareSleep(dayAdded.getAwareSleep() + dayToday.getAwareSleep());
                    dayToday.setActivityTime(dayAdded.getActivityTime() + dayToday.getActivityTime());
                    sleepingDao.saveSleep("lkl_sleeping_day", dayToday);
                }

                // Hours 20 to 23 of D belong to the night that ends on D+1.
                Sleep dayNextday = sleepingDao
                        .querySleepSum("lkl_sleeping_original", keys, dayValues,
                                "time", "20", "23", "time");

                // Example: D evening total 90 and D+1 morning total 330 give a D+1 day row of 420,
                // saved under nextDate even though D+1 may not be in the set.
                if (dayNextday != null &&
                        dayNextday.getTotalSleep() + dayNextday.getAwareSleep() > 0) {
                    // 获取后一天0点到19点的睡眠数据
                    Sleep dayAdd = sleepingDao.querySleepSum(
                            "lkl_sleeping_original", keys, nextValues, "time", "0",
                            "19", "time");
                    // Both parts are tagged with nextDate, so the saved row lands on D+1 whichever
                    // sum was empty.
                    dayNextday = fillSleepDefaults(dayNextday, userId, terminalId, nextDate);
                    dayAdd = fillSleepDefaults(dayAdd, userId, terminalId, nextDate);
                    dayAdd.setTotalSleep(dayNextday.getTotalSleep() + dayAdd.getTotalSleep());
                    dayAdd.setDeepSleep(dayNextday.getDeepSleep() + dayAdd.getDeepSleep());
                    dayAdd.setShallowSleep(dayNextday.getShallowSleep() + dayAdd.getShallowSleep());
                    dayAdd.setAwareSleep(dayNextday.getAwareSleep() + dayAdd.getAwareSleep());
                    dayAdd.setActivityTime(dayNextday.getActivityTime() + dayAdd.getActivityTime());
                    sleepingDao.saveSleep("lkl_sleeping_day", dayAdd);
                }

                // 将分析过的数据更新isAnalysis状态
                ArrayList recordList = sleepingDao.querySleeps("lkl_sleeping_original",
                        keys, dayValues, null, null, null, null, null, "date", false);

                // Only D's own rows are flagged, not the neighbours' rows that were read; a
                // neighbour date gets its own pass only if it is in the set.
                updateRecords("lkl_sleeping_original", new String[]{"isAnalysis"},
                        new String[]{"1"}, recordList);
            }
        }
    }

    /**
     * Returns the given Sleep with empty userId, terminalId or date filled in, or a new Sleep with
     * those three fields when it was null; other fields keep their values.
     */
    private static Sleep fillSleepDefaults(Sleep oldOne, String userIdentification,
                                           String terminalId, String date) {
        Sleep newOne = oldOne;
        if (newOne == null) {
            newOne = new Sleep();
            newOne.setUserId(userIdentification);
            newOne.setTerminalId(terminalId);
            newOne.setDate(date);
        }

        if (StringUtil.isEmpty(newOne.getUserId())) {
            newOne.setUserId(userIdentification);
        }
        if (StringUtil.isEmpty(newOne.getTerminalId())) {
            newOne.setTerminalId(terminalId);
        }
        if (StringUtil.isEmpty(newOne.getDate())) {
            newOne.setDate(date);
        }
        return newOne;
    }

    /**
     * The selection is rows for this user and terminal whose isUpload is 0, ordered by date. The
     * "0" and "48" arguments are passed through to querySleeps, and the result is filtered so the
     * current hour is left out.
     */
    private ArrayList loadUnuploadedRecords(String userId, String terminalId) {
        if (sleepingDao == null) {
            sleepingDao = HealthSleepingDao.getInstance();
        }
        String[] keys = new String[]{"userId", "terminalId", "isUpload"};
        String[] values = new String[]{userId, terminalId, "0"};

        return filterRecordsToUpload(sleepingDao
                .querySleeps("lkl_sleeping_original", keys, values,
                        null, null, null, "0", "48", "date", false));
    }

    /**
     * 获取当前需要上传的睡眠原始数据
     *
     * @param originals 睡眠原始数据
     * @return 需要上传的睡眠原始数据
     */
    private static ArrayList filterRecordsToUpload(ArrayList originals) {
        // Never returns null: a null input gives an empty list, which syncUnuploadedSleep reads as
        // nothing to upload.
        ArrayList<Sleep> records = new ArrayList<>();
        if (originals != null) {
            String currentDate = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
            HealthDataManager.getInstance();
            // Rows on any other date always pass; rows for today pass only when their hour is
            // before the current hour. With the current hour at 14, hour 13 is uploaded and hour
            // 14 keeps isUpload 0 for a later sync.
            int currentHour = HealthDataManager.getCurrentHour();
            for (int i = 0; i < originals.size(); i++) {
                Sleep sleep = (Sleep) originals.get(i);
                // 当前小时之前的睡眠数据才需要上传
                if (sleep.getDate().equals(currentDate) == false
                        || sleep.getTime() < currentHour) {
                    records.add(sleep);
                }
            }
        }
        return records;
    }

    /**
     * 同步未上传的睡眠数据
     *
     * @param userId     用户id
     * @param terminalId 终端设备id
     */
    private void syncUnuploadedSleep(Context context, String userId, String terminalId) {
        // Upload must drain before download: a non-empty batch uploads and comes back here through
        // MSG_UPLOAD, and only an empty batch moves on to fetchTimeStamps.
        ArrayList records = loadUnuploadedRecords(userId, terminalId);
        // 链接当前用户和设备下的睡眠信息同步
        if (records != null && records.size() != 0) {
            new StringBuilder(logTag + " $$$$ need upload SLEEP data size =").append(records.size());
            LogUtil.log();
            uploadRecords(context, userId, terminalId, records);
        } else {
            LogUtil.log();
            fetchTimeStamps(context, userId, terminalId);
        }
    }

    /**
     * 上传数据到服务器
     *
     * @param context      环境变量
     * @param userName     用户标识
     * @param terminalId   终端id
     * @param respRecords  数据集合
     */
    private void uploadRecords(final Context context, final String userName,
                               final String terminalId, final ArrayList respRecords) {
        // 如果当前userId为空，则不上传
        if (StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getUserId())) {
            // With no session user id the chain ends in onFailed, and the rows keep isUpload 0 for
            // the next sync.
            if (dataListener != null) {
                dataListener.onFailed();
            }
            return;
        }
        // The request runs with no progress UI or toast, so failures reach the app only through
        // the listener.
        BusinessRequest request = SportRequestFactory.uploadHealth(context, respRecords);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                // CreatedTimeStamp may be missing; saveRecordsAsync then leaves the stored
                // timestamp unchanged but still marks the batch uploaded.
                JSONObject response = (JSONObject) request.getResponse().getData();
                // 此时返回当前上传数据的时间戳
                String createdTimeStamp = response.optString("CreatedTimeStamp");
                saveRecordsAsync(context, userName, terminalId, createdTimeStamp, respRecords);
            }

            @Override
            public void onFailure(HttpRequest request, BaseException exception) {
                // The batch is not flagged, so the same rows are picked up again on the next
                // startSync.
                super.onFailure(request, exception);
                if (dataListener != null) {
                    dataListener.onFailed();
                }
            }
        });
        request.execute();
    }

    /**
     * Records the server's timestamp for this batch, then flags the rows, then continues the
     * upload loop.
     */
    private void saveRecordsAsync(final Context context, final String userId,
                                  final String terminalId, final String uploadTimeStamp, final ArrayList records) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // The preference key is built from userId and terminalId, so each user and
                // terminal pair keeps its own last-known server timestamp; fetchTimeStamps
                // compares against it.
                if (StringUtil.isNotEmpty(uploadTimeStamp)) {
                    LklPreferences.getInstance().setString(String.format(timeStampKeyFormat, userId, terminalId),
                            uploadTimeStamp);
                }
                // Flagging isUpload before MSG_UPLOAD is posted is what stops the loop: otherwise
                // loadUnuploadedRecords would return the same rows again.
                updateRecords("lkl_sleeping_original", new String[]{"isUpload"},
                        new String[]{"1"}, records);
                postMessage(context, MSG_UPLOAD, userId, terminalId);
            }
        });
    }

    /**
     * Applies the same column values to each record through the DAO; it does nothing if the table
     * name, the records, the keys or the values are empty.
     */
    private static void updateRecords(String tableName, String[] keys, String[] values,
                                      ArrayList records) {
        if (!StringUtil.isEmpty(tableName) && records != null && records.size() > 0) {
            if (keys != null && keys.length != 0) {
                if (values != null && values.length != 0) {
                    for (int i = 0; i < records.size(); i++) {
                        Sleep record = (Sleep) records.get(i);
                        HealthSleepingDao.getInstance().updateSleep(tableName, keys, values, record);
                    }
                }
            }
        }
    }

    //从服务器获取补全的时间戳列表
    private void fetchTimeStamps(final Context context, final String userId, final String terminalId) {

        LogUtil.log();
        // All three ids must be present; otherwise onFailed fires and the download phase is
        // skipped.
        if (!StringUtil.isEmpty(userId)
                && !StringUtil.isEmpty(terminalId)
                && !StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getUserId())) {
            BusinessRequest request = SportRequestFactory.getCreatedTimeStamp(context, userId, terminalId);
            request.setShowProgress(false);
            request.setShowToast(false);
            request.setRequestEvents(new IHttpRequestEvents() {

                @Override
                public void onSuccess(HttpRequest request) {
                    super.onSuccess(request);
                    JSONObject response = (JSONObject) request.getResponse().getData();
                    JSONObject healthJson = response.optJSONObject("Health");
                    LklPreferences preferences = LklPreferences.getInstance();
                    // Holds the server timestamp this device last synced to, set by an upload
                    // response or by a previous run of this method.
                    String entityTimeStamp = preferences.getString(String.format(timeStampKeyFormat, userId, terminalId));
                    String startTimeStamp = "";
                    String endTimeStamp = "";

                    // 假如不存在当前type类型的数据，或者 LastTimeStamp（endTimeStamp）为空，不创建timeStamp表
                    if (healthJson != null) {
                        startTimeStamp = healthJson.optString("FirstTimeStamp");
                        endTimeStamp = healthJson.optString("LastTimeStamp");
                    }
                    // endTimeStamp为空时统一为空字符串
                    if (StringUtil.isEmpty(endTimeStamp)) {
                        endTimeStamp = "";
                    }

                    // A new range is recorded only when the server's last timestamp differs from
                    // the stored one. With stored A and server range F..L, the range becomes A..L,
                    // or F..L when nothing is stored yet.
                    if (entityTimeStamp.equals(endTimeStamp) == false) {
                        if (!StringUtil.isEmpty(entityTimeStamp)) {
                            startTimeStamp = entityTimeStamp;
                        }
                        // An empty server LastTimeStamp creates no range and leaves the stored
                        // value alone, even though it differs from a non-empty stored value.
                        if (StringUtil.isNotEmpty(endTimeStamp)) {
                            HealthTimeStamp timeStamp = createTimeStamp(
                                    userId, terminalId, startTimeStamp, endTimeStamp);
                            // The range goes into the timestamp table, and the preference moves to
                            // L so that the next run asks only for data after L.
                            HealthTimeStampDao.getInstance().upsert("lkl_sleep_timestamp", timeStamp);
                            preferences.setString(String.format(timeStampKeyFormat, userId, terminalId), endTimeStamp);
                        }
                    }
                    // The list is re-read from the table, so ranges left over from earlier failed
                    // runs are downloaded too, not just the new one.
                    loadTimeStamps(userId, terminalId);
                    // Posted even when no new range was added, so the download loop always runs
                    // and ends in onDownloadFinished if the table is empty.
                    postMessage(context, MSG_DOWNLOAD_DONE, userId, terminalId);
                }

                @Override
                public void onFailure(HttpRequest request, BaseException exception) {
                    super.onFailure(request, exception);
                    if (dataListener != null) {
                        dataListener.onFailed();
                    }
                }
            });
            request.execute();
        } else {
            if (dataListener != null) {
                dataListener.onFailed();
            }
        }
    }

    /**
     * Ordered by endTimeStamp descending, so index 0, which downloadSleep always works on, is the
     * newest range.
     */
    final void loadTimeStamps(String userId, String terminalId) {
        String[] keys = new String[]{"userId", "terminalId"};
        String[] values = new String[]{userId, terminalId};
        sleepTimeStamps = HealthTimeStampDao.getInstance()
                .query("lkl_sleep_timestamp", keys, values, "endTimeStamp DESC");
    }

    /**
     * Page number of the range being downloaded; it starts at 1, moves forward after each saved
     * page and goes back to 1 after a range completes.
     */
    private int currentPage = 1;

    // 同步数据
    final void downloadSleep(Context context, String userId, String terminalId) {
        // Only the first range is fetched, with the page in currentPage; parsePage removes that
        // range once it is complete, so the list shrinks until this branch is no longer taken.
        if (sleepTimeStamps != null && sleepTimeStamps.size() > 0) {
            new StringBuilder(logTag + " $$$$ download SLEEP sleepTimeStamps size = ")
                    .append(sleepTimeStamps.size());
            LogUtil.log();
            requestSleepPage(context, userId, terminalId, ((HealthTimeStamp) sleepTimeStamps.get(0)).getStartTimeStamp(),
                    ((HealthTimeStamp) sleepTimeStamps.get(0)).getEndTimeStamp());
        } else {
            LogUtil.log();
            // An empty or null list means every range is done, which is the normal end of a sync.
            if (dataListener != null) {
                dataListener.onDownloadFinished();
            }
        }
    }

    /**
     * 请求睡眠页面
     *
     * @param context        上下文
     * @param userId         用户身份
     * @param terminalId     终端id
     * @param startTimeStamp 数据的开始时间戳
     * @param endTimeStamp   数据的结束时间戳
     */
    private void requestSleepPage(final Context context, final String userId,
                                  final String terminalId, final String startTimeStamp,
                                  final String endTimeStamp) {
        if (StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getUserId())) {
            if (dataListener != null) {
                dataListener.onFailed();
            }
            return;
        }

        // The "2" argument selects the data type sent to querySportsHealth, and the current page
        // is sent along with the range bounds.
        BusinessRequest request = SportRequestFactory.querySportsHealth(context, userId, terminalId,
                "2", startTimeStamp, endTimeStamp, currentPage);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {

            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                // CurPageFirstTimeStamp is kept on the singleton so that a later failed page can
                // mark where the download stopped.
                JSONObject response = (JSONObject) request.getResponse().getData();
                // 当前页第一个时间戳
                curPageFirstTimeStamp = response.optString("CurPageFirstTimeStamp");
                // 返回服务器睡眠数据页数
                int sleepPage = response.optInt("PageTotal");
                JSONArray sleepArray = response.optJSONArray("HealthList");
                new StringBuilder(logTag + " $$$$ download SLEEP success page= ").append(currentPage)
                        .append(" sleepPage = ").append(sleepPage);
                LogUtil.log();
                // The page count goes with the rows so that parsePage can tell whether this was
                // the last page.
                parsePage(context, userId, terminalId,
                        sleepPage, sleepArray);
            }

            @Override
            public void onFailure(HttpRequest request, BaseException exception) {
                // A failure on page 1 leaves the range untouched, and the next sync starts it
                // again from the top.
                super.onFailure(request, exception);
                // 当错误发生时，更新网络数据返回的第一个时间戳
                if (currentPage > 1 && StringUtil.isNotEmpty(curPageFirstTimeStamp)) {
                    // After at least one page has been saved, the range's start moves to the first
                    // timestamp of the last page that succeeded. The next sync then re-requests
                    // from there at page 1 instead of from the old start.
                    HealthTimeStamp timeStamp = createTimeStamp(
                            userId, terminalId, startTimeStamp, endTimeStamp);
                    HealthTimeStampDao.getInstance().update("lkl_sleep_timestamp",
                            new String[]{"startTimeStamp"}, new String[]{curPageFirstTimeStamp}, timeStamp);
                    currentPage = 1;
                }
                LogUtil.log();
                if (dataListener != null) {
                    dataListener.onFailed();
                }
            }
        });
        request.execute();
    }

    /**
     * 保存服务器返回的睡眠数据
     *
     * @param context     上下文
     * @param userId      用户id
     * @param terminalId  终端id
     * @param sleepPage   睡眠数据页数
     * @param resultArray 下载数据
     */
    private void parsePage(final Context context, final String userId,
                                 final String terminalId, final int sleepPage,
                                 final JSONArray resultArray) {
        // Saving and analysis run off the main thread; then MSG_DOWNLOAD sends control back to
        // downloadSleep for the next page or range.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Downloaded rows are saved to the original table, and their dates are analysed
                // straight away.
                ArrayList records = parseSleepArray(userId, resultArray);
                LinkedHashSet accumalateDays = saveDownloadedRecords(records);
                analyseDays(userId, terminalId, accumalateDays);
                // Rows from the server are flagged as both uploaded and analysed, so the upload
                // loop never sends them back and syncSleepRecords does not analyse them again.
                updateRecords("lkl_sleeping_original", new String[]{"isUpload", "isAnalysis"},
                        new String[]{"1", "1"}, records);
                // A range counts as done on its last page, when the server reports zero pages, or
                // when a page holds no rows; an empty page ends the range even if more pages are
                // reported.
                if (currentPage == sleepPage || sleepPage == 0
                        || records == null || records.size() == 0) {
                    // The finished range is deleted from the table and dropped from the list, so
                    // downloadSleep moves on to the next index-0 entry.
                    if (sleepTimeStamps != null && sleepTimeStamps.size() > 0) {
                        HealthTimeStampDao.getInstance().delete(
                                "lkl_sleep_timestamp",
                                (HealthTimeStamp) sleepTimeStamps.get(0));
                        if (sleepTimeStamps != null && sleepTimeStamps.size() > 0)
                            sleepTimeStamps.remove(0);
                    }
                    // It is set to 0 so that the increment below makes the next range start at
                    // page 1.
                    currentPage = 0;
                }
                currentPage++;
                postMessage(context, MSG_DOWNLOAD, userId, terminalId);
            }
        });
    }

    /**
     * Never returns null: an absent array gives an empty list, which parsePage treats as the end
     * of the range.
     */
    private static ArrayList parseSleepArray(String userId, JSONArray result) {

        ArrayList steps = new ArrayList<>();
        for (int i = 0; result != null && i < result.length(); i++) {
            Sleep sleep = parseSleep(result.optJSONObject(i));
            // Only the user id falls back to the caller's value; terminal id and date are kept
            // exactly as the server sent them.
            if (StringUtil.isEmpty(sleep.getUserId())) {
                sleep.setUserId(userId);
            }
            // Minute buckets are rebuilt from the quarter codes, the same way convertRecords does
            // for watch data.
            addQuarterMinutes(sleep, sleep.getQuarter0());
            addQuarterMinutes(sleep, sleep.getQuarter1());
            addQuarterMinutes(sleep, sleep.getQuarter2());
            addQuarterMinutes(sleep, sleep.getQuarter3());
            sleep.setTotalSleep(sleep.getDeepSleep() + sleep.getShallowSleep());
            // Downloaded rows are marked uploaded in memory too, matching the isUpload flag that
            // parsePage writes afterwards.
            sleep.setUpload(true);
            steps.add(sleep);
        }
        return steps;
    }

    /**
     * Maps one server JSON object onto a Sleep; missing keys become "" or 0 through optString and
     * optInt, and a null object gives null.
     */
    private static Sleep parseSleep(JSONObject sleepJson) {
        Sleep sleep = null;

        if (sleepJson != null) {
            sleep = new Sleep();
            sleep.setUserId(sleepJson.optString("UserId"));
            sleep.setTerminalId(sleepJson.optString("TerminalId"));
            sleep.setDate(sleepJson.optString("Date"));
            sleep.setTime(sleepJson.optInt("Time"));
            sleep.setQuarter0(sleepJson.optInt("Quarter0"));
            sleep.setQuarter1(sleepJson.optInt("Quarter1"));
            sleep.setQuarter2(sleepJson.optInt("Quarter2"));
            sleep.setQuarter3(sleepJson.optInt("Quarter3"));
        }

        return sleep;
    }

    // 每一个小时的统计间隔为15分钟
    private static final int MINUTE_INTERVAL = 15;

    /**
     * Adds 15 minutes to the bucket chosen by one quarter code: 0 deep, 1 shallow, 2 awake, 3
     * activity. Other codes and a null Sleep change nothing, and the totals keep adding up across
     * calls.
     */
    private static void addQuarterMinutes(Sleep sleep, int type) {
        if (sleep != null) {
            switch (type) {
                case 0: // 深睡
                    sleep.setDeepSleep(sleep.getDeepSleep() + MINUTE_INTERVAL);
                    break;
                case 1: // 浅睡
                    sleep.setShallowSleep(sleep.getShallowSleep() + MINUTE_INTERVAL);
                    break;
                case 2: // 清醒
                    sleep.setAwareSleep(sleep.getAwareSleep() + MINUTE_INTERVAL);
                    break;
                case 3: // 未入睡
                    sleep.setActivityTime(sleep.getActivityTime() + MINUTE_INTERVAL);
                    break;
                default:
                    break;
            }
        }
    }

    /********************************
     * 睡眠监测手表同步数据库
     **************************************/


    /**
     * 从监测数据中获取到已保存的每天睡眠数据
     */
    LinkedHashSet uploadedDates;

    /**
     * 保存从服务器下载的睡眠原始数据，并从中获取到包含此数据的date（yyyy-MM-dd）集合
     *
     * @param downloadedRecords 从服务器下载的睡眠原始数据
     * @return 返回日期集合
     */
    static LinkedHashSet saveDownloadedRecords(ArrayList downloadedRecords) {
        // Unlike saveRecordsAndCollectDates, this returns an empty set for no records and expects
        // a non-null list, which parseSleepArray always gives it.
        LinkedHashSet dates = new LinkedHashSet<>();
        for (int i = 0; i < downloadedRecords.size(); i++) {
            Sleep sleep = (Sleep) downloadedRecords.get(i);
            dates.add(sleep.getDate());
            HealthSleepingDao.getInstance().saveSleep("lkl_sleeping_original", sleep);
        }
        return dates;
    }
}
