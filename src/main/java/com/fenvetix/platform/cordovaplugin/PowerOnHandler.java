package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

/**
 * Same as PowerOffHandler: the Boolean becomes {"result": 1|0}, and failures pass the exception
 * message to the script.
 */
class PowerOnHandler extends ExecutingHandler {
    final CallbackContext callbackContext;
    final CardWatchPlugin plugin;

    PowerOnHandler(CardWatchPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;

    }

    /**
     * The Device parameter is named result and the flag result1; the names are swapped compared
     * with the other handlers.
     */
    private void handleBooleanResult(Device result,Boolean result1) {
        super.onSuccess(result, result1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", result1 ? 1 : 0);
            this.callbackContext.success(jsonObject);
        } catch (Exception exception) {
            this.callbackContext.error(exception.getMessage());
        }
    }

    @Override
    public final void onSuccess(Device entity, Object result) {
        this.handleBooleanResult(entity, (Boolean) result);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.callbackContext.error(exception.getMessage());
    }

}
