/*
 * Timer task that, when it fires, posts a message with arg1 14 to the static connectHandler while
 * holding receiveLockObject and then openLock.
 */
package com.landicorp.bluetooth.comm;

import android.os.Message;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final BluetoothCommManager2 manager;

    private TimeoutTask(BluetoothCommManager2 manager) {
        this.manager = manager;
    }

    /**
     * The byte argument is ignored; it only separates this package-visible constructor from the
     * private one.
     */
    TimeoutTask(BluetoothCommManager2 manager, byte unused) {
        this(manager);
    }

    @Override
    public void run() {
        synchronized (manager.receiveLockObject) {
            manager.openLock.lock();
            // With no connect handler set, the timeout posts nothing.
            if (BluetoothCommManager2.connectHandler != null) {
                Message msg = BluetoothCommManager2.connectHandler.obtainMessage();
                msg.arg1 = 14;
                msg.obj = null;
                msg.sendToTarget();
            }
            manager.openLock.unlock();
        }
    }
}
