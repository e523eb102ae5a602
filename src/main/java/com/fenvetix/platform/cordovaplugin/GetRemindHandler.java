/*
 * Returns reminder switch states as a string of digits, one digit per byte read from the device. A
 * null array or a device failure is reported as an error.
 */
package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class GetRemindHandler extends ExecutingHandler {
    final CardWatchPlugin plugin;
    final CallbackContext callback;

    GetRemindHandler(CardWatchPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    private void sendSwitchState(Device device, byte[] switchs) {
        super.onSuccess(device, switchs);
        if (switchs != null) {
            StringBuilder result = new StringBuilder();
            // Bytes equal to 1 or 0 append that digit and any other value is skipped. So {1,0,2,1}
            // gives "101", and an empty array gives "".
            for (int i = 0; i < switchs.length; i++) {
                if (switchs[i] == 1) {
                    result.append("1");
                } else if (switchs[i] == 0) {
                    result.append("0");
                }
            }
            callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toString()));
        } else {
            // A null array means no states were read, and it is answered with a fixed error text.
            callback.error("获取开关状态失败");
        }
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);
        callback.error(e.getMessage());
    }

    @Override
    public final void onSuccess(Device device, Object result) {
        sendSwitchState(device, (byte[]) result);
    }
}
