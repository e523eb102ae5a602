/*
 * Second step of the readCardUid chain: runs the string returned by queueOpV as APDU data against
 * the card's real id, then hands the outcome to AtsRefreshUpdateHandler.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class AtsRefreshReadUidHandler extends ExecutingHandler {
    final AtsRefreshCancelDefaultHandler parent;

    AtsRefreshReadUidHandler(AtsRefreshCancelDefaultHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    /**
     * The card and controller come through parent, the AtsRefreshCancelDefaultHandler that queued
     * this step.
     */
    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // After getting UID, set ATS
        DeviceManger.getInstance().executeApdu(parent.card.getRealId(), paramValue,
                new AtsRefreshUpdateHandler(this));
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Failure here passes status 1, not 0 as in the first step's failure, and ends the chain
        // without touching atsUpdated.
        parent.controller.getCardListCallBack().showStatus(1);

        // Log get UID failure
        new StringBuilder("获取UID失败").append(e.getMessage());
        LogUtil.log();
    }
}
