/*
 * Background thread that owns its own Looper and publishes an UnpackHandler as the manager's
 * sendHandler. Received byte buffers posted to it with what 2 are each passed whole to
 * manager.unpackFrame. A CommException from parsing is logged and turned into a message with arg1
 * 7 on the static connectHandler, so the thread keeps looping after a parse failure.
 */
package com.landicorp.bluetooth.comm;

import android.os.Looper;
import android.os.Handler;
import android.os.Message;

/**
 * 解析数据线程
 */
class UnpackThread extends Thread {
    final BluetoothCommManager2 manager;

    private UnpackThread(BluetoothCommManager2 manager) {
        this.manager = manager;
    }

    UnpackThread(BluetoothCommManager2 manager, byte unused) {
        this(manager);
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is built after Looper.prepare on this thread, so it binds to this thread's
        // looper; sendHandler is assigned only once run starts.
        manager.sendHandler = new UnpackHandler(this);
        Looper.loop();
    }

    /**
     * 解析线程的消息处理器
     */
    static class UnpackHandler extends Handler {
        final UnpackThread owner;

        UnpackHandler(UnpackThread owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil2.warn("BluetoothCommManager_noAck", "UnpackDataThread handleMessage data len=:" + msg.arg1);
            switch (msg.what) {
                // Only what 2 is handled, and its obj must be a non-null byte array.
                case 2: {
                    byte[] buff = (byte[]) msg.obj;
                    LogUtil2.warn("BluetoothCommManager_noAck", "data len=" + buff.length);
                    try {
                        // 开始解析数据
                        owner.manager.unpackFrame(buff, buff.length);
                    } catch (CommException e) {
                        LogUtil2.error("BluetoothCommManager_noAck", e.toString());
                        if (BluetoothCommManager2.connectHandler != null) {
                            Message msg2 = BluetoothCommManager2.connectHandler.obtainMessage();
                            msg2.arg1 = 7;
                            msg2.obj = null;
                            msg2.sendToTarget();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
