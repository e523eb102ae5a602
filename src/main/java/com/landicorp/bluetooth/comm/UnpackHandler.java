/*
 * Receives byte chunks posted as message what 2 on the unpack thread and passes each to the
 * manager's unpackBluetoothFrame, one at a time in arrival order. A CommException from unpacking
 * posts event code 7 to connectHandler.
 */
package com.landicorp.bluetooth.comm;

import android.os.Handler;
import android.os.Message;

class UnpackHandler extends Handler {
    final UnpackDataThread owner;

    /**
     * The no-argument Handler constructor binds to the current thread's looper, so this must be
     * built inside UnpackDataThread.run() after Looper.prepare().
     */
    UnpackHandler(UnpackDataThread owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        LogUtil2.warn("BluetoothCommManager", "UnpackDataThread handleMessage data len=:" + msg.arg1);
        switch(msg.what) {
            case 2:
                byte[] data = (byte[]) msg.obj;
                LogUtil2.warn("BluetoothCommManager", "data len=" + data.length);

                try {
                    this.owner.manager.unpackBluetoothFrame(data, data.length);
                } catch (CommException e) {
                    LogUtil2.error("BluetoothCommManager", e.toString());
                    if (BluetoothCommManager.connectHandler != null) {
                        Message connmsg = BluetoothCommManager.connectHandler.obtainMessage();
                        connmsg.arg1 = 7;
                        connmsg.obj = null;
                        connmsg.sendToTarget();
                    }
                }
            default:
        }
    }
}
