/*
 * Switches the default card in two steps. This handler receives a serial string from a first
 * device call. It then queues a second request that pairs that string with the aid.
 * DefaultCardSwitchResultHandler receives the outcome and replies on this handler's callback.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

class DefaultCardSwitchHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final String aid;
    final CallbackContext callback;

    DefaultCardSwitchHandler(CardWatchPlugin plugin, String aid, CallbackContext callback) {
        this.plugin = plugin;
        this.aid = aid;
        this.callback = callback;
    }

    private void connectDevice(Device device, String sn) {
        super.onSuccess(device, sn);
        // Passing this handler as the parent gives the result handler the same callback. No reply
        // is sent at this step.
        DeviceManger.getInstance().queueStringPairFlag(sn, aid, true, new DefaultCardSwitchResultHandler(this));
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        connectDevice(device, (String) result);
    }
}
