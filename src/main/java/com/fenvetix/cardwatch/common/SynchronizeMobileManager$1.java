package com.fenvetix.cardwatch.common;

import android.content.Context;

class SynchronizeMobileManager$1 implements SynchronizeSportManager.SaveDataCallBack {
    final SynchronizeMobileManager manager;
    final Context context;
    final String userId;
    final String terminalId;

    SynchronizeMobileManager$1(com.fenvetix.cardwatch.common.SynchronizeMobileManager synchronizemobilemanager, Context context, String userId, String terminalId) {
        this.manager = synchronizemobilemanager;
        this.context = context;
        this.userId = userId;
        this.terminalId = terminalId;
    }

    @Override
    public final void onSaved() {
        if (manager.saveCallback != null) {
            manager.saveCallback.onDataSaved();
        }
        manager.uploadSportData(context, userId, terminalId);
    }
}
