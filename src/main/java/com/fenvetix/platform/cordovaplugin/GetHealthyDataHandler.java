/*
 * Sends the device's health data to the Cordova caller as the JSON produced by HealthyData.toJson.
 * A device failure returns the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.HealthyData;

import org.json.JSONException;

class GetHealthyDataHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    GetHealthyDataHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendHealthyData(Device device, HealthyData healthyData) {
        super.onSuccess(device, healthyData);
        try {
            callback.success(healthyData.toJson());
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON conversion error is routed through onFailure. The base handler also records
            // the failure, and the caller receives the JSON error message.
            onFailure(e);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendHealthyData(device, (HealthyData) result);
    }
}
