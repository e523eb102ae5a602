/*
 * Reports the outcome of writing a card profile to the Cordova caller as a JSON status. Success
 * becomes 1 and failure of the write becomes 0, while a device failure returns the exception
 * message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class WriteCardProfileHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    WriteCardProfileHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendStatus(Device device, Boolean status) {
        super.onSuccess(device, status);
        try {
            JSONObject json = new JSONObject();
            // For example, a result of true is sent as {"status":1}. If JSON building throws, its
            // message is returned as an error instead.
            json.put("status", status ? 1 : 0);
            callback.success(json);
        } catch (Exception e) {
            callback.error(e.getMessage());
        }
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendStatus(device, (Boolean) result);
    }
}
