/*
 * Handles the result of the device call that readCardUid queues with the card's real id. It opens
 * a chain that runs through AtsRefreshReadUidHandler, AtsRefreshUpdateHandler and
 * AtsRefreshWriteDefaultHandler, and each step keeps its predecessor so later steps reach this
 * controller and card through parent fields.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class AtsRefreshCancelDefaultHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final MyCard card;

    AtsRefreshCancelDefaultHandler(NewCardViewController controller, MyCard card) {
        this.controller = controller;
        this.card = card;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (Boolean) paramValue);
    }

    private void onSuccess(Device device, Boolean paramValue) {
        super.onSuccess(device, paramValue);

        // The result must be a non-null Boolean because it is unboxed here; false ends the chain
        // by passing status 1.
        if (paramValue) {
            // Read UID
            DeviceManger.getInstance().queueOpV(new AtsRefreshReadUidHandler(this));
        } else {
            controller.getCardListCallBack().showStatus(1);
        }
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        // A failed call passes status 0, while a false result passes 1.
        controller.getCardListCallBack().showStatus(0);
    }
}
