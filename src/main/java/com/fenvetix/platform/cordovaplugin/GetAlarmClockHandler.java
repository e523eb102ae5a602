/*
 * Sends the device's alarm clock records to the Cordova caller as the JSON array built by
 * AlarmClockRecord.toJsonArray. A device failure returns the exception message.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.entity.AlarmClockRecord;

import java.util.List;

import org.json.JSONException;

class GetAlarmClockHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    GetAlarmClockHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendAlarmClocks(Device device, List<AlarmClockRecord> records) {
        super.onSuccess(device, records);
        try {
            callback.success(AlarmClockRecord.toJsonArray(records));
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            // If the records cannot be converted to JSON, the exception is routed through
            // onFailure. The base handler then also sees a failure, and the caller gets the JSON
            // error message.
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
        sendAlarmClocks(device, (List) result);
    }
}
