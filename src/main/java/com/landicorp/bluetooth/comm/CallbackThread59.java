/*
 * When started, reports error code -5 to the manager's activeCallback, and does nothing if that
 * callback is null.
 */
package com.landicorp.bluetooth.comm;

class CallbackThread59 extends Thread {

    final BluetoothCommManager manager;

    CallbackThread59(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.activeCallback != null) {
            manager.activeCallback.onError(-5);
        }
    }
}
