/*
 * Timer task that ends a device search by calling the manager's stopDeviceSearch() on the Timer's
 * thread when it fires.
 */
package com.landicorp.bluetooth.comm;

import java.util.TimerTask;

class ScanTimeoutTask extends TimerTask {
    final BluetoothCommManager manager;

    ScanTimeoutTask(BluetoothCommManager manager) {
        super();
        this.manager = manager;
    }

    public void run() {
        LogUtil2.error("BluetoothCommManager", "ScanTimeoutTask--run()");
        this.manager.stopDeviceSearch();
    }
}
