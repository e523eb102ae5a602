/*
 * Returns the device's Boolean result to the Cordova caller as the text "true" or "false", and a
 * failure as the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class FlushBalanceHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    FlushBalanceHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendBooleanString(Device device, Boolean value) {
        super.onSuccess(device, value);
        // The value is sent as a string rather than a JSON boolean, so JavaScript receives "true"
        // and not true.
        callback.success(value.toString());
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendBooleanString(device, (Boolean) result);
    }
}
