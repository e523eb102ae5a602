/*
 * Returns the default traffic card's aid to the Cordova caller in upper case inside a JSON object.
 * Device failures and JSON errors both reach the caller as an error message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class GetDefaultTrafficCardHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    GetDefaultTrafficCardHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    /**
     * Wraps the traffic card aid in {"aid": ...} after upper-casing it, so "a0b1" becomes "A0B1".
     */
    private void sendUpperAid(Device device, String aid) {
        super.onSuccess(device, aid);
        try {
            JSONObject json = new JSONObject();
            json.put("aid", aid.toUpperCase());
            callback.success(json);
        } catch (Exception e) {
            // A JSON error is returned as the error message in place of a success.
            callback.error(e.getMessage());
        }
        LogUtil.log();
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendUpperAid(device, (String) result);
    }
}
