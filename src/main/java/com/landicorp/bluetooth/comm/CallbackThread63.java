/*
 * When started, reports error code -2 to the manager's activeCallback, and does nothing if that
 * callback is null.
 */
package com.landicorp.bluetooth.comm;

class CallbackThread63 extends Thread {

    final BluetoothCommManager manager;

    CallbackThread63(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.activeCallback != null) {
            manager.activeCallback.onError(-2);
        }
    }
}
