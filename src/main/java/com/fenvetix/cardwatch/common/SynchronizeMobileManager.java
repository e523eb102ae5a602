package com.fenvetix.cardwatch.common;

import android.content.Context;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HealthTimeStampDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.health.SportRequestFactory;

import java.util.ArrayList;

public class SynchronizeMobileManager {

    SynchronizeMobileManager() {
    }

    private final String timeStampKeyFormat = "%s_%s_Sport_TimeStamp";
    boolean isSyncing = false;

    public static SynchronizeMobileManager getInstance() {
        return SynchronizeMobileManager$InstanceHolder.INSTANCE;
    }

    private SynchronizeSportManager sportManager;
    SynchronizeMobileManager$SynchronizeDataListener listener;
    SynchronizeMobileManager$SaveDataCallBack saveCallback;

    public final void setSynchronizeDataListener(SynchronizeMobileManager$SynchronizeDataListener listener) {
        this.listener = listener;
    }

    public final void setSaveDataCallBack(SynchronizeMobileManager$SaveDataCallBack callBack) {
        this.saveCallback = callBack;
    }

    public final void startSync(final Context context, final String userId, final String terminalId) {
        ensureSportManager();
        sportManager.setSaveDataCallBack(new SynchronizeMobileManager$1(this, context, userId, terminalId));
        sportManager.saveRecords(context, userId, terminalId, null);
    }

    private final String logTag = "WSCLOG_SynchronizeMobileManager";

    final void uploadSportData(final Context context, final String userId, final String terminalId) {
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(terminalId) || StringUtil.isEmpty(ApplicationEx.getInstance().getSession().getUser().getToken())) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        LogUtil.log();
        BusinessRequest request = SportRequestFactory.getCreatedTimeStamp(context, userId, terminalId);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new SynchronizeMobileManager$2(this, userId, terminalId, context));
        request.execute();
    }

    private ArrayList timeStamps;

    final void loadTimeStamps(Context context, String userId, String terminalId) {
        timeStamps = HealthTimeStampDao.getInstance().query("lkl_sport_timestamp", new String[]{"userId", "terminalId"}, new String[]{userId, terminalId}, "endTimeStamp DESC");
        ensureSportManager();
        sportManager.setDataLister(new SynchronizeMobileManager$3(this));
        sportManager.startSync(context, userId, terminalId);
        LogUtil.log();
    }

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
}
