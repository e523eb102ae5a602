package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AdapterHandler extends Handler {
    final BluetoothCommManager2 manager;

    public AdapterHandler(BluetoothCommManager2 manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (manager.mainLock) {
            if (msg.what == 1) {
                // The adapter is fetched on this handler's looper thread. notify() wakes one
                // thread waiting on mainLock, which must re-check defaultAdapter afterwards.
                manager.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                manager.mainLock.notify();
            }
        }
    }
}
