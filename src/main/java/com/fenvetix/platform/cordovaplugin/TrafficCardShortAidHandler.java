/*
 * Bridges a string result from the device layer into an APDU run for one aid and, through
 * TrafficCardShortAidApduHandler, back into CardWatchPlugin.watchCard. onSuccess notifies the base
 * ExecutingHandler and then queues the APDU via DeviceManger. onFailure notifies the base and ends
 * the Cordova call with the message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

/**
 * Same flow as TrafficCardSelectResponseHandler: the string result becomes an APDU for this aid, and a failure
 * goes to the callback as an error.
 */
class TrafficCardShortAidHandler extends ExecutingHandler {
    /**
     * The target aid is passed unchanged to executeApdu and, after success, to the next watchCard
     * call.
     */
    final String aid;
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    TrafficCardShortAidHandler(CardWatchPlugin plugin, String aid, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.aid = aid;
        this.callbackContext = callbackContext;

    }

    private void watchCard(Device mDevice,String data) {
        super.onSuccess(mDevice,data);
        String apdu = data;
        // Nothing is sent to the callback at this point. The outcome arrives only through the APDU
        // handler, either as an error or as a new watchCard cycle.
        DeviceManger.getInstance().executeApdu(this.aid, apdu, new TrafficCardShortAidApduHandler(this));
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
