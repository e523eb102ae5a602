/*
 * Relays an integer reading from the device layer to a Cordova callback, or the failure message as
 * an error. Each of onSuccess and onFailure first hands the event to the base ExecutingHandler and
 * then answers the stored CallbackContext.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class GetLightScreenTimeHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    GetLightScreenTimeHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    private void handleIntegerResult(Device mDevice, Integer result) {
        super.onSuccess(mDevice, result);
        // intValue unboxes the value, which selects PluginResult's int constructor, so the script
        // receives a number such as 15 rather than a string or object.
        this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.intValue()));
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        this.handleIntegerResult(result, (Integer) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }
}
