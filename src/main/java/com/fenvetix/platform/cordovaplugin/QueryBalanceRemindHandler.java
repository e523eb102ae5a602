package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

/**
 * Sends the boolean itself as the OK payload.
 */
class QueryBalanceRemindHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    QueryBalanceRemindHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendBooleanResult(Device device, Boolean result) {
        super.onSuccess(device, result);
        // A null Boolean throws NullPointerException on unboxing here, after the base handler has
        // run.
        callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.booleanValue()));
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendBooleanResult(device, (Boolean) result);
    }
}
