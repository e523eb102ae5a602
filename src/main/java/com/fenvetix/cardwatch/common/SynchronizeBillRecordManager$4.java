package com.fenvetix.cardwatch.common;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.statistic.StatisticManager;

import java.util.ArrayList;

class SynchronizeBillRecordManager$4 extends IHttpRequestEvents {
    final SynchronizeBillRecordManager manager;
    final Context context;
    final String userId;
    final String tempCardNum;
    final String cardNum;
    final ArrayList tempBillList;

    SynchronizeBillRecordManager$4(com.fenvetix.cardwatch.common.SynchronizeBillRecordManager synchronizebillrecordmanager, Context context, String userId, String tempCardNum, String cardNum, ArrayList tempBillList) {
        super();
        this.manager = synchronizebillrecordmanager;
        this.context = context;
        this.userId = userId;
        this.tempCardNum = tempCardNum;
        this.cardNum = cardNum;
        this.tempBillList = tempBillList;
    }

    @Override
    public final void onSuccess(HttpRequest request) {
        super.onSuccess(request);
        manager.deleteThenUpload(context, userId, tempCardNum, cardNum, tempBillList);
    }

    @Override
    public final void onFailure(HttpRequest httprequest, BaseException baseexception) {
        super.onFailure(httprequest, baseexception);
        manager.isSyncing = false;
        StatisticManager.getInstance();
        StatisticManager.onEvent("Upload_ConsumeRecord_Failed");
    }
}
