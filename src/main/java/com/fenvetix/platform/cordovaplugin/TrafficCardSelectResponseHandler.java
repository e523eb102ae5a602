/*
 * Takes the string the device layer returns and runs it as an APDU against the aid given at
 * construction. When that run succeeds, TrafficCardSelectResponseApduHandler restarts
 * CardWatchPlugin.watchCard. A failure at either stage is reported to the same CallbackContext as
 * an error.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class TrafficCardSelectResponseHandler extends ExecutingHandler {
    final String aid;
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    TrafficCardSelectResponseHandler(CardWatchPlugin plugin, String aid, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.aid = aid;
        this.callbackContext = callbackContext;

    }

    private void watchCard(Device mDevice,String data) {
        super.onSuccess(mDevice,data);
        String apdu = data;
        // The new handler keeps a reference to this instance so it can read plugin, aid and
        // callbackContext after executeApdu finishes.
        DeviceManger.getInstance().executeApdu(this.aid, apdu, new TrafficCardSelectResponseApduHandler(this));
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        watchCard(result,(String) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }
}
