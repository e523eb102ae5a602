/*
 * Finishes the two-step exchange begun by TrafficCardSwitchHandler, using that handler's plugin,
 * aid and callbackContext. A true outcome becomes {"status":1} and a false one {"status":0},
 * delivered through CardWatchPlugin.sendJsonResult. A failure goes straight to the callback's
 * error.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import org.json.JSONObject;

class TrafficCardSwitchResultHandler extends ExecutingHandler {
    /**
     * The owning first-stage handler. Its fields are read when the result arrives, not copied at
     * construction.
     */
    final TrafficCardSwitchHandler outer;

    TrafficCardSwitchResultHandler(TrafficCardSwitchHandler outer) {
        this.outer = outer;
    }

    private void handleBooleanResult(Device mDevice, Boolean result) {
        super.onSuccess(mDevice,result);
        // If building or sending the JSON throws, the call is answered through error instead. The
        // logging after the try block runs either way.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", result ? 1 : 0);
            CardWatchPlugin.sendJsonResult(this.outer.plugin, jsonObject, this.outer.callbackContext);
        } catch (Exception exception) {
            this.outer.callbackContext.error(exception.getMessage());
        }
        new StringBuilder("set default card aid ").append(this.outer.aid).append(" ").append(result ? "success" : "fail");
        LogUtil.log();
    }

    @Override
    public final void onSuccess(Device result, Object entity) {
        this.handleBooleanResult(result, (Boolean) entity);
    }

    @Override
    public final void onFailure(Exception exception) {
        super.onFailure(exception);
        this.outer.callbackContext.error(exception.getMessage());
    }


}
