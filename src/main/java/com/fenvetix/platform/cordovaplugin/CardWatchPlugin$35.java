package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

/**
 * First step of setting a default card: the string result is paired with this aid through
 * queueStringPairFlag with flag false.
 */
class CardWatchPlugin$35 extends ExecutingHandler {
    final String aid;
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    CardWatchPlugin$35(CardWatchPlugin plugin, String str, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.aid = str;
        this.callbackContext = callbackContext;

    }

    private void setDefaultCardAid(Device mDevice,String data) {
        super.onSuccess(mDevice,data);
        try {
            // The JSON object is built and then discarded; its only effect is that put may throw.
            new JSONObject().put("aid", data);
            // The returned string is the first argument and the stored aid is the second;
            // CardWatchPlugin$35$1 reports the outcome.
            DeviceManger.getInstance().queueStringPairFlag(data, this.aid, false, new CardWatchPlugin$35$1(this));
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
