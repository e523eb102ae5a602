/*
 * Acknowledges storing sports data. The Boolean result reaches only the base handler, and the
 * caller gets an empty success whether it is true or false. A failure returns the exception
 * message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SetSportsDataHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    SetSportsDataHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendSuccess(Device device, Boolean value) {
        super.onSuccess(device, value);
        callback.success();
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendSuccess(device, (Boolean) result);
    }
}
