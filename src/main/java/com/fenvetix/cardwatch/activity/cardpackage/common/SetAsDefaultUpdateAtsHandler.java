/*
 * Records the APDU outcome from SetAsDefaultFetchApduHandler in the controller's atsUpdated flag.
 * On success it queues the write with SetAsDefaultWriteHandler using the card's real id, not the
 * shortened id the APDU used. Started, progress and finished do nothing.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.APDUExecutor;
import com.fenvetix.platform.device.APDUExecutorHandler;
import com.fenvetix.platform.device.DeviceManger;

class SetAsDefaultUpdateAtsHandler implements APDUExecutorHandler {
    final SetAsDefaultFetchApduHandler parent;

    SetAsDefaultUpdateAtsHandler(SetAsDefaultFetchApduHandler parent) {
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
        parent.parent.controller.atsUpdated = false;
        // On failure the flag becomes false and status 1 is passed, which ends the flow.
        parent.parent.controller.getCardListCallBack().showStatus(1);

        // Log ATS update failure
        new StringBuilder("设置ATS失败").append(e.getMessage());
        LogUtil.log();
    }

    @Override
    public void onSuccess(APDUExecutor executor) {
        // True before the write, so a following syncDefaultCard(false) pass does not refresh this
        // card again.
        parent.parent.controller.atsUpdated = true;

        // ATS updated successfully

        DeviceManger.getInstance().queueStringE(parent.parent.card.getRealId(),
                new SetAsDefaultWriteHandler(this));
    }
}
