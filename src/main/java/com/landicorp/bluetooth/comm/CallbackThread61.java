/*
 * When started, reports error code -6 to the manager's downloadCallBack, and does nothing if that
 * callback is not set.
 */
package com.landicorp.bluetooth.comm;

class CallbackThread61 extends Thread {

    final BluetoothCommManager manager;

    CallbackThread61(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.downloadCallBack != null) {
            manager.downloadCallBack.onError(-6);
        }
    }
}
