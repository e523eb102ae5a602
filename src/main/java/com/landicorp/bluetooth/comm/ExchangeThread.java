/*
 * Polls a connected Bluetooth socket on its own thread and posts each received chunk, copied into
 * a fresh array, to the manager's dataHandler as message what 2. Each polling pass holds the
 * manager's stateLock, which cancel3() also takes before closing the socket. A disabled adapter or
 * an IOException ends the loop and posts event code 20 to connectHandler unless closeRequested is
 * set. write() posts the same code when sending fails.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

class ExchangeThread extends Thread {
    /**
     * Not final: cancel3() closes it and sets it to null, and run() exits when it sees null.
     */
    private BluetoothSocket socket;

    private final InputStream inputStream;
    private final OutputStream outputStream;

    final BluetoothCommManager manager;

    public ExchangeThread(BluetoothCommManager manager, BluetoothSocket socket) {
        super();
        this.manager = manager;
        // If getting a stream throws, the fields stay null and run() ends in its
        // NullPointerException branch; a null socket instead ends run() at its null check.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        LogUtil2.warn("BluetoothCommManager", "create ExchangeThread");
        this.socket = socket;
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "temp sockets not created", e);
        } catch (NullPointerException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "ExchangeThread--socket=null,return now", e);
        }
        this.inputStream = tmpIn;
        this.outputStream = tmpOut;
    }

    public void run() {
        // Reused across reads; only the first len bytes are copied out, so queued messages never
        // share it.
        byte[] buffer = new byte[4096];

        try {
            while (true) {
                if (this.manager.closeRequested) {
                    LogUtil2.warn("BluetoothCommManager", "user close device, so exit ExchangeThread");
                    return;
                }

                // Held for the whole pass, so cancel3(), when no read is flagged, waits up to one
                // second for the pass to finish.
                this.manager.stateLock.lock();

                // A disabled adapter ends the thread after the lock is released.
                if (!this.manager.defaultAdapter.isEnabled()) {
                    LogUtil2.warn("BluetoothCommManager", "BluetoothAdapter is disabled");
                    if (this.manager.stateLock != null) {
                        try {
                            this.manager.stateLock.unlock();
                        } catch (IllegalMonitorStateException e) {
                            LogUtil2.error("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                        }
                    }

                    if (!this.manager.closeRequested && BluetoothCommManager.connectHandler != null) {
                        Message msg = BluetoothCommManager.connectHandler.obtainMessage();
                        msg.arg1 = 20;
                        msg.obj = null;
                        msg.sendToTarget();
                    }

                    return;
                }

                // cancel3() may have nulled the socket; exit without posting an event.
                if (this.socket == null) {
                    this.manager.stateLock.unlock();
                    return;
                }

                // Reading only when bytes are available lets read() normally return without
                // blocking while the lock is held.
                if (this.inputStream.available() != 0) {
                    int len = 0;
                    byte[] data = null;
                    LogUtil2.warn("BluetoothCommManager", "begin read");
                    // flags a blocking read so cancel3() closes the socket without waiting for the lock
                    BluetoothCommManager.bondReceiverRegistered = true;
                    LogUtil2.warn("BluetoothCommManager", "begin read------22222");
                    for (int i = 0; i < 4096; i++) {
                        buffer[i] = 0;
                    }
                    len = this.inputStream.read(buffer);
                    BluetoothCommManager.bondReceiverRegistered = false;
                    // A -1 or 0 result posts nothing; a 17-byte read posts a 17-byte array with
                    // arg1 17.
                    if (len > 0) {
                        data = new byte[len];
                        System.arraycopy(buffer, 0, data, 0, len);
                        LogUtil2.error("BluetoothCommManager", "read thread readLen=" + len);
                        if (this.manager.dataHandler != null) {
                            Message dataMsg = this.manager.dataHandler.obtainMessage(2, len, -1, data);
                            dataMsg.sendToTarget();
                        }
                    }
                }

                // Released before the 10 ms sleep so other stateLock holders can get in between
                // passes.
                this.manager.stateLock.unlock();
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            LogUtil2.error("BluetoothCommManager", "IOException in ExchangeThread run()");
            if (this.manager.stateLock != null) {
                try {
                    // Guarded because unlocking a lock this thread does not hold throws
                    // IllegalMonitorStateException.
                    this.manager.stateLock.unlock();
                } catch (IllegalMonitorStateException e1) {
                    LogUtil2.error("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                }
            }

            if (!this.manager.closeRequested && BluetoothCommManager.connectHandler != null) {
                Message msg = BluetoothCommManager.connectHandler.obtainMessage();
                msg.arg1 = 20;
                msg.obj = null;
                msg.sendToTarget();
            }
        } catch (NullPointerException e) {
            // No event is posted here; the thread just ends.
            e.printStackTrace();
            LogUtil2.error("BluetoothCommManager", "NullPointerException in ExchangeThread run()");
            if (this.manager.stateLock != null) {
                try {
                    this.manager.stateLock.unlock();
                } catch (IllegalMonitorStateException e1) {
                    LogUtil2.error("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.error("BluetoothCommManager", "unknown Exception in ExchangeThread run()");
            if (this.manager.stateLock != null) {
                try {
                    this.manager.stateLock.unlock();
                } catch (IllegalMonitorStateException e1) {
                    LogUtil2.error("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                }
            }
        }
    }

    /**
     * Runs on the caller's thread without stateLock, and posts event 20 on failure even when a
     * close was requested.
     */
    public final void write(byte[] buffer) {
        try {
            this.outputStream.write(buffer);
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "Exception during write", e);
            if (BluetoothCommManager.connectHandler != null) {
                Message msg = BluetoothCommManager.connectHandler.obtainMessage();
                msg.arg1 = 20;
                msg.obj = null;
                msg.sendToTarget();
            }
        }
    }

    /**
     * During a flagged read the reader holds stateLock and closing the socket is what unblocks the
     * read, so it closes at once; otherwise it waits up to one second for stateLock.
     */
    public final void cancel3() {
        try {
            LogUtil2.warn("BluetoothCommManager", "ExchangeThread--cancel()");
            if (BluetoothCommManager.bondReceiverRegistered) {
                LogUtil2.warn("BluetoothCommManager", "ExchangeThread--cancel()--readBlockFlag=" + BluetoothCommManager.bondReceiverRegistered);
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
            } else {
                boolean socketObjectLock = false;

                try {
                    // On timeout or interrupt the socket is closed anyway.
                    socketObjectLock = this.manager.stateLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LogUtil2.warn("BluetoothCommManager", "ExchangeThread--cancel()--get socketObjectLock");
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }

                // Unlock only when tryLock succeeded.
                if (socketObjectLock) {
                    this.manager.stateLock.unlock();
                }
            }
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "close() of connect socket failed", e);
        }

    }
}
