/*
 * Returns the outcome of a device operation to the Cordova caller. A successful result, expected
 * to be a JSONArray, goes to the base handler first and is then sent as an OK plugin result
 * carrying that array. A failure goes to the base handler and comes back as the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONArray;

class BasicTransmitHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    BasicTransmitHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendArray(Device device, JSONArray resultArray) {
        // The base handler sees the result before the JavaScript side is answered.
        super.onSuccess(device, resultArray);
        callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultArray));
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendArray(device, (JSONArray) result);
    }
}
