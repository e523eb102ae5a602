package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;
import com.fenvetix.platform.device.DeviceManger;

/**
 * Receives the APDU outcome of switchCard and, on success, queues the write of the card's real id
 * with SwitchCardWriteDefaultHandler. Unlike the other ATS handlers it never changes the
 * controller's atsUpdated flag; started, progress and finished do nothing.
 */
class SwitchCardUpdateAtsHandler implements APDUExecutorHandler {
    final SwitchCardReadUidHandler parent;

    SwitchCardUpdateAtsHandler(SwitchCardReadUidHandler parent) {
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

    /**
     * Failure passes status 0 and ends the switch.
     */
    @Override
    public void onFailed(APDUExecutor executor, Exception e) {
        // ATS update failed

        parent.controller.getCardListCallBack().showStatus(0);
        new StringBuilder("设置ATS失败").append(e.getMessage());
        LogUtil.log();
    }

    @Override
    public void onSuccess(APDUExecutor executor) {
        // After updating ATS, set default card
        DeviceManger.getInstance().queueStringE(parent.card.getRealId(), new SwitchCardWriteDefaultHandler(this));

    }
}
