/*
 * When started, reports error code -6 to the manager's downloadCallBack, and does nothing if that
 * callback is null.
 */
package com.landicorp.bluetooth.comm;

class CallbackThread5 extends Thread {

    final BluetoothCommManager manager;

    CallbackThread5(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.downloadCallBack != null) {
            manager.downloadCallBack.onError(-6);
        }
    }
}
