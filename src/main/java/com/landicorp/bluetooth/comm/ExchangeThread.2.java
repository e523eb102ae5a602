package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Reads raw bytes from one Bluetooth socket on its own thread and hands each chunk to the download
 * handler or the unpack handler; also writes to and closes that socket.
 */
class ExchangeThread extends Thread {
    private BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    final BluetoothCommManager2 manager;

    public ExchangeThread(BluetoothCommManager2 manager, BluetoothSocket socket) {
        this.manager = manager;
        LogUtil2.warn("BluetoothCommManager_noAck", "create ExchangeThread");
        this.socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the input and output streams, using temp objects
        // because member streams are final
        try {
            // If either stream call throws, both streams may stay null; run() then ends through
            // the NullPointerException branch without sending the disconnect message.
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_noAck", "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    /**
     * 循环读取蓝牙数据并分发给解析线程
     */
    @Override
    public void run() {
        // Each read is capped at 4096 bytes; longer input arrives over several loop passes, and
        // the parser must join the chunks.
        final int MAX_DATA_LEN = 4096;
        byte[] dataBuffer = new byte[MAX_DATA_LEN];
        int readLen;
        try {
            while (true) {
                // The loop checks this flag first, so once it is set the thread leaves without
                // taking stateLock and without any disconnect message.
                if (manager.receiverReady) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "user close device, so exit ExchangeThread");
                    return;
                }
                // stateLock is held for each full pass, so cancel4() cannot close the socket
                // halfway through an available()/read pair unless a read is blocking.
                manager.stateLock.lock();
                if (!manager.defaultAdapter.isEnabled()) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "BluetoothAdapter is disabled");
                    // The lock must be released before break, or cancel4() would wait out its full
                    // one-second tryLock.
                    if (manager.stateLock != null) {
                        try {
                            manager.stateLock.unlock();
                        } catch (IllegalMonitorStateException e) {
                            LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                                    + "msocketLock.unlock() in ExchangeThread run()");
                        }
                    }
                    // 通知连接异常断开
                    if (!manager.receiverReady) {
                        if (BluetoothCommManager2.connectHandler != null) {
                            Message msg = BluetoothCommManager2.connectHandler.obtainMessage();
                            // arg1 20 is the disconnect code; the same code is sent from the
                            // IOException branch and from write().
                            msg.arg1 = 20;
                            msg.obj = null;
                            msg.sendToTarget();
                        }
                    }
                    break;
                }
                // cancel4() nulls the socket only under stateLock or while a read is flagged as in
                // progress, so seeing null here means the thread should stop.
                if (socket == null) {
                    // cancel() has been called
                    manager.stateLock.unlock();
                    break;
                }
                // Polling available() means read() is only called once bytes are waiting, so it
                // rarely blocks while the lock is held. With nothing available, the loop spins
                // with no sleep.
                int size = inputStream.available();
                if (size != 0) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "begin read");
                    // While this flag is true, cancel4() closes the socket without taking
                    // stateLock, because the lock is held here and a blocked read would never
                    // release it.
                    BluetoothCommManager2.setupInProgress = true;
                    LogUtil2.warn("BluetoothCommManager_noAck", "begin read------22222");
                    for (int i = 0; i < MAX_DATA_LEN; i++)
                        dataBuffer[i] = 0;
                    readLen = inputStream.read(dataBuffer);
                    BluetoothCommManager2.setupInProgress = false;
                    if (readLen > 0) {
                        // The copy is sized exactly to readLen, so receivers get a fresh array
                        // that the next read cannot overwrite.
                        final byte[] readData = new byte[readLen];
                        System.arraycopy(dataBuffer, 0, readData, 0, readLen);
                        LogUtil2.error("BluetoothCommManager_noAck", "read thread readLen=" + readLen);
                        if (manager.downloading) {
                            if (manager.downloader != null) {
                                if (manager.downloader.handler != null) {
                                    // what 2 matches the case that UnpackHandler handles; arg1
                                    // carries the length.
                                    manager.downloader.handler.obtainMessage(2, readLen, -1, readData)
                                            .sendToTarget();
                                }
                            }
                        } else {
                            if (manager.sendHandler != null) {
                                manager.sendHandler.obtainMessage(2, readLen, -1, readData)
                                        .sendToTarget();
                            }
                        }
                    }
                }
                manager.stateLock.unlock();
            }
        } catch (IOException e) {
            LogUtil2.error("BluetoothCommManager_noAck", "IOException in ExchangeThread run()");
            if (manager.stateLock != null) {
                try {
                    manager.stateLock.unlock();
                } catch (IllegalMonitorStateException e1) {
                    LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                            + "msocketLock.unlock() in ExchangeThread run()");
                }
            }
            // 通知连接异常断开
            if (!manager.receiverReady) {
                if (BluetoothCommManager2.connectHandler != null) {
                    Message msg = BluetoothCommManager2.connectHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "NullPointerException in ExchangeThread run()");
            if (manager.stateLock != null) {
                try {
                    manager.stateLock.unlock();
                } catch (IllegalMonitorStateException e1) {
                    LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                            + "msocketLock.unlock() in ExchangeThread run()");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "unknown Exception in ExchangeThread run()");
            if (manager.stateLock != null) {
                try {
                    manager.stateLock.unlock();
                } catch (IllegalMonitorStateException e1) {
                    LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                            + "msocketLock.unlock() in ExchangeThread run()");
                }
            }
        }
    }

    /**
     * A failed write reports the disconnect code 20 even when the device was closed on purpose,
     * because unlike run() it does not check receiverReady.
     */
    public final void write(byte[] buffer) {
        try {
            outputStream.write(buffer);
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_noAck", "Exception during write", e);
            if (BluetoothCommManager2.connectHandler != null) {
                Message msg = BluetoothCommManager2.connectHandler.obtainMessage();
                msg.arg1 = 20;
                msg.obj = null;
                msg.sendToTarget();
            }
        }
    }

    /**
     * A blocking read can only be interrupted by closing the socket, so that path skips the lock.
     * Otherwise it waits at most one second for the lock and closes the socket even if it did not
     * get the lock.
     */
    public final void cancel4() {
        try {
            LogUtil2.warn("BluetoothCommManager_noAck", "ExchangeThread--cancel()");
            if (BluetoothCommManager2.setupInProgress) {
                LogUtil2.warn("BluetoothCommManager_noAck", "ExchangeThread--cancel()--readBlockFlag="
                        + BluetoothCommManager2.setupInProgress);
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } else {
                boolean obtainStateLock = false;
                try {
                    LogUtil2.warn("BluetoothCommManager_noAck", "time0=" + System.currentTimeMillis());
                    obtainStateLock = manager.stateLock.tryLock(1L, TimeUnit.SECONDS);
                    LogUtil2.warn("BluetoothCommManager_noAck", "time1=" + System.currentTimeMillis());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.warn("BluetoothCommManager_noAck", "ExchangeThread--cancel()--get socketObjectLock");
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                // Unlock only when tryLock succeeded; unlocking a lock this thread does not hold
                // throws IllegalMonitorStateException.
                if (obtainStateLock) {
                    manager.stateLock.unlock();
                }
            }
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_noAck", "close() of connect socket failed", e);
        }
    }
}
