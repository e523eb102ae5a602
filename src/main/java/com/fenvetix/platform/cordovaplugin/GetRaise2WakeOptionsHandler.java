/*
 * Converts the Raise2WakeOption returned by the device layer into a JSON object and sends it to a
 * Cordova callback. onSuccess casts the entity, lets the base ExecutingHandler see it, then sends
 * the object built by raise2WakeOptionToJson. onFailure notifies the base and sends the exception
 * message through error.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.Raise2WakeOption;

import org.json.JSONObject;

class GetRaise2WakeOptionsHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    GetRaise2WakeOptionsHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;

    }

    private void handleRaise2WakeOption(Device mDevice,Raise2WakeOption result) {
        super.onSuccess(mDevice,result);
        this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, GetRaise2WakeOptionsHandler.raise2WakeOptionToJson(result)));
    }

    /**
     * Stores getFirst, getSecond and getThird under start, end and time, each turned into a string
     * by appending an empty string, so a getFirst of 7 is sent as "7". A null option yields an
     * empty object {}. If a put throws, the keys already added stay and that partly filled object
     * is still returned.
     */
    private static JSONObject raise2WakeOptionToJson(Raise2WakeOption raise2WakeOption) {
        JSONObject jsonObject = new JSONObject();
        if (raise2WakeOption != null) {
            try {
                jsonObject.put("start", raise2WakeOption.getFirst() + "");
                jsonObject.put("end", raise2WakeOption.getSecond() + "");
                jsonObject.put("time", raise2WakeOption.getThird() + "");
            } catch (Exception exception) {
                exception.getMessage();
                LogUtil.log();
            }
        }
        return jsonObject;
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        this.handleRaise2WakeOption(result, (Raise2WakeOption) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }
}
