/*
 * First step of switchDefaultCard: passes the current default read from the device, together with
 * the target card id and the flag, to queueStringPairFlag, then hands the result to
 * SwitchDefaultCardUpdateHandler.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class SwitchDefaultCardReadHandler extends ExecutingHandler {
    final NewCardViewController controller;
    final MyCard card;
    final boolean autoDefault;

    SwitchDefaultCardReadHandler(NewCardViewController controller, MyCard card) {
        this.controller = controller;
        this.card = card;
        // Always true, matching the true that switchDefaultCard passes to queueFlagAsync.
        this.autoDefault = true;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (String) paramValue);
    }

    private void onSuccess(Device device, String paramValue) {
        // onFailure is not overridden, so a failed read gets only the base class handling and no
        // callback.
        super.onSuccess(device, paramValue);

        DeviceManger.getInstance().queueStringPairFlag(paramValue, card.getId(), autoDefault,
                new SwitchDefaultCardUpdateHandler(this)
        );

    }
}
