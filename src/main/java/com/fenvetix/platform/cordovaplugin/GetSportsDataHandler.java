/*
 * Sends the device's sports data to the Cordova caller as the JSON produced by SportsData.toJson.
 * A device failure returns the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.SportsData;

import org.json.JSONException;

class GetSportsDataHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    GetSportsDataHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendSportsData(Device device, SportsData sportsData) {
        super.onSuccess(device, sportsData);
        try {
            callback.success(sportsData.toJson());
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            // When toJson throws, the exception is handed to onFailure. The caller receives its
            // message as an error after the base handler has already been told of success.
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
        sendSportsData(device, (SportsData) result);
    }
}
