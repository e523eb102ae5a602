package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;
import com.fenvetix.platform.device.DeviceManger;

/**
 * Receives the APDU outcome of the sync's ATS refresh. Success sets atsUpdated and queues the
 * write of the uid with SyncWriteDefaultHandler; failure only calls onRequestStarted and leaves
 * the flag unchanged. Started, progress and finished do nothing.
 */
class SyncUpdateAtsHandler implements APDUExecutorHandler {
    final SyncFetchApduHandler parent;

    SyncUpdateAtsHandler(SyncFetchApduHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onStarted(APDUExecutor executor) {

    }

    @Override
    public void onProgress(APDUExecutor executor, int numbers) {

    }

    @Override
    public void onFinished(APDUExecutor executor) {

    }

    @Override
    public void onFailed(APDUExecutor executor, Exception e) {
        // ATS update failed
        parent.parent.parent.parent.controller.getCardListCallBack().onRequestStarted();
    }

    @Override
    public void onSuccess(APDUExecutor executor) {
        // The flag must be true before the write completes, because SyncWriteDefaultHandler
        // restarts the sync and SyncCheckAtsHandler reads the flag to skip a second refresh.
        parent.parent.parent.parent.controller.atsUpdated = true;

        // ATS updated successfully
        DeviceManger.getInstance().queueStringE(parent.parent.parent.parent.controller.uid,
                new SyncWriteDefaultHandler(this));
    }
}
