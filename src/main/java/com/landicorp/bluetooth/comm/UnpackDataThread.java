/*
 * Starts a looper thread and installs an UnpackHandler bound to it as manager.dataHandler, which
 * is null until run() begins.
 */
package com.landicorp.bluetooth.comm;

import android.os.Looper;

class UnpackDataThread extends Thread {
    final BluetoothCommManager manager;

    UnpackDataThread(BluetoothCommManager manager) {
        super();
        this.manager = manager;
    }

    public void run() {
        Looper.prepare();
        this.manager.dataHandler = new UnpackHandler(this);
        Looper.loop();
    }
}
