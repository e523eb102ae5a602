/*
 * Runs a sport-data sync for one user and terminal in stages and leaves the device work to
 * SynchronizeSportManager. startSync has the sport manager save records. Its onSaved callback
 * notifies saveCallback and calls uploadSportData, which checks the ids and session token and then
 * asks the server for the user's sport timestamps. The response updates a HealthTimeStamp row and
 * a preference holding the last timestamp. loadTimeStamps then reads the stored rows and starts
 * the sport manager's own sync. isSyncing blocks overlapping uploads and is cleared on request
 * failure or when the sport listener reports empty or failed, and each of those cases also
 * notifies the SynchronizeDataListener.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthTimeStampDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;

import org.json.JSONObject;

import java.util.ArrayList;

public class SynchronizeMobileManager {

    SynchronizeMobileManager() {
    }

    /**
     * Same pattern as the literal used in TimeStampRequestEvents. For example, user u1 and
     * terminal t9 give the key u1_t9_Sport_TimeStamp.
     */
    private final String timeStampKeyFormat = "%s_%s_Sport_TimeStamp";
    boolean isSyncing = false;

    public static SynchronizeMobileManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Filled lazily from SynchronizeSportManager.getInstance(). startSync and loadTimeStamps each
     * replace the callback or listener they set on it.
     */
    private SynchronizeSportManager sportManager;
    /**
     * Either may be null; every call site checks before invoking.
     */
    SynchronizeDataListener listener;
    SaveDataCallBack saveCallback;

    public final void setSynchronizeDataListener(SynchronizeDataListener listener) {
        this.listener = listener;
    }

    public final void setSaveDataCallBack(SaveDataCallBack callBack) {
        this.saveCallback = callBack;
    }

    /**
     * Passes null as the last argument to saveRecords. The upload begins only when the sport
     * manager calls onSaved.
     */
    public final void startSync(final Context context, final String userId, final String terminalId) {
        ensureSportManager();
        sportManager.setSaveDataCallBack(new UploadAfterSaveCallBack(this, context, userId, terminalId));
        sportManager.saveRecords(context, userId, terminalId, null);
    }

    private final String logTag = "WSCLOG_SynchronizeMobileManager";

    final void uploadSportData(final Context context, final String userId, final String terminalId) {
        // A missing user id, terminal id or session token fails at once through the listener, even
        // while another sync is running. The session and user objects must exist for the token
        // lookup.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId) || StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken())) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        // While an upload is in flight, further calls return silently without notifying the
        // listener.
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        LogUtil.log();
        BusinessRequest request = SportRequestFactory.getCreatedTimeStamp(context, userId, terminalId);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new TimeStampRequestEvents(this, userId, terminalId, context));
        request.execute();
    }

    private ArrayList timeStamps;

    final void loadTimeStamps(Context context, String userId, String terminalId) {
        // Rows for this user and terminal, with the newest end timestamp first.
        timeStamps = HealthTimeStampDao.getInstance().query("lkl_sport_timestamp", new String[]{"userId", "terminalId"}, new String[]{userId, terminalId}, "endTimeStamp DESC");
        ensureSportManager();
        // Set before startSync so the sport manager's empty or failed outcome reaches
        // SportDataListener.
        sportManager.setDataLister(new SportDataListener(this));
        sportManager.startSync(context, userId, terminalId);
        LogUtil.log();
    }

    /**
     * Only builds the object; the caller decides whether to save it.
     */
    static HealthTimeStamp createTimeStamp(String userId, String terminalId, String firstTimeStamp, String lastTimeStamp) {
        HealthTimeStamp timeStamp = new HealthTimeStamp();
        timeStamp.setUserId(userId);
        timeStamp.setTerminalId(terminalId);
        timeStamp.setStartTimeStamp(firstTimeStamp);
        timeStamp.setEndTimeStamp(lastTimeStamp);
        return timeStamp;
    }

    private void ensureSportManager() {
       if(sportManager == null) {
            sportManager = SynchronizeSportManager.getInstance();
        }
    }

    /**
     * Links the save step to the upload step for the ids captured in startSync.
     */
    private static final class UploadAfterSaveCallBack implements SynchronizeSportManager.SaveDataCallBack {
        final SynchronizeMobileManager manager;
        final Context context;
        final String userId;
        final String terminalId;

        UploadAfterSaveCallBack(SynchronizeMobileManager manager, Context context, String userId, String terminalId) {
            this.manager = manager;
            this.context = context;
            this.userId = userId;
            this.terminalId = terminalId;
        }

        @Override
        public final void onSaved() {
            // saveCallback fires first, even when uploadSportData then rejects the ids or skips
            // because a sync is already running.
            if (manager.saveCallback != null) {
                manager.saveCallback.onDataSaved();
            }
            manager.uploadSportData(context, userId, terminalId);
        }
    }

    private static final class TimeStampRequestEvents extends IHttpRequestEvents {
        final SynchronizeMobileManager manager;
        final String userId;
        final String terminalId;
        final Context context;

        TimeStampRequestEvents(SynchronizeMobileManager manager, String userId, String terminalId, Context context) {
            super();
            this.manager = manager;
            this.userId = userId;
            this.terminalId = terminalId;
            this.context = context;
        }

        @Override
        public final void onSuccess(HttpRequest request) {
            super.onSuccess(request);
            // Expects the response data to be a JSONObject. Without a "Sports" object, all three
            // strings stay empty.
            JSONObject jsonObject = (JSONObject) request.getResponse().getData();
            JSONObject timeStampObj = jsonObject.optJSONObject("Sports");
            LklPreferences preferences = LklPreferences.getInstance();
            String lastTime = "";
            String firstTimeStamp = "";
            String lastTimeStamp = "";
            if (timeStampObj != null) {
                lastTime = preferences.getString(String.format("%s_%s_Sport_TimeStamp", userId, terminalId));
                firstTimeStamp = timeStampObj.optString("FirstTimeStamp");
                lastTimeStamp = timeStampObj.optString("LastTimeStamp");
            }

            // Turns any empty server value into "" so the comparison below works on plain strings.
            if (StringUtil.isEmpty(lastTimeStamp)) {
                lastTimeStamp = "";
            }

            // Stored A with server last B: the values differ, A replaces the server's first value,
            // a row (A, B) is upserted and B is stored. Stored A with an empty server last:
            // nothing is upserted or stored. Stored B with server last B: no row is written and B
            // is stored again.
            if (!lastTime.equals(lastTimeStamp)) {
                if (!StringUtil.isEmpty(lastTime)) {
                    firstTimeStamp = lastTime;
                }
                if (StringUtil.isNotEmpty(lastTimeStamp)) {
                    HealthTimeStamp timeStamp = SynchronizeMobileManager.createTimeStamp(userId, terminalId, firstTimeStamp, lastTimeStamp);
                    HealthTimeStampDao.getInstance().upsert("lkl_sport_timestamp", timeStamp);
                }
            }
            if (StringUtil.isNotEmpty(lastTimeStamp)) {
                preferences.setString(String.format("%s_%s_Sport_TimeStamp", userId, terminalId), lastTimeStamp);
            }
            LogUtil.log();
            // Runs after every successful response, whether or not anything was written.
            manager.loadTimeStamps(context, userId, terminalId);
        }

        @Override
        public final void onFailure(HttpRequest request, BaseException exception) {
            // Ends the cycle: clearing isSyncing lets a later upload start, and the failure is
            // reported.
            super.onFailure(request, exception);
            LogUtil.log();
            manager.isSyncing = false;
            if (manager.listener != null) {
                manager.listener.onFailure();
            }
        }
    }

    /**
     * Maps the sport manager's final outcomes onto this manager. Empty counts as success and
     * failed as failure, and both clear isSyncing.
     */
    private static final class SportDataListener implements SynchronizeSportManager.SynchronizeSportDataLister {
        final SynchronizeMobileManager manager;

        SportDataListener(SynchronizeMobileManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onEmpty() {
            LogUtil.log();
            manager.isSyncing = false;
            if (manager.listener != null) {
                manager.listener.onSuccess();
            }
        }

        @Override
        public final void onFailed() {
            LogUtil.log();
            manager.isSyncing = false;
            if (manager.listener != null) {
                manager.listener.onFailure();
            }
        }
    }

    /**
     * The JVM builds INSTANCE the first time getInstance reads this holder.
     */
    static class InstanceHolder {
        public static final SynchronizeMobileManager INSTANCE = new SynchronizeMobileManager();
    }

    /**
     * 数据保存到手机后的回调
     */
    public interface SaveDataCallBack {
        /**
         * Called after the sport manager reports its save and before the upload starts.
         */
        void onDataSaved();
    }

    /**
     * Final result of a sync cycle. onFailure also covers rejected ids, a missing token and failed
     * timestamp requests.
     */
    public interface SynchronizeDataListener {
        /**
         * 同步成功时的回调
         */
        void onSuccess();

        void onFailure();
    }
}
