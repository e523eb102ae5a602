package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.device.APDU;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.openmobile.LKLChannel;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends APDUs in order on the device queue, over the open channel named by the handle or, for a
 * handle with no channel (noChannelTransmit), straight to the watch in one power-on session.
 * Each answer is {"sw", "response"}; the page gets the array when it sent an array, else the
 * single object. Unless continueOnFailed, the first answer whose status word is not success ends
 * the run.
 */
class CardWatchPlugin$TransmitTask implements Runnable {
    final CardWatchPlugin plugin;
    final boolean isArray;
    final boolean continueOnFailed;
    final String handle;
    final JSONArray apdus;
    final CallbackContext callbackContext;

    CardWatchPlugin$TransmitTask(CardWatchPlugin plugin, boolean isArray, boolean continueOnFailed,
                                 String handle, JSONArray apdus, CallbackContext callbackContext, byte unused) {
        this.plugin = plugin;
        this.isArray = isArray;
        this.continueOnFailed = continueOnFailed;
        this.handle = handle;
        this.apdus = apdus;
        this.callbackContext = callbackContext;
    }

    @Override
    public void run() {
        LKLChannel channel = (LKLChannel) plugin.channels.get(handle);
        JSONArray results = new JSONArray();
        try {
            for (int i = 0; i < apdus.length(); i++) {
                byte[] command = StringUtil.hexToBytes(apdus.optString(i));
                byte[] response = channel != null ? channel.transmit(command)
                        : DeviceManger.getInstance().transceive(command, i == 0 ? 0 : 1);
                APDU apdu = new APDU(response);
                JSONObject json = new JSONObject();
                json.put("sw", StringUtil.bytesToHex(apdu.getStatusWord()));
                json.put("response", apdu.toString());
                results.put(json);
                if (!apdu.isSuccess() && !continueOnFailed) {
                    break;
                }
            }
            if (isArray) {
                callbackContext.success(results);
            } else {
                callbackContext.success(results.optJSONObject(0));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            callbackContext.error("传输指令失败");
            plugin.postMessage("" + DeviceManger.getInstance().isConnected() + "-" + "Error:" + e1.toString() + "传输指令错误");
        } finally {
            if (channel == null && apdus.length() > 0) {
                DeviceManger.getInstance().transceive(null, 2);
            }
        }
    }
}
