/*
 * Passes a card info result, which is already a JSONObject, unchanged to the Cordova caller. A
 * failure goes to the base handler and returns as the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class GetCardInfoHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    GetCardInfoHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendJson(Device device, JSONObject json) {
        // The base handler is notified first, then the caller.
        super.onSuccess(device, json);
        callback.success(json);
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendJson(device, (JSONObject) result);
    }
}
