/*
 * When started, calls onComplete on the manager's activeCallback, and does nothing at all if that
 * callback is null.
 */
package com.landicorp.bluetooth.comm;

class CallbackThread69 extends Thread {

    final BluetoothCommManager manager;

    CallbackThread69(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.activeCallback != null) {
            manager.activeCallback.onComplete();
        }
    }
}
