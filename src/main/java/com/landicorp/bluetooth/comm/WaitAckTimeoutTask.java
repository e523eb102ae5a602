/*
 * Timer task for an acknowledgement timeout: under the manager's openLock it reads the state code
 * and posts event code 5 to connectHandler only when the state is 3 or 5.
 */
package com.landicorp.bluetooth.comm;

import android.os.Message;

import java.util.TimerTask;

class WaitAckTimeoutTask extends TimerTask {
    final BluetoothCommManager manager;

    WaitAckTimeoutTask(BluetoothCommManager manager) {
        super();
        this.manager = manager;
    }

    public void run() {
        // The state is read more than once, so holding openLock while checking and posting
        // serialises this with other openLock holders.
        this.manager.openLock.lock();
        LogUtil2.warn("BluetoothCommManager", "WaitAckTimeoutTask--DeviceState=" + this.manager.getStateCode());
        if (this.manager.getStateCode() == 3 || this.manager.getStateCode() == 5) {
            if (BluetoothCommManager.connectHandler != null) {
                LogUtil2.warn("BluetoothCommManager", "WaitAckTimeoutTask-send ack timeout error handle event");
                Message msg = BluetoothCommManager.connectHandler.obtainMessage();
                msg.arg1 = 5;
                msg.obj = null;
                msg.sendToTarget();
            }
        }

        this.manager.openLock.unlock();
    }
}
