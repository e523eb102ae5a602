/*
 * Continues the sync's ATS refresh: runs the string returned by queueOpHH as APDU data against the
 * controller's uid rather than a card id, then hands the outcome to SyncUpdateAtsHandler.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SyncFetchApduHandler extends ExecutingHandler {
    final SyncCancelDefaultHandler parent;

    SyncFetchApduHandler(SyncCancelDefaultHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // Execute the returned APDU data to update ATS
        DeviceManger.getInstance().executeApdu(parent.parent.parent.controller.uid, paramValue,
                new SyncUpdateAtsHandler(this));
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Failure passes status 1 and leaves atsUpdated false, so the next sync pass may try the
        // refresh again.
        parent.parent.parent.controller.getCardListCallBack().showStatus(1);
    }
}
