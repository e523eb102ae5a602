/*
 * Keeps heart-rate records for one user and terminal in step between a wearable, the local
 * database and the server. startSync may first read live readings from a connected device and save
 * them. It then runs an upload loop through syncHeartRate that repeats until no unuploaded rows
 * remain. After that it asks the server for first and last timestamps, stores any missing time
 * range, and downloadHeartRateData fetches each stored range page by page. Each step resumes on
 * the main thread through handler messages or posted runnables; only the post-upload save runs on
 * the thread pool. The steps share state in timeStamps, the two listener fields,
 * curPageFirstTimeStamp and pageTotal, plus one preference per user and terminal holding the last
 * synced timestamp.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.bean.HeartRateItemBean;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthTimeStampDao;
import com.fenvetix.platform.dao.HeartRateDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.HeartRateRequestFactory;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.platform.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步心率数据管理类
 */
public class SynchronizeHeatRateManager {


    String tag = SynchronizeHeatRateManager.class.getSimpleName();
    /**
     * Set by startSync and told onSysDataFinished once downloadHeartRateData has no ranges left,
     * either at once or after the last range.
     */
    SysDataLister sysDataLister;
    /**
     * Set by fetchHeartRate; notifyDataLoaded forwards every payload to it, and
     * downloadHeartRateData also hands it the last page of the final range.
     */
    SynchronizeHeartRateDataLister heartRateLister;


    /**
     * 心率时间戳的偏好键格式（用户ID_终端ID）
     */
    private final String timeStampKeyFormat = "%s_%s_Heart_Rate_TimeStamp";
    /**
     * Used only by saveHeartRateData, so the preference write and markUploaded run off the main
     * thread after an upload succeeds.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Four distinct what codes; syncMessage and syncNextMessage both route to syncHeartRate, and
     * downloadMessage and downloadNextMessage both route to downloadHeartRateData, so each pair
     * differs only in the value.
     */
    private final int syncMessage = 0x000E;
    private final int downloadMessage = 0x000F;
    private final int syncNextMessage = 0x0010;
    private final int downloadNextMessage = 0x0011;

    // 在主线程中分发同步消息
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            super.handleMessage(msg);
            switch (msg.what) {
                case syncMessage: {
                    Context context = (Context) msg.obj;
                    String userId = msg.getData().getString("userId");
                    String terminalId = msg.getData().getString("terminalId");
                    syncHeartRate(context, userId, terminalId);
                    break;
                }
                case downloadMessage: {
                    Context context = (Context) msg.obj;
                    String userId = msg.getData().getString("userId");
                    String terminalId = msg.getData().getString("terminalId");
                    downloadHeartRateData(context, userId, terminalId);
                    break;
                }
                case syncNextMessage: {
                    Context context = (Context) msg.obj;
                    String userId = msg.getData().getString("userId");
                    String terminalId = msg.getData().getString("terminalId");
                    syncHeartRate(context, userId, terminalId);
                    break;
                }
                case downloadNextMessage: {
                    Context context = (Context) msg.obj;
                    String userId = msg.getData().getString("userId");
                    String terminalId = msg.getData().getString("terminalId");
                    downloadHeartRateData(context, userId, terminalId);
                    break;
                }

            }
        }
    };

    /**
     * Queues the next step instead of calling it directly, so the current callback returns before
     * the next upload or download begins; this keeps the repeated sync and download rounds from
     * nesting on the stack.
     */
    private void sendHandlerMessage(Context context, int what, String userId, String terminalId) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = context;
        Bundle data = new Bundle();
        data.putString("userId", userId);
        data.putString("terminalId", terminalId);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 开始心率数据同步
     */
    public final void startSync(final Context context, final String userId
            , final String terminalId, SysDataLister lister) {
        // Only the download phase reports to this listener. If a device is connected, the chain
        // continues only from onDataLoaded; its onFinished is empty, so a failed device read
        // starts no sync in this call.
        this.sysDataLister = lister;

        LogUtil.logMessage(tag);
        // 设备已连接时先读取设备实时心率数据
        if (DeviceManger.getInstance().isConnected()) {
            LogUtil.logMessage(tag);
            fetchDeviceHeartRate(new SynchronizeHeartRateDataLister() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onDataLoaded(ArrayList data) {
                    // 保存设备数据到本地
                    heartRateDao.saveBeans(data, false);

                    // Device rows are saved with the flag false, unlike downloaded server pages
                    // which use true; the sync then starts as a queued message on the main thread.
                    sendHandlerMessage(context, syncMessage, userId, terminalId);
                }
            });
        } else {
            LogUtil.logMessage(tag);
            // 开始同步设备未同步数据
            syncHeartRate(context, userId, terminalId);
        }

    }


    /**
     * Pending download ranges for the current user and terminal, newest end first;
     * downloadHeartRateData always works on index 0 and removes it once that range is done.
     */
    ArrayList timeStamps;

    /**
     * Replaces the whole list with rows from lkl_heart_timestamp matching both ids, ordered by
     * endTimeStamp descending.
     */
    private void loadTimeStamps(String userId, String terminalId) {
        String[] keys = new String[]{"userId", "terminalId"};
        String values[] = new String[]{userId, terminalId};

        timeStamps = HealthTimeStampDao.getInstance().query("lkl_heart_timestamp"
                , keys, values, "endTimeStamp DESC");
    }

    /**
     * 心率数据库操作
     */
    HeartRateDao heartRateDao = HeartRateDao.getInstance();

    /**
     * 同步心率
     */
    public final void syncHeartRate(Context context, String userId, String terminalId) {

        // 查询unuploaded
        ArrayList data = heartRateDao.queryUnuploaded(userId, terminalId);
        // Nothing left to upload, so the download phase starts. Otherwise each successful upload
        // re-enters this method through syncNextMessage, and the loop repeats until this query
        // returns nothing or a step ends on onFinished.
        if (data == null || data.size() == 0) {
            LogUtil.logMessage(tag);
            // 查询服务器同步数据
            downloadSportData(context, userId, terminalId, new SynchronizeHeartRateDataLister() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onDataLoaded(ArrayList data) {
                    // 加载时间段数据
                    loadTimeStamps(userId, terminalId);

                    sendHandlerMessage(context, downloadNextMessage, userId, terminalId);
                }
            });
        } else {
            LogUtil.logMessage(tag);
            // 上传设备端同步数据
            uploadHeartRate(context, userId, data, new SynchronizeHeartRateDataLister() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onDataLoaded(ArrayList data) {
                    // Re-enters syncHeartRate to pick up any rows still unuploaded.
                    sendHandlerMessage(context, syncNextMessage, userId, terminalId);
                }
            });

        }
    }

    /**
     * 上传设备端同步数据
     */
    private void uploadHeartRate(Context context, String userId, ArrayList data, SynchronizeHeartRateDataLister lister) {
        uploadHeartRateData(context, userId, data, lister);
    }

    /**
     * 上传同步心率数据
     */
    private void uploadHeartRateData(final Context context, final String userId
            , final ArrayList data, final SynchronizeHeartRateDataLister lister) {

        // Without a session token no request is sent; the listener hears onFinished only when data
        // is non-null.
        if (StringUtil.isEmpty(ApplicationEx.getInstance().
                getSession().getUser().getToken())) {
            if (data != null) {
                notifyFinished(lister);
            }
            return;
        }

        LogUtil.logMessage(tag);
        // 上传心率数据
        BusinessRequest request = HeartRateRequestFactory.uploadHeartRate(context,
                userId, data);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {

                // 获取返回时间戳
                String timeStamp = ((JSONObject) request.getResponse().
                        getData()).optString("CreatedTimeStamp");
                // 保存数据到本地
                saveHeartRateData(userId, data, timeStamp, lister);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException e) {
                super.onFailure(httpRequest, e);
                // The sync listener's onFinished is empty, so a failed upload ends the loop for
                // this round.
                notifyFinished(lister);
            }
        });

        request.execute();
        LogUtil.logMessage("uploadHeartRateRequest");
    }

    /**
     * 存储数据到数据库
     */
    private void saveHeartRateData(final String userId, final ArrayList data
            , final String timeStamp, final SynchronizeHeartRateDataLister lister) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // data is never empty here because syncHeartRate uploads only batches with at
                // least one row; the terminal id for the key comes from the first row's source.
                String terminalId = ((HeartRateListBean) data.get(0)).getSource();

                // 更新时间戳
                LklPreferences pref = LklPreferences.getInstance();
                // For example, userId u1 and terminal t9 give the key u1_t9_Heart_Rate_TimeStamp,
                // the same key downloadSportData reads.
                String timeStampKey = String.format(timeStampKeyFormat, userId, terminalId);
                // Overwrites the stored last-sync timestamp with the server's creation timestamp,
                // so the next downloadSportData compares the server's LastTimeStamp against it.
                pref.setString(timeStampKey, timeStamp);

                // 数据标记已上传
                heartRateDao.markUploaded(data);
                // notifyDataLoaded posts back to the main thread, where the sync listener queues
                // the next round.
                notifyDataLoaded(lister, data);
            }
        });
    }

    /**
     * 从服务器获取心率时间戳
     */
    private void downloadSportData(Context context, final String userId, final String terminalId, final SynchronizeHeartRateDataLister lister) {

        // 当前用户未登录
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId)
                || StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken())) {

            // Missing ids or token end the download phase quietly, because the listener passed by
            // syncHeartRate has an empty onFinished.
            notifyFinished(lister);

            return;
        }

        // 获取时间戳
        BusinessRequest request = SportRequestFactory.getTimeStamp(context, terminalId);
        // Runs in the background, so neither a progress dialog nor a toast is shown.
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                // 获取最后更新时间
                super.onSuccess(request);
                JSONObject jsonObject = (JSONObject) request.getResponse().getData();

                // Server first and last timestamps for heart rate sit under the HeartRate key of
                // the response data.
                JSONObject json = jsonObject.optJSONObject("HeartRate");
                String firstTimeStamp = "";
                String lastTimeStamp = "";

                // 更新数据库
                LklPreferences pref = LklPreferences.getInstance();
                String timeStampKey = String.format(timeStampKeyFormat, userId, terminalId);
                String timeStamp = pref.getString(timeStampKey);

                firstTimeStamp = json.optString("FirstTimeStamp");
                lastTimeStamp = json.optString("LastTimeStamp");
                if (StringUtil.isEmpty(lastTimeStamp)) {
                    lastTimeStamp = "";
                }

                // Worked cases: stored A, server last C gives range A to C and the preference
                // becomes C; stored empty, first F, last C gives range F to C; stored equal to
                // last adds no range; an empty last adds no range and leaves the preference
                // unchanged.
                if (!timeStamp.equals(lastTimeStamp)) {
                    //timeStamp为空则为第一次下载数据，第一次下载从服务器返回的firstTimeStamp开始下载
                    //timeStamp不为空，则按时间戳下载
                    timeStamp = StringUtil.isEmpty(timeStamp) ? firstTimeStamp : timeStamp;
                    if (StringUtil.isNotEmpty(lastTimeStamp)) {
                        HealthTimeStamp hts = createTimeStamp(userId,
                                terminalId, timeStamp, lastTimeStamp);
                        HealthTimeStampDao.getInstance().upsert("lkl_heart_timestamp", hts);
                    }
                }
                if (StringUtil.isNotEmpty(lastTimeStamp)) {
                    pref.setString(timeStampKey, lastTimeStamp);
                }

                // Success carries a null payload; the sync listener only needs the signal to
                // reload ranges.
                notifyDataLoaded(lister, null);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException e) {
                super.onFailure(httpRequest, e);
                notifyFinished(lister);
            }
        });
        request.execute();
    }

    /**
     * 查询心率
     */
    public final void fetchHeartRate(String userId, String terminalId, SynchronizeHeartRateDataLister lister) {
        // Registers the listener that later receives every notifyDataLoaded payload, then reads
        // page 1 with a page size of 1 from the local database.
        this.heartRateLister = lister;
        this.queryHeartRatePage(userId, terminalId, 1, 1, lister);
    }

    /**
     * 查询心率(数据库数据)，一次只能查10条
     */
    public final void fetchHeartRatePage(String userId, String terminalId, int curPage, SynchronizeHeartRateDataLister lister) {
        // Pages are numbered from 1, as fetchHeartRate shows, with 10 rows each.
        this.queryHeartRatePage(userId, terminalId, curPage, 10, lister);
    }

    /**
     * 查询心率(数据库数据)
     */
    private void queryHeartRatePage(String userId, String terminalId, int curPage, int pageSize, SynchronizeHeartRateDataLister lister) {

        // The query runs on the calling thread; only the delivery is posted to the main thread.
        ArrayList res = this.heartRateDao.queryPage(userId, terminalId, curPage, pageSize);
        this.notifyDataLoaded(lister, res);
    }


    /**
     * Downloads the range at index 0 fully, starting at page 1 with 10 rows per page. It then
     * deletes that range from both the table and the list and queues the next range. When none
     * remain, it tells sysDataLister and passes the final page to heartRateLister.
     */
    public final void downloadHeartRateData(Context context, final String userId, final String terminalId) {

        if (this.timeStamps != null && this.timeStamps.size() > 0) {

            new StringBuilder().append(tag).append(" $$$$ download Heart Rate TimeStamps size = ").append(this.timeStamps.size());
            LogUtil.log();

            //重要:每次递归都是下载timeStamps中第一个时段的
            downloadHeartRatePage(context, userId, terminalId,
                ((HealthTimeStamp) timeStamps.get(0)).getStartTimeStamp(),
                ((HealthTimeStamp) timeStamps.get(0)).getEndTimeStamp(), 1, 10, new SynchronizeHeartRateDataLister() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onDataLoaded(ArrayList data) {

                        // 下载完时间段，从数据表中删除该记录(防止递归出错后重新下载)
                        if (timeStamps.size() > 0) {
                            // The stored row is deleted first, so a restart after a later failure
                            // does not download this range again.
                            HealthTimeStampDao.getInstance().delete("lkl_heart_timestamp", (HealthTimeStamp) timeStamps.get(0));
                            timeStamps.remove(0);
                        }

                        if (timeStamps.size() > 0) {
                            // The next range is queued through the handler rather than by a direct
                            // call.
                            sendHandlerMessage(context, downloadMessage, userId, terminalId);
                        } else {

                            // 通知外部查询结果
                            if (sysDataLister != null) {
                                sysDataLister.onSysDataFinished();
                            }

                            // 通知外部查询结果
                            if (heartRateLister != null) {
                                heartRateLister.onDataLoaded(data);
                            }

                        }
                    }
                });

        } else {
            new StringBuilder().append(tag).append(" $$$$ download Heart data Done");
            LogUtil.log();

            // 通知外部查询结果
            if (sysDataLister != null) {
                // Reached at once when no range was stored, for example when the saved timestamp
                // already equalled the server's LastTimeStamp.
                sysDataLister.onSysDataFinished();
            }
        }
    }

    /**
     * Holds the first timestamp of the most recent page that downloaded successfully; a failed
     * page uses it to shorten the stored range so a later run resumes near that page.
     */
    String curPageFirstTimeStamp = "";
    /**
     * Page count from the most recent successful response; scheduleDownloadPage receives it as a
     * parameter.
     */
    int pageTotal = 0;

    /**
     * 根据时间戳下载
     * 从服务器下载心率数据
     */
    final void downloadHeartRatePage(final Context context, final String userId, final String terminalId
            , final String startDateTime, final String endDateTime, int curPage, int pageSize, final SynchronizeHeartRateDataLister lister) {

        // 未登录
        if (StringUtil.isEmpty(ApplicationEx.getInstance().
                getSession().getUser().getToken())) {
            // Returns without sending a request; the listener hears onFinished only when curPage
            // is 0.
            if (curPage == 0)
                notifyFinished(lister);
            return;
        }

        BusinessRequest request = HeartRateRequestFactory.
                queryHeartRate(context, userId, terminalId, startDateTime, endDateTime, curPage, pageSize);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                JSONObject response = (JSONObject) request.getResponse().getData();

                curPageFirstTimeStamp = response.optString("CurPageFirstTimeStamp");
                pageTotal = response.optInt("PageTotal");


                // The response is passed as a string to the main thread, where it is parsed and
                // saved.
                scheduleDownloadPage(context, userId, terminalId, curPage, pageTotal, pageSize, response.toString(),
                        startDateTime, endDateTime, lister);

            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseException e) {
                // Only after some page has succeeded: the stored row for this start and end gets
                // its endTimeStamp set to that page's first timestamp. For example, for range S to
                // E, if page 2 reported T and page 3 fails, the row's end becomes T.
                if (!TextUtils.isEmpty(curPageFirstTimeStamp)) {
                    HealthTimeStamp hts = createTimeStamp(userId,
                            terminalId, startDateTime, endDateTime);
                    HealthTimeStampDao.getInstance().update("lkl_heart_timestamp", new String[]{"endTimeStamp"}, new String[]{curPageFirstTimeStamp}, hts);
                }
                // The download listener's onFinished is empty, so the chain stops and this range
                // stays at index 0.
                notifyFinished(lister);
            }
        });
        request.execute();
    }

    final void scheduleDownloadPage(final Context context, final String userId, final String terminalId
            , final int curPage, final int pageTotal, final int pageSize, final String response
            , final String startDateTime, final String endDateTime, final SynchronizeHeartRateDataLister lister){

        // Parsing, saving and the decision on the next page all run on the main thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList data = parseHeartRateList(response.toString());
                new StringBuilder("synchronizeComplete: ").append(response.toString());
                LogUtil.logMessage(tag);
                //更新本地数据库
                if (data != null && data.size() > 0) {
                    heartRateDao.saveBeans(data, true);
                }

                // 分页记录
                if (curPage >= pageTotal) {
                    notifyDataLoaded(lister,data);
                } else {
                    // Same range, next page, same listener, so the range completes only through
                    // the final page.
                    downloadHeartRatePage(context, userId, terminalId,
                            startDateTime, endDateTime, curPage + 1, pageSize, lister);
                }
            }
        });
    }


    /**
     * An empty string or text that is not valid JSON yields an empty list; each element of
     * HeartRateList becomes one HeartRateListBean, and absent keys give the opt defaults of an
     * empty string or 0.
     */
    private static ArrayList parseHeartRateList(String response) {
        ArrayList dataList = new ArrayList();
        String json = response;
        if (StringUtil.isEmpty(json)) return dataList;
        try {
            JSONObject result = new JSONObject(json);
            JSONArray jsonArray = result.optJSONArray("HeartRateList");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    HeartRateListBean itemBean = new HeartRateListBean();
                    JSONObject jo = jsonArray.optJSONObject(i);
                    itemBean.setDate(jo.optString("Date"));
                    itemBean.setSource(jo.optString("TerminalId"));
                    itemBean.setEndTime(jo.optLong("StartTime"));
                    itemBean.setMeasureTime(jo.optLong("EndTime"));
                    itemBean.setAverage(jo.optInt("MaxRate"));
                    itemBean.setMinimum(jo.optInt("AverageRate"));
                    itemBean.setMaximum(jo.optInt("MinRate"));
                    itemBean.setRemark(jo.optString("DocId"));
                    itemBean.setCount(jo.optInt("Type"));
                    dataList.add(itemBean);
                }
            }
        } catch (JSONException e) {
            e.getMessage();
            LogUtil.log();
        }
        return dataList;
    }

    /**
     * 查询可穿戴设备实时心率
     */
    private void fetchDeviceHeartRate(final SynchronizeHeartRateDataLister dataLister) {


        //查询实时心率
        DeviceManger.getInstance().queueOpL(new ExecutingHandler() {
            @Override
            public void onSuccess(Device device, Object data) {
                // The device result is cast to a List before conversion; the Device argument is
                // passed through to the base handler.
                deliverDeviceData(device, (List) data);
            }

            // 投递消息
            private void deliverDeviceData(Device device, List data) {
                super.onSuccess(device, data);

                //转化数据
                ArrayList ret = convertToHeartRateList(data);
                // Conversion happens on the device callback's thread, and the result is then
                // posted to the main thread.
                notifyDataLoaded(dataLister, ret);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);

                // In startSync this listener's onFinished is empty, so nothing follows a failed
                // read.
                notifyFinished(dataLister);
            }
        });
    }

    /**
     * Returns an empty list when there is no device, the device has an empty serial, or no
     * readings arrived. Each reading's label is parsed with the pattern yyyyMMddHHmmss, and that
     * single instant fills the end, measure and detail start and end times. The one value fills
     * the minimum, maximum and average.
     */
    private static ArrayList convertToHeartRateList(List data) {

        ArrayList ret = new ArrayList();
        Device device = DeviceManger.getInstance().getDevice();
        String deviceSn = "";
        if (device != null)
            deviceSn = device.getSn();

        if (data != null && data.size() != 0 && !TextUtils.isEmpty(deviceSn)) {

            for (int i = 0; i < data.size(); i++) {

                HeartRateListBean itemBean = new HeartRateListBean();
                HeartRateItemBean item = (HeartRateItemBean) data.get(i);
                long timeStamp = DateUtil.parseDateWithPattern(item.getLabel(), "yyyyMMddHHmmss");
                String dateTime = DateUtil.formatDate(timeStamp);

                itemBean.setMinimum(item.getValue());
                itemBean.setMaximum(item.getValue());
                itemBean.setAverage(item.getValue());
                itemBean.setSource(deviceSn);
                itemBean.setEndTime(timeStamp);
                itemBean.setMeasureTime(timeStamp);
                itemBean.setDate(dateTime);


                // 1. 实时心率 , 2. 测量心率
                itemBean.setCount(1);

                ArrayList dataBeans = new ArrayList();
                // Each bean carries exactly one detail item holding the reading's value.
                DataBean dataBean = new DataBean();
                dataBean.setStartTime(timeStamp);
                dataBean.setEndTime(timeStamp);
                dataBean.setCount(item.getValue());
                dataBeans.add(dataBean);
                itemBean.setItems(dataBeans);


                ret.add(itemBean);
            }

        }

        return ret;
    }


    private static HealthTimeStamp createTimeStamp(String userId
            , String terminalId, String startDatetime, String endDatetime) {

        HealthTimeStamp hts = new HealthTimeStamp();
        hts.setUserId(userId);
        hts.setTerminalId(terminalId);
        hts.setStartTimeStamp(startDatetime);
        hts.setEndTimeStamp(endDatetime);

        return hts;
    }


    /**
     * 通知UI更新数据
     */
    private void notifyDataLoaded(final SynchronizeHeartRateDataLister lister, final ArrayList data) {
        // Posting lets callers on the executor or the device callback thread reach listeners only
        // on the main thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (lister != null)
                    lister.onDataLoaded(data);

                // Every notification also reaches heartRateLister, once, including the null payload
                // from downloadSportData and the uploaded batch.
                if (heartRateLister != null && heartRateLister != lister) {
                    heartRateLister.onDataLoaded(data);
                }

            }
        });
    }

    /**
     * 通知完成
     */
    private void notifyFinished(final SynchronizeHeartRateDataLister lister) {
        // Only the given listener is told; heartRateLister hears nothing on finish.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (lister != null)
                    lister.onFinished();
            }
        });
    }


    /**
     * Receives a single callback when the download phase ends, with or without ranges to fetch.
     */
    public interface SysDataLister {
        void onSysDataFinished();
    }

    /**
     * onFinished marks a stopped or failed step, and onDataLoaded carries the result, which may be
     * null or an empty list.
     */
    public interface SynchronizeHeartRateDataLister {
        void onFinished();

        void onDataLoaded(ArrayList data);
    }


}
