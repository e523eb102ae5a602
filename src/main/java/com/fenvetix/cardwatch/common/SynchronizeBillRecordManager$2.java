package com.fenvetix.cardwatch.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.statistic.StatisticManager;

class SynchronizeBillRecordManager$2 extends Handler {
    final SynchronizeBillRecordManager manager;

    SynchronizeBillRecordManager$2(com.fenvetix.cardwatch.common.SynchronizeBillRecordManager synchronizebillrecordmanager, Looper looper) {
        super(looper);
        manager = synchronizebillrecordmanager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 51:
                Context context = (Context) msg.obj;
                String tempCardNum = msg.getData().getString("");
                String userId = msg.getData().getString("userId");
                String cardNum = msg.getData().getString("terminalId");
                manager.startSync(context, userId, tempCardNum, cardNum);
                break;
            case 52:
                LogUtil.log();
                StatisticManager.getInstance();
                StatisticManager.onEvent("Upload_ConsumeRecord_Success");
                manager.clearRecords();
                manager.isSyncing = false;
                break;
        }
    }
}
