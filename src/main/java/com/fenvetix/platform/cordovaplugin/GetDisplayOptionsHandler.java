/*
 * Answers a Cordova call with the display options that the device layer reports as a string, or
 * with the failure message. Both onSuccess and onFailure pass the event to the base
 * ExecutingHandler first, then settle the single CallbackContext given at construction.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class GetDisplayOptionsHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    GetDisplayOptionsHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;

    }

    /**
     * The string goes back unchanged as an OK result, so the script receives a plain string, not
     * JSON.
     */
    private void handleStringResult(Device mDevice,String result) {
        super.onSuccess(mDevice, result);
        this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        this.handleStringResult(result, (String) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }

}
