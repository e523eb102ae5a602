/*
 * Last step of switchCard: once queueFlagAsync returns, it saves the card locally as the traffic
 * default through saveCard and calls requestCardList(1). The returned string is not read.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SwitchCardReadDefaultHandler extends ExecutingHandler {
    final SwitchCardWriteDefaultHandler parent;

    SwitchCardReadDefaultHandler(SwitchCardWriteDefaultHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        super.onSuccess(device, paramValue);

        // Save card as default card in local database
        NewCardViewController.saveCard(parent.parent.parent.card);
        parent.parent.parent.controller.requestCardList(1);
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);

        // Failure passes status 0 and skips the local save and the list request.
        parent.parent.parent.controller.getCardListCallBack().showStatus(0);
    }
}
