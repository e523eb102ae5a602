/*
 * Timer task that, when it fires, posts event code 14 to connectHandler unconditionally while
 * holding both recvMonitor and openLock.
 */
package com.landicorp.bluetooth.comm;

import android.os.Message;

import java.util.TimerTask;

class WaitDataTimeoutTask extends TimerTask {
    final BluetoothCommManager manager;

    WaitDataTimeoutTask(BluetoothCommManager manager) {
        super();
        this.manager = manager;
    }

    public void run() {
        // The monitor is taken before openLock; other code taking both should use the same order
        // to avoid deadlock.
        synchronized(this.manager.recvMonitor) {
            this.manager.openLock.lock();
            if (BluetoothCommManager.connectHandler != null) {
                LogUtil2.warn("BluetoothCommManager", "WaitDataTimeoutTask-send data timeout error handle event");
                Message msg = BluetoothCommManager.connectHandler.obtainMessage();
                msg.arg1 = 14;
                msg.obj = null;
                msg.sendToTarget();
            }

            this.manager.openLock.unlock();
        }
    }
}
