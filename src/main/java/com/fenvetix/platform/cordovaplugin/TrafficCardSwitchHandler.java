/*
 * First stage of a two-step exchange. The string from the device layer and the aid captured at
 * construction go to DeviceManger.queueStringPairFlag with a false flag.
 * TrafficCardSwitchResultHandler keeps a reference to this object and later reports the outcome. A
 * failure in this stage, or while queueing, ends the Cordova call with the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class TrafficCardSwitchHandler extends ExecutingHandler {
    /**
     * TrafficCardSwitchResultHandler reads aid, callbackContext and plugin through its outer
     * field, so these fields are what the second stage answers with.
     */
    final String aid;
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    TrafficCardSwitchHandler(CardWatchPlugin plugin, String aid, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.aid = aid;
        this.callbackContext = callbackContext;

    }

    private void setDefaultCardAid(Device mDevice,String data) {
        super.onSuccess(mDevice,data);
        // Any exception thrown while preparing or queueing the second step is caught and sent to
        // error, so the script still gets an answer when queueing fails.
        try {
            new JSONObject().put("aid", data);
            // The returned string is the first argument and the stored aid is the second;
            // TrafficCardSwitchResultHandler reports the outcome.
            DeviceManger.getInstance().queueStringPairFlag(data, this.aid, false, new TrafficCardSwitchResultHandler(this));
        } catch (Exception exception) {
            this.callbackContext.error(exception.getMessage());
        }
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        setDefaultCardAid(result, (String) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());

    }
}
