/*
 * Acknowledges storing health data with bare plugin results. OK is sent on success whatever the
 * Boolean value is, and ERROR is sent on failure.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SetHealthyDataHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    SetHealthyDataHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendOk(Device device, Boolean value) {
        super.onSuccess(device, value);
        callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        // Only the ERROR status is sent, so the exception message does not reach the JavaScript
        // side.
        callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendOk(device, (Boolean) result);
    }
}
