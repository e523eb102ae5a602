package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.protocol.BluetoothDownloader;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;

// Bluetooth communication manager for the no-ack link: sends data frames, cancels an exchange,
// closes the device and its resources, and saves and loads the link parameters.
public class BluetoothCommManager2 extends CommunicationManagerBase {
    private static BluetoothCommManager2 instance;
    static Context context;
    static ConditionVariable ackCondition = new ConditionVariable();
    private static boolean connectReceiverRegistered = false;
    static Handler connectHandler = null;
    static boolean ackPending = false;
    static BluetoothDevice currentDevice = null;
    private static boolean aclReceived = false;
    private static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
    SetupConnectionThread setupConnectionThread;
    ExchangeThread ackThread;
    Lock openLock = null;
    Lock stateLock = null;
    private boolean opened = false;
    private boolean closing = false;
    boolean setupSuccess = false;
    int retryCount2 = 0;
    int stateCode = 0;
    long ackTimeout = 1000L;
    private long exchangeTimeout = 5000L;
    CommunicationCallBack callBack = null;
    private HandlerThread connectBroadcastThread = null;
    private CtrlThread ctrlThread = null;
    private UnpackThread unpackThread = null;
    Handler sendHandler = null;
    private ResponseFrame frameParser = null;
    boolean connectStarted = false;
    private boolean bondRequested = false;
    boolean receiverReady = false;
    Timer ackTimer = null;
    private long exchangeStartTime = 0L;
    int commMode = -1;
    boolean deviceSearching;
    boolean pairingInProgress;
    private Timer scanTimeoutTimer;
    BluetoothDownloader downloader;
    boolean downloading;
    private boolean aclWaitEnabled;
    private int lastError;

    @Override
    public int exchangeData(List data, long timeout, CommunicationCallBack callback) {
        int result = 0;
        this.openLock.lock();
        LogUtil2.error("BluetoothCommManager_noAck", new StringBuilder()
                .append("exchange " + "timeout:")
                .append(timeout)
                .toString());
        // Every branch unlocks the open lock itself before returning; any new early exit must do
        // the same or later calls will block.
        if (!this.opened) {
            LogUtil2.error("BluetoothCommManager_noAck", "exhangeData Device is not open");
            this.openLock.unlock();
            result = -2;
        } else if (this.downloading) {
            LogUtil2.error("BluetoothCommManager_noAck", "exchangeData：" + " is downloading state,you cann't do anything ");
            this.openLock.unlock();
            result = -3;
        } else {
            // The closing flag doubles as a busy guard: it is set for the length of a send, and a
            // second exchange arriving meanwhile gets -1 instead of sending.
            if (!this.closing) {
                this.deviceSearching = true;
                this.exchangeStartTime = System.currentTimeMillis();
                this.callBack = callback;
                LogUtil2.warn("BluetoothCommManager_noAck", "Enter Sending!");
                this.closing = true;
                setCurrentFrameNumber(3);
                // The list is copied into a byte array here, but the frame below is built from the
                // original list; each element must be a Byte or the cast throws
                // ClassCastException.
                byte[] payload = new byte[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    payload[i] = ((Byte) data.get(i)).byteValue();
                }
                // one extra second for every 3072 bytes, plus a base of 1.5 s
                this.ackTimeout = (data.size() / 3072 * 1000 + 1500);
                LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder()
                        .append("mAckTimeout = ")
                        .append(this.ackTimeout)
                        .toString());
                // The exchange timeout is the larger of the caller's timeout and the size-based
                // ack timeout, so a short caller value never cuts a large send below its ack
                // window.
                if (timeout > this.ackTimeout) {
                    this.exchangeTimeout = timeout;
                } else {
                    this.exchangeTimeout = this.ackTimeout;
                }
                // The timeout task is armed only when ACL waiting is enabled and the mode is 0; in
                // any other mode no timer watches this exchange.
                if (this.aclWaitEnabled && this.commMode == 0) {
                    // An existing timer is cancelled before a new one is made, so only one timeout
                    // task is pending at a time.
                    if (this.ackTimer != null) {
                        this.ackTimer.cancel();
                        this.ackTimer = null;
                    }
                    this.ackTimer = new Timer();
                    this.ackTimer.schedule(new TimeoutTask(), this.exchangeTimeout);
                }
                this.frameParser = new ResponseFrame((byte) 68, data);
                sendCommData(this.frameParser);
                // onSendOK fires as soon as the frame is handed on to be written, not when a reply
                // arrives.
                if (this.callBack != null) {
                    this.callBack.onSendOK();
                }
                setCurrentFrameNumber(4);
                // The busy flag is cleared before the lock is released, so the next caller can
                // enter as soon as it takes the lock.
                this.closing = false;
                this.openLock.unlock();
            } else {
                LogUtil2.error("BluetoothCommManager_noAck", "exchanging data,can't enter exchanging data");
                this.openLock.unlock();
                result = -1;
            }
        }
        return result;

    }


    @Override
    public int exchangeData(List data, long timeout) {
        int i = 0;
        this.openLock.lock();

        LogUtil2.error("BluetoothCommManager_noAck", new StringBuilder()
                .append("exchange ").append("timeout:").append(timeout).toString());

        if (!this.opened) {
            LogUtil2.error("BluetoothCommManager_noAck", "exhangeData Device is not open");
            this.openLock.unlock();
            i = -2;
        } else if (this.downloading) {
            LogUtil2.error("BluetoothCommManager_noAck", "exchangeData：" + " is downloading state,you cann't do anything ");
            this.openLock.unlock();
            i = -3;

        } else {
            if (!this.closing) {
                this.deviceSearching = true;
                this.exchangeStartTime = System.currentTimeMillis();
                LogUtil2.warn("BluetoothCommManager_noAck", "Enter Sending!");
                this.closing = true;
                setCurrentFrameNumber(3);
                byte[] payload = new byte[data.size()];
                for (int j = 0; j < data.size(); ++j)
                    payload[j] = ((Byte) data.get(j)).byteValue();
                // Same timeout rule as the other overload: 1500 ms plus 1000 ms for each whole
                // 3072 bytes.
                this.ackTimeout = (1500 + 1000 * (data.size() / 3072));
                LogUtil2.warn("BluetoothCommManager_noAck", "mAckTimeout = " + this.ackTimeout);

                if (timeout > this.ackTimeout)
                    this.exchangeTimeout = timeout;
                else
                    this.exchangeTimeout = this.ackTimeout;
                if ((this.aclWaitEnabled) && (this.commMode == 0)) {
                    if (this.ackTimer != null) {
                        this.ackTimer.cancel();
                        this.ackTimer = null;
                    }
                    this.ackTimer = new Timer();
                    this.ackTimer.schedule(new TimeoutTask(), this.exchangeTimeout);
                }
                this.frameParser = new ResponseFrame((byte) 68, data);
                sendCommData(this.frameParser);
                if (this.callBack != null)
                    this.callBack.onSendOK();
                setCurrentFrameNumber(4);
                this.closing = false;
                this.openLock.unlock();

            } else {
                LogUtil2.error("BluetoothCommManager_noAck", "exchanging data,can't enter exchanging data");
                this.openLock.unlock();
                i = -1;
            }
        }
        return i;
    }


    /**
     * Always returns 0. A NullPointerException, for example when the exchange thread is gone, is
     * logged and starts a reconnect thread instead of reaching the caller.
     */
    private int sendCommData(ResponseFrame parser) {
        try {
            CommandPacket packet = FrameUtil.packFrame(parser);
            this.ackThread.write(packet.toBytes());
        } catch (NullPointerException ex) {
            LogUtil2.error("BluetoothCommManager_noAck", "exchangeData(CommData commdata)--NullPointerException");
            new ReconnectThread(BluetoothCommManager2.this).start();

        }
        return 0;
    }


    @Override
    public int cancelExchange() {
        int i = 0;
        this.openLock.lock();
        LogUtil2.error("BluetoothCommManager_noAck", "cancelExchange");
        if (!opened) {
            LogUtil2.error("BluetoothCommManager_noAck", "exhangeData Device is not open");
            this.openLock.unlock();
            i = -2;
        } else if (this.downloading) {
            LogUtil2.error("BluetoothCommManager_noAck", "cancelExchange:" + " is downloading state,you cann't do anything ");
            this.openLock.unlock();
            i = -4;
        } else if (getCurrentFrameNumber() == 5) {
            LogUtil2.error("BluetoothCommManager_noAck", "canceling ,can't cancel exchange again");
            this.openLock.unlock();
            i = -3;
        } else {
            if (this.deviceSearching) {
                this.deviceSearching = false;
            }
            setCurrentFrameNumber(5);
            // Closing is set and not cleared here, so exchangeData returns -1 until something
            // resets the send state.
            this.closing = true;
            this.retryCount2 = 0;
            // The ack timeout goes back to the 1000 ms default, and the retry counter starts again
            // from zero.
            this.ackTimeout = 1000L;
            ResponseFrame cancelFrame = new ResponseFrame((byte) 67, null);
            sendCommData(cancelFrame);
            this.openLock.unlock();
        }
        return i;
    }

    @Override
    public synchronized void closeDevice() {
        this.openLock.lock();
        if (!this.opened) {
            LogUtil2.warn("BluetoothCommManager_noAck", "closeDevice--not open");
            this.openLock.unlock();
        } else {
            LogUtil2.warn("BluetoothCommManager_noAck", "closing device");
            // These flags are set first and a short 20 ms pause follows, which gives running
            // threads a chance to see them before their handlers and loopers are quit.
            ackPending = true;
            this.receiverReady = true;
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.bondRequested = false;
            if ((this.downloading) && (this.downloader != null)) {
                this.downloader.endDownload();
            }
            if (this.ackTimer != null) {
                this.ackTimer.cancel();
                this.ackTimer = null;
            }
            if (connectHandler != null) {
                connectHandler.removeMessages(0);
                // Quitting the looper ends the handler thread. The references are cleared so a
                // later open starts with new threads.
                connectHandler.getLooper().quit();
                connectHandler = null;
                this.ctrlThread = null;
            }
            if (this.sendHandler != null) {
                this.sendHandler.removeMessages(0);
                this.sendHandler.getLooper().quit();
                this.sendHandler = null;
                this.unpackThread = null;
            }
            if (this.setupConnectionThread != null) {
                this.setupConnectionThread.cancel();
                SetupConnectionThread temp_thread = this.setupConnectionThread;
                try {
                    temp_thread.interrupt();

                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
                }
                this.setupConnectionThread = null;
            }
            if (this.ackThread != null) {
                this.ackThread.cancel();
                this.ackThread = null;
            }
            long startTime = System.currentTimeMillis();
            LogUtil2.warn("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
            // The wait is up to 3 s when no ACL broadcast has come in yet, and 500 ms when one
            // already has; block returns early if the condition opens.
            if (!aclReceived)
                ackCondition.block(3000L);
            else
                ackCondition.block(500L);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The condition is closed again so the next close waits afresh instead of passing
            // straight through an old signal.
            ackCondition.close();
            if (this.connectBroadcastThread != null) {
                this.connectBroadcastThread.quit();
                this.connectBroadcastThread = null;
            } else {
                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
            }
            LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder()
                    .append("closeResource()--ConnectStateReceiverRegistered="
                    ).append(connectReceiverRegistered).toString());
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is logged so that close still finishes.
            if (connectReceiverRegistered) {
                try {
                    context.unregisterReceiver(connectStateReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--13--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--55--");
                }
            }
            this.connectStarted = false;
            // resetAckState clears the opened flag, so calls made after this point see a closed
            // device.
            resetAckState();
            if (this.downloading) {
                LogUtil2.error("BluetoothCommManager_noAck", "closeDevice:" + "downloadFlag=true,reset it");
                this.downloading = false;
                // Ending a download while closing turns ACL waiting back on.
                this.aclWaitEnabled = true;
            }
            this.commMode = -1;
            this.deviceSearching = false;
            this.lastError = -1;
            this.pairingInProgress = false;
            currentDevice = null;

            this.downloading = false;
            if (this.scanTimeoutTimer != null) {
                LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--7");
                this.scanTimeoutTimer.cancel();
                this.scanTimeoutTimer = null;
            }
            long temp_time2 = System.currentTimeMillis();
            LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder("tempTime2=").append(temp_time2).append(",").append("tempTime1=").append(startTime).append(",").append("tempTime2-tempTime1=").append(temp_time2 - startTime).toString());
            // If no ACL broadcast came and less than 2 s has passed since the wait began, a
            // further 1 s pause gives the link time to drop before a reopen. For example, a 500 ms
            // wait plus 100 ms gives 600 ms, which is under 2000, so the pause applies.
            if ((!aclReceived) && (temp_time2 - startTime < 2000L)) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            aclReceived = false;
            // The state lock is set to null while the open lock is still held; only the open lock
            // is released below.
            this.stateLock = null;
            this.openLock.unlock();
            LogUtil2.warn("BluetoothCommManager_noAck", "closing device end");
        }

    }

    /**
     * Sets the timeouts back to their defaults (1000 ms ack, 5000 ms exchange), sets frame number
     * 2 and clears the busy flag, but leaves the device open.
     */
    final void resetSendState() {
        this.ackTimeout = 1000L;
        this.exchangeTimeout = 5000L;
        setCurrentFrameNumber(2);
        this.closing = false;
    }

    /**
     * Sets the same defaults as resetSendState but with frame number 0, and it also marks the
     * device closed.
     */
    private void resetAckState() {
        this.ackTimeout = 1000L;
        this.exchangeTimeout = 5000L;
        setCurrentFrameNumber(0);
        this.closing = false;
        this.opened = false;
    }

    @Override
    public synchronized void closeResource() {
        this.openLock.lock();
        if (!opened) {
            LogUtil2.warn("BluetoothCommManager_noAck", "closeResource--not open");
            this.openLock.unlock();
        } else {
            LogUtil2.warn("BluetoothCommManager_noAck", "closing Resource");
            ackPending = true;
            this.receiverReady = true;
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.bondRequested = false;
            if ((this.downloading) && (this.downloader != null)) {
                this.downloader.endDownload();
            }
            if (this.ackTimer != null) {
                this.ackTimer.cancel();
                this.ackTimer = null;
            }
            if (connectHandler != null) {
                connectHandler.removeMessages(0);
                connectHandler.getLooper().quit();
                connectHandler = null;
                this.ctrlThread = null;
            }
            if (this.sendHandler != null) {
                this.sendHandler.removeMessages(0);
                this.sendHandler.getLooper().quit();
                this.sendHandler = null;
                this.unpackThread = null;
            }
            if (this.setupConnectionThread != null) {
                this.setupConnectionThread.cancel();
                SetupConnectionThread temp_thread = this.setupConnectionThread;
                try {
                    temp_thread.interrupt();

                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
                }
                this.setupConnectionThread = null;
            }
            if (this.ackThread != null) {
                this.ackThread.cancel();
                this.ackThread = null;
            }
            long startTime = System.currentTimeMillis();
            LogUtil2.warn("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
            if (!aclReceived)
                ackCondition.block(3000L);
            else
                ackCondition.block(500L);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ackCondition.close();
            if (this.connectBroadcastThread != null) {
                this.connectBroadcastThread.quit();
                this.connectBroadcastThread = null;
            } else {
                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
            }
            LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder()
                    .append("closeResource()--ConnectStateReceiverRegistered=" )
                    .append(connectReceiverRegistered).toString());
            if (connectReceiverRegistered) {
                try {
                    context.unregisterReceiver(connectStateReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--13--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--57--");
                }
            }
            resetAckState();
            this.connectStarted = false;
            if (this.downloading) {
                LogUtil2.error("BluetoothCommManager_noAck", "closeDevice:" + "downloadFlag=true,reset it");
                this.downloading = false;
                this.aclWaitEnabled = true;
            }
            this.commMode = -1;
            this.deviceSearching = false;
            this.lastError = -1;
            this.pairingInProgress = false;
            currentDevice = null;

            this.downloading = false;
            if (this.scanTimeoutTimer != null) {
                LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--9");
                this.scanTimeoutTimer.cancel();
                this.scanTimeoutTimer = null;
            }
            long temp_time2 = System.currentTimeMillis();
            LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder()
                    .append("tempTime2=").append(temp_time2).append(",")
                    .append("tempTime1=").append(startTime).append(",")
                    .append("tempTime2-tempTime1=").append(temp_time2 - startTime).toString());
            if (!aclReceived && temp_time2 - startTime < 2000L) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            aclReceived = false;
            this.stateLock = null;
            this.openLock.unlock();
            LogUtil2.warn("BluetoothCommManager_noAck", "closing Resource end");
        }
    }

    private void closeResourceInner() {
        // This version takes no lock and does not check opened, so the caller must hold whatever
        // guard it needs. It also does not end an active download, though it clears the download
        // flag.
        LogUtil2.warn("BluetoothCommManager_noAck", "closeResourceInner");
        ackPending = true;
        this.receiverReady = true;
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.bondRequested = false;
        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }
        if (connectHandler != null) {
            connectHandler.removeMessages(0);
            connectHandler.getLooper().quit();
            connectHandler = null;
            this.ctrlThread = null;
        }
        if (this.sendHandler != null) {
            this.sendHandler.removeMessages(0);
            this.sendHandler.getLooper().quit();
            this.sendHandler = null;
            this.unpackThread = null;
        }
        if (this.setupConnectionThread != null) {
            this.setupConnectionThread.cancel();
            SetupConnectionThread temp_thread = this.setupConnectionThread;
            try {
                temp_thread.interrupt();

            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            this.setupConnectionThread = null;
        }
        if (this.ackThread != null) {
            this.ackThread.cancel();
            this.ackThread = null;
        }
        long startTime = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_noAck", "close--wait ACL disconnect broadcast");
        // This always waits the full 3 s for the ACL broadcast, whatever the ACL flag says.
        ackCondition.block(3000L);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ackCondition.close();
        if (this.connectBroadcastThread != null) {
            this.connectBroadcastThread.quit();
            this.connectBroadcastThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder()
                .append("closeResource()--ConnectStateReceiverRegistered=")
                .append(connectReceiverRegistered).toString());
        if (connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--58--");
            }
        }
        resetAckState();
        this.connectStarted = false;
        if (this.downloading) {
            LogUtil2.error("BluetoothCommManager_noAck", "closeResourceInner:" + "downloadFlag=true,reset it");
            this.downloading = false;
            this.aclWaitEnabled = true;
        }
        this.commMode = -1;
        this.deviceSearching = false;
        this.lastError = -1;
        this.pairingInProgress = false;
        currentDevice = null;

        this.downloading = false;
        if (this.scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--9");
            this.scanTimeoutTimer.cancel();
            this.scanTimeoutTimer = null;
        }
        long temp_time2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder()
                .append("tempTime2=").append(temp_time2).append(",")
                .append("tempTime1=").append(startTime).append(",")
                .append("tempTime2-tempTime1=").append(temp_time2 - startTime).toString());
        // The extra 1 s pause depends only on elapsed time here. The ACL flag is neither checked
        // nor cleared, so it carries over to the next close.
        if (temp_time2 - startTime < 2000L) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.stateLock = null;
        LogUtil2.warn("BluetoothCommManager_noAck", "closeResourceInner done");
    }

    /**
     * Writes the parameters to files/btCommParam/btCommParams.xml and returns whether saveConfig
     * succeeded. Returns false when the file cannot be created.
     */
    private boolean saveCommParams(Context context, ModeConfig param) {
        boolean b = false;
        BluetoothConfig config = new BluetoothConfig(param);
        LogUtil2.warn("BluetoothCommManager_noAck", new StringBuilder()
                .append("save par to filesystem,").append("BluetoothCommParam.rfCommMethod=")
                .append((int) param.getRfCommMethod()).append(",")
                .append("BluetoothCommParam.sleepTime=")
                .append((int) param.getSleepTime()).append(",")
                .append("BluetoothCommParam.needPair=")
                .append((int) param.getNeedPair()).toString());
        File filesDir = context.getFilesDir();
        File btCommParamWork = new File(filesDir.getPath() + File.separator + "btCommParam");
        File file = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        // The directory and file are created only when the directory is missing. If the directory
        // exists but the file does not, saveConfig is left to create it.
        if (!btCommParamWork.exists()) {
            btCommParamWork.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                LogUtil2.warn("BluetoothCommManager_noAck", "save--btComParFile.createNewFile() failure!" + "---IOException");
                return b;
            }
        }
        LogUtil2.warn("BluetoothCommManager_noAck","save path = " + file.getAbsolutePath());
        b = config.saveConfig(file.getAbsolutePath());
        if (b) {
            LogUtil2.warn("BluetoothCommManager_noAck", "save path success!");

        } else {
            LogUtil2.warn("BluetoothCommManager_noAck", "save path failure!");
        }
        return b;
    }

    /**
     * Reads the same path that saveCommParams writes. Returns null when the file is missing or
     * cannot be parsed, so callers must handle null.
     */
    final ModeConfig loadCommParams(Context context) {
        ModeConfig modeConfig = null;
        BluetoothConfig config = new BluetoothConfig();
        File filesDir = context.getFilesDir();
        File targetDir = new File(filesDir.getPath() + File.separator + "btCommParam");
        File targetFile = new File(filesDir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        if (!targetFile.exists()) {
            LogUtil2.warn("BluetoothCommManager_noAck", "load-- " + targetFile.toString() + ",not exist ");
        } else {
            LogUtil2.warn("BluetoothCommManager_noAck","Load path = " + targetFile.getAbsolutePath());
            boolean b = config.loadConfig(targetFile.getAbsolutePath());
            if (b) {
                LogUtil2.warn("BluetoothCommManager_noAck","load path success!");
                LogUtil2.warn("BluetoothCommManager_noAck","load--commparams = " + config.getConfig().toString());
                modeConfig = config.getConfig();
            } else {
                LogUtil2.warn("BluetoothCommManager_noAck", "load--load path failure!");

            }
        }
        return modeConfig;
    }

}
