/*
 * Returns the SittingRemindOption read from the device layer to a Cordova callback as a JSON
 * object, or reports the failure message through error. onSuccess casts the entity, passes it to
 * the base ExecutingHandler and then sends remindOptionToJson's result. onFailure likewise informs
 * the base before answering.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.SittingRemindOption;

import org.json.JSONObject;

class GetSittingRemindOptionsHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    GetSittingRemindOptionsHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;

    }

    private void handleRemindOption(Device mDevice,SittingRemindOption result) {
        super.onSuccess(mDevice,result);
        this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, GetSittingRemindOptionsHandler.remindOptionToJson(result)));
    }

    /**
     * Maps the six getters, in order, to the keys start, end, interval, dstart, dend and flag.
     * Each value becomes a string by appending an empty string, so a getThird of 60 is sent as
     * "60". A null option produces {}. An exception from put stops the filling, but the object
     * built so far is still returned and sent.
     */
    private static JSONObject remindOptionToJson(SittingRemindOption remindOption) {
        JSONObject jsonObject = new JSONObject();
        if (remindOption != null) {
            try {
                jsonObject.put("start", remindOption.getFirst() + "");
                jsonObject.put("end", remindOption.getSecond() + "");
                jsonObject.put("interval", remindOption.getThird() + "");
                jsonObject.put("dstart", remindOption.getFourth() + "");
                jsonObject.put("dend", remindOption.getFifth() + "");
                jsonObject.put("flag", remindOption.getSixth() + "");
            } catch (Exception exception) {
                exception.getMessage();
                LogUtil.log();
            }
        }
        return jsonObject;
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        this.handleRemindOption(result, (SittingRemindOption) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }
}
