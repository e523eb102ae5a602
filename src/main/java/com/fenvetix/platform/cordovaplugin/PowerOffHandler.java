/*
 * Turns the Boolean outcome from the device layer into a JSON object of the form {"result": 1 or
 * 0} for a Cordova callback. onFailure instead forwards the exception message. Both paths inform
 * the base ExecutingHandler before the callback is answered.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class PowerOffHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    PowerOffHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;

    }

    private void handleBooleanResult(Device mDevice,Boolean result) {
        super.onSuccess(mDevice,result);
        // JSONObject.put declares JSONException, so building and sending are wrapped and any such
        // error goes to error instead of success. For example, true gives {"result":1} and false
        // gives {"result":0}.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", result ? 1 : 0);
            this.callbackContext.success(jsonObject);
        } catch (Exception exception) {
            this.callbackContext.error(exception.getMessage());
        }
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
