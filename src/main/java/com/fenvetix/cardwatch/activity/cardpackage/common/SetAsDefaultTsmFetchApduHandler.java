/*
 * Runs the string returned by queueOpHH as APDU data for the card, reached through three parent
 * links, and hands the outcome to SetAsDefaultTsmUpdateAtsHandler.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SetAsDefaultTsmFetchApduHandler extends ExecutingHandler {
    final SetAsDefaultTsmEvents parent;

    SetAsDefaultTsmFetchApduHandler(SetAsDefaultTsmEvents parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // As in SetAsDefaultFetchApduHandler, the target drops the last two characters of the card
        // id, for example "ABCDEF01" becomes "ABCDEF".
        DeviceManger.getInstance().executeApdu(parent.parent.parent.card.getId().substring(0, parent.parent.parent.card.getId().length() - 2), paramValue,
                new SetAsDefaultTsmUpdateAtsHandler(this));
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // Failure ends the flow with status 1.
        parent.parent.parent.controller.getCardListCallBack().showStatus(1);
    }
}
