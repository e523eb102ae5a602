/*
 * Ends a Cordova call after the device layer completes its command. A success of either Boolean
 * value notifies the base ExecutingHandler and then calls success with no payload. A failure
 * notifies the base and passes the exception message to error.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SetRemindSwitchHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    SetRemindSwitchHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;

    }

    private void handleBooleanResult(Device mDevice,Boolean result) {
        super.onSuccess(mDevice,result);
        // The Boolean is not forwarded, so a false outcome still reaches the script as success
        // without a value.
        this.callbackContext.success();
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
