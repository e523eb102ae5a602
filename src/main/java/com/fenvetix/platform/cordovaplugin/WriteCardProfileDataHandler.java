/*
 * Completes a device-layer command for a Cordova call by answering success with the params object
 * given at construction, whatever the device layer reports. The base ExecutingHandler is notified
 * first on both success and failure. The Boolean result itself is never sent.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class WriteCardProfileDataHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    /**
     * The JSON object echoed back to the script as the success payload for every outcome.
     */
    final JSONObject params;
    final CardWatchPlugin plugin;

    WriteCardProfileDataHandler(CardWatchPlugin plugin, CallbackContext callbackContext, JSONObject jsonObject) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
        this.params = jsonObject;

    }

    private void handleBooleanResult(Device mDevice,Boolean result) {
        super.onSuccess(mDevice,result);
        // A false result is answered exactly like true, so the script only gets params back.
        this.callbackContext.success(this.params);
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        this.handleBooleanResult(result, (Boolean) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        // A device failure is hidden from the script, matching the HTTP fallback in
        // UpTokenRequestEvents.
        this.callbackContext.success(this.params);
    }
}
