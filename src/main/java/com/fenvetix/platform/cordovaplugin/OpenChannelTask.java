/*
 * Opens a transport channel to the applet named by a hex aid and registers it in the plugin's
 * channels map. The caller receives the handle, the status word and the select response. The
 * handle is the Cordova callback id, which is also the key that the close tasks use to find the
 * channel.
 */
package com.fenvetix.platform.cordovaplugin;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.device.APDU;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

import org.json.JSONObject;

class OpenChannelTask implements Runnable {
    final CardWatchPlugin plugin;
    final String aid;
    final boolean forceOpen;
    final CallbackContext callback;

    OpenChannelTask(CardWatchPlugin plugin, String aid, boolean forceOpen, CallbackContext callback) {
        this.plugin = plugin;
        this.aid = aid;
        this.forceOpen = forceOpen;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            byte[] aidbyte = StringUtil.hexToBytes(aid);
            boolean force = forceOpen;
            // openChannel receives the inverse of forceOpen, so forceOpen true passes false.
            LKLChannel channel = LKLSimCardManager.getInstance().openChannel(aidbyte, !force);
            APDU apdu = new APDU(channel.getSelectResponse());
            JSONObject json = new JSONObject();
            // The callback id is used as the channel handle.
            json.put("handle", callback.getCallbackId());
            json.put("sw", StringUtil.bytesToHex(apdu.getStatusWord()));
            json.put("response", apdu.toString());
            // The channel is stored before success is sent, so the handle is already registered
            // when JavaScript receives it.
            plugin.channels.put(callback.getCallbackId(), channel);
            callback.success(json);
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("openChannel", String.format("failed aid is %s", aid));
            callback.error("打开传输通道失败");
            plugin.postMessage("" + DeviceManger.getInstance().isConnected() + "-" + "Error:" + e1.toString() + "打开通道错误");
        }
    }
}
