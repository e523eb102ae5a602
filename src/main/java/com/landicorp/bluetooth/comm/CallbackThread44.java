/*
 * When started, reports error code -12 to the manager's activeCallback, and does nothing if that
 * callback is null.
 */
package com.landicorp.bluetooth.comm;

class CallbackThread44 extends Thread {

    final BluetoothCommManager manager;

    CallbackThread44(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.activeCallback != null) {
            manager.activeCallback.onError(-12);
        }
    }
}
