/*
 * Closes the channels held in the plugin's channels map, packaged as a Runnable.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.platform.watch.openmobile.LKLChannel;

import java.util.Collection;

/**
 * 关闭所有通道
 */
class CloseAllChannelsTask implements Runnable {
    final CardWatchPlugin plugin;

    CloseAllChannelsTask(CardWatchPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Null entries and channels that are already closed are skipped, and entries stay in the
        // map after they are closed.
        for (LKLChannel channel : (Collection<LKLChannel>) plugin.channels.values()) {
            if (channel != null && !channel.isClosed()) {
                // A failure on one channel is printed, and the loop goes on with the rest.
                try {
                    channel.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
