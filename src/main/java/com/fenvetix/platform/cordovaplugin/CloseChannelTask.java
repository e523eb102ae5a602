/*
 * Closes one channel, then cleans up the plugin's device state and removes the channel from the
 * channels map under its handle.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.openmobile.LKLChannel;

class CloseChannelTask implements Runnable {
    final CardWatchPlugin plugin;
    final LKLChannel channel;
    final String handle;

    CloseChannelTask(CardWatchPlugin plugin, LKLChannel channel, String handle) {
        this.plugin = plugin;
        this.channel = channel;
        this.handle = handle;
    }

    @Override
    public void run() {
        try {
            // The handle is removed only after close and cleanup both succeed, so if either
            // throws, the entry stays in the map.
            channel.close();
            plugin.cleanupDevice();
            plugin.channels.remove(handle);
            return;
        } catch (Exception e1) {
            // Reports the connection state together with the error, as in "true-Error:<exception>"
            // followed by the fixed text.
            plugin.postMessage("" + DeviceManger.getInstance().isConnected() + "-" + "Error:" + e1.toString() + "关闭通道错误");
            e1.printStackTrace();
        }
    }
}
