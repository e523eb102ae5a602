/*
 * Answers a request to cancel the default card. The device's Boolean outcome becomes a JSON object
 * whose status is 1 for true and 0 for false. A failure returns the exception message instead.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class CancelDefaultCardHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;
    final String defaultAid;

    CancelDefaultCardHandler(CardWatchPlugin plugin, CallbackContext callback, String defaultAid) {
        this.plugin = plugin;
        this.callback = callback;
        this.defaultAid = defaultAid;
    }

    private void sendCancelStatus(Device device, Boolean status) {
        super.onSuccess(device, status);
        try {
            JSONObject json = new JSONObject();
            // For example, a result of true is sent as {"status":1} and false as {"status":0}; if
            // JSON building throws, the caller gets that error message.
            json.put("status", status ? 1 : 0);
            callback.success(json);
        } catch (Exception e) {
            callback.error(e.getMessage());
        }
        // Builds a text naming the aid and the outcome, for example "cancel default card aid <aid>
        // success", ending in "fail" when the status is false.
        StringBuilder sb = new StringBuilder().append("cancel default card aid ").append(defaultAid).append(" ");
        String result = status ? "success" : "fail";
        sb.append(result);
        LogUtil.log();
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendCancelStatus(device, (Boolean) result);
    }
}
