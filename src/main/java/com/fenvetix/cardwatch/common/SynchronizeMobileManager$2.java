package com.fenvetix.cardwatch.common;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.HealthTimeStamp;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.HealthTimeStampDao;

import org.json.JSONObject;

class SynchronizeMobileManager$2 extends IHttpRequestEvents {
    final SynchronizeMobileManager manager;
    final String userId;
    final String terminalId;
    final Context context;

    SynchronizeMobileManager$2(com.fenvetix.cardwatch.common.SynchronizeMobileManager synchronizemobilemanager, String userId, String terminalId, Context context) {
        super();
        this.manager = synchronizemobilemanager;
        this.userId = userId;
        this.terminalId = terminalId;
        this.context = context;
    }

    @Override
    public final void onSuccess(HttpRequest request) {
        super.onSuccess(request);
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

        if (StringUtil.isEmpty(lastTimeStamp)) {
            lastTimeStamp = "";
        }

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
        manager.loadTimeStamps(context, userId, terminalId);
    }

    @Override
    public final void onFailure(HttpRequest request, BaseException exception) {
        super.onFailure(request, exception);
        LogUtil.log();
        manager.isSyncing = false;
        if (manager.listener != null) {
            manager.listener.onFailure();
        }
    }
}
