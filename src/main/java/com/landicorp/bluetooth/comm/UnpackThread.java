package com.landicorp.bluetooth.comm;

import android.os.Looper;

/**
 * 解析数据线程
 */
class UnpackThread extends Thread {
    final BluetoothCommManager2 manager;

    private UnpackThread(BluetoothCommManager2 manager) {
        this.manager = manager;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    UnpackThread(BluetoothCommManager2 manager, byte unused) {
        this(manager);
    }

    @Override
    public void run() {
        Looper.prepare();
        // sendHandler stays null until this thread runs, and ExchangeThread drops data that
        // arrives before then.
        manager.sendHandler = new UnpackHandler(this);
        Looper.loop();
    }
}
