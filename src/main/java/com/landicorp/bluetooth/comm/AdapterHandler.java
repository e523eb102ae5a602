/*
 * On message what 1, fetches the default Bluetooth adapter into the manager on this handler's
 * looper thread, then wakes one thread waiting on openAdapterLock.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AdapterHandler extends Handler {
    final BluetoothCommManager manager;

    public AdapterHandler(BluetoothCommManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    public void handleMessage(Message msg) {
        synchronized(this.manager.openAdapterLock) {
            if (msg.what == 1) {
                // The adapter is stored inside the monitor, so a woken waiter sees it already set.
                this.manager.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                this.manager.openAdapterLock.notify();
            }

        }
    }
}
