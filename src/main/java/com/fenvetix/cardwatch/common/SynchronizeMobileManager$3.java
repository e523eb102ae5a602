package com.fenvetix.cardwatch.common;

import com.fenvetix.library.util.LogUtil;

class SynchronizeMobileManager$3 implements SynchronizeSportManager.SynchronizeSportDataLister {
    final SynchronizeMobileManager manager;

    SynchronizeMobileManager$3(com.fenvetix.cardwatch.common.SynchronizeMobileManager synchronizemobilemanager) {
        manager = synchronizemobilemanager;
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
