/*
 * Receives the result of the device profile write queued by sendProfile. Beyond the base class
 * handling it does nothing, so neither outcome reaches the card list callback.
 */
package com.fenvetix.cardwatch.activity.cardpackage.common;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class ProfileWriteHandler extends ExecutingHandler {
    final NewCardViewController controller;

    ProfileWriteHandler(NewCardViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(Device device, Object paramValue) {
        onSuccess(device, (Boolean) paramValue);
    }

    private void onSuccess(Device device, Boolean paramValue) {
        super.onSuccess(device, paramValue);
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
    }
}
