/*
 * Completes a Cordova call once the device layer finishes the command this handler is attached to.
 * Success notifies the base ExecutingHandler and then calls success with no payload. Failure
 * notifies the base and forwards the exception message through error.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class SetBtSpeedHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    SetBtSpeedHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }

    private void handleBooleanResult(Device mDevice, Boolean resultFlag) {
        super.onSuccess(mDevice, resultFlag);
        // Only completion is signalled here, so the script cannot distinguish a true result from a
        // false one.
        this.callbackContext.success();
    }

    @Override
    public final void onSuccess(Device entity, Object result) {
        handleBooleanResult(entity,(Boolean) result);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }
}
