/*
 * Runs when the device has no default card and the card id lies within the constant string. It
 * executes the string returned by queueOpHH as APDU data and hands the outcome to
 * SetAsDefaultUpdateAtsHandler.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SetAsDefaultFetchApduHandler extends ExecutingHandler {
    final SetAsDefaultReadCurrentHandler parent;

    SetAsDefaultFetchApduHandler(SetAsDefaultReadCurrentHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);
        // The target is the card id without its last two characters, for example "ABCDEF01"
        // becomes "ABCDEF"; an id shorter than two characters makes substring throw.
        DeviceManger.getInstance().executeApdu(parent.card.getId().substring(0, parent.card.getId().length() - 2), paramValue,
                new SetAsDefaultUpdateAtsHandler(this));
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Failure ends the flow with status 1.
        parent.controller.getCardListCallBack().showStatus(1);
    }
}
