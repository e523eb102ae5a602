/*
 * Passes the Boolean outcome of a device-layer command to a Cordova callback as a plain true or
 * false value. A failure becomes an error carrying the exception message. In both cases the base
 * ExecutingHandler is notified first.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SetDisplayOptionsHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    SetDisplayOptionsHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;

    }

    private void handleBooleanResult(Device mDevice,Boolean result) {
        super.onSuccess(mDevice, result);
        // The Boolean is sent as the result value, unlike the handlers that call success() with no
        // payload, so the script can tell false from true.
        this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,result.booleanValue()));
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        this.handleBooleanResult(result, (Boolean) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }

}
