/*
 * Reports the end of a Bluetooth device search on a caller-chosen looper. A message with what 1
 * tells the manager's search listener that discovery is complete. The work runs under the
 * manager's ioLock, so the listener and flag checks don't interleave with other code holding that
 * lock.
 */
package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DiscoveryHandler extends Handler {
    final BluetoothCommManager2 manager;

    @SuppressLint("HandlerLeak")
    public DiscoveryHandler(BluetoothCommManager2 manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (manager.ioLock) {
            if (msg.what == 1) {
                if (!(manager.deviceSearchListener == null)) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "complete search because stopDiscovery or timeout");
                    // The opening flag is set after the callback, so later what-1 messages skip
                    // discoverComplete while it stays true.
                    if (!manager.opening) {
                        manager.deviceSearchListener.discoverComplete();
                        manager.opening = true;
                    }
                }
            }
        }
    }
}
