package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.utils.Util;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;

// Bluetooth communication manager: builds the config file for a download, exchanges data with
// the device, cancels an exchange and closes the device or its resources.
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
    static Context appContext;
    static ConditionVariable aclDisconnectCondition = new ConditionVariable();
    static boolean connectStateReceiverRegistered = false;
    static Handler connectHandler = null;
    static boolean closing = false;
    static BluetoothDevice connectedDevice = null;
    private static boolean disconnectBroadcastSeen = false;
    static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
    SetupConnectionThread setupConnectionThread;
    ExchangeThread dataThread;
    private BluetoothAdapter bluetoothAdapter;
    Lock openLock = null;
    Lock stateLock = null;
    boolean opened = false;
    boolean reconnecting = false;
    int retryCount2 = 0;
    long ackTimeout = 1000L;
    private long exchangeTimeout = 5000L;
    CommunicationCallBack callBack = null;
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
    HandlerThread connectBroadcastThread = null;
    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    Handler dataHandler = null;
    ConditionVariable btOpenCondition = null;
    ResponseFrame frameHelper = null;
    boolean connected = false;
    boolean dataReady = false;
    boolean closeRequested = false;
    Timer ackTimer = null;
    Timer exchangeTimer = null;
    long exchangeStartTime = 0L;
    int commMode = -1;
    boolean discoveryActive = false;
    boolean bondRequestSent = false;
    Timer scanTimeoutTimer = null;
    private boolean downloadIdle = true;
    int lastError2 = -1;
    private List downloadQueue;
    ConditionVariable downloadCondition;
    int downloadIndex;
    boolean downloading;
    boolean downloadAborted;
    int frameIndex;
    DownloadState downloadState;

    /**
     * Rebuilds a download image that keeps only the sub-files whose name matches the config, and
     * returns the new image or the one-byte array {1} on any failure.
     */
    private byte[] buildConfigFile(byte[] fileData, String config) {
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("config=").append(config).toString());
        int readLen = fileData.length;
        // Little-endian count: bytes 18=0x03 and 19=0x00 give fileNum2 = 3.
        int fileNum2 = (fileData[18] & 0xFF) | 
                ((fileData[19] & 0xFF & 0xFF) << 8);
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("readLen=").append(readLen)
                        .append(",fileNum2=").append(fileNum2)
                        .toString());
        // Both buffers are sized to the input, so the filtered image can never be longer than the
        // original.
        byte[] tempDataBuf = new byte[readLen];
        byte[] subfileBuffer = new byte[readLen];
        // The first 128 header bytes are carried over as they are; the count and CRC inside them
        // are overwritten later.
        System.arraycopy(fileData, 0, tempDataBuf, 0, 128);
        String strcfg;
        int strcfglen;

        if (config.contains("H1S1")) {
            strcfg = "H1S1";
            strcfglen = "H1S1".length();
        } else if (config.contains("H2S2")) {
            strcfg = "H2S2";
            strcfglen = "H2S2".length();
        } else if (config.contains("H3S3")) {
            // H3S3 needs at least 7 characters, because the name is taken from index 5 onward.
            if (config.length() < 7) {
                LogUtil2.debug("BluetoothCommManager",
                        new StringBuilder(String.valueOf(Util
                                .getMethodLine()))
                                .append("the parameter config is illegal--config.length()<7")
                                .toString());
                // {1} is the only failure result; callers must tell it apart from a real image by
                // its length.
                return new byte[]{1};
            }
            // For example, config "H3S3_AB" gives strcfg "AB", which is padded to "AB " so it can
            // equal a 3-byte name.
            strcfg = config.substring(5);
            strcfglen = 3;
            if (strcfg.length() < 3) {
                strcfg += " ";
            }
        } else {
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("the parameter config is illegal").toString());
            return new byte[]{1};
        }
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("strcfg=").append(strcfg).toString());

        byte[] arrayBuf = new byte[strcfglen];
        int location = 0;
        int tempFileLen = 0;
        int tempBufLen = 128;
        for (int i = 0; i < fileNum2; ++i) {
            // Sub-file headers follow the 128-byte header at a stride of 32, so i = 2 starts at
            // byte 192.
            int subFileHead = i * 32 + 128;
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("subFileHead=").append(subFileHead).toString());

            int addr = fileData[subFileHead]
                    & 0xFF
                    | ((fileData[(subFileHead + 1)] & 0xFF & 0xFF) << 8)
                    | ((fileData[(subFileHead + 2)] & 0xFF & 0xFF) << 16)
                    | ((fileData[(subFileHead + 3)] & 0xFF & 0xFF) << 24);
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("addr=").append(addr).toString());
            int singleFileLen = fileData[(subFileHead + 4)]
                    & 0xFF
                    | ((fileData[(subFileHead + 5)] & 0xFF & 0xFF) << 8)
                    | ((fileData[(subFileHead + 6)] & 0xFF & 0xFF) << 16)
                    | ((fileData[(subFileHead + 7)] & 0xFF & 0xFF) << 24);
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("singleFileLen=").append(singleFileLen)
                            .toString());

            // Only an exact "H1S1" or "H2S2" reads the name at addr+5; every other config reads it
            // at addr+48.
            if ((config.compareTo("H1S1") == 0)
                    || (config.compareTo("H2S2") == 0))
                System.arraycopy(fileData, addr + 5, arrayBuf, 0,
                        arrayBuf.length);
            else {
                System.arraycopy(fileData, addr + 48, arrayBuf, 0,
                        arrayBuf.length);
            }

            try {
                String strFileName = new String(arrayBuf, new String("UTF-8"));
                LogUtil2.debug("BluetoothCommManager",
                        new StringBuilder(String.valueOf(Util.getMethodLine()))
                                .append("strFileName=").append(strFileName)
                                .append(".").toString());
                // The name must match exactly, so the padding above decides whether a short H3S3
                // name can match.
                if (strFileName.compareTo(strcfg) == 0) {
                    // The matching header is copied into the next free header slot, which starts
                    // at 128 + 32 * location.
                    System.arraycopy(fileData, subFileHead, tempDataBuf,
                            tempBufLen, 32);
                    // the copied header's address becomes the offset inside the new sub-file area
                    for (int j = 0; j < 4; ++j) {
                        // This overwrites the copied address with the sub-file's offset inside the
                        // packed data. Step 224 turns that offset into an absolute address.
                        tempDataBuf[(tempBufLen++)] = (byte) (tempFileLen >> j * 8 & 0xFF);
                    }
                    
                    // Skips the other 28 bytes of the copied header (4 were written above), so
                    // tempBufLen ends at 128 + 32 * location.
                    tempBufLen += 28;
                    System.arraycopy(fileData, addr, subfileBuffer,
                            tempFileLen, singleFileLen);
                    tempFileLen += singleFileLen;
                    location++;
                }
            } catch (UnsupportedEncodingException e) {
                LogUtil2.debug("BluetoothCommManager",
                        new StringBuilder(String.valueOf(Util
                                .getMethodLine()))
                                .append("get hardconfig UnsupportedEncodingException")
                                .toString());
                e.printStackTrace();
            }

        }

        // No matching sub-file means there is nothing to download, so the {1} failure marker is
        // returned.
        if (location <= 0) {
            LogUtil2.debug("BluetoothCommManager", new StringBuilder(String
                    .valueOf(Util.getMethodLine())).append("not find bin files").toString());
            return new byte[]{1};
        }

        // The count is stored little-endian at 18-19 and must be written before the CRC, which
        // covers these bytes.
        tempDataBuf[18] = (byte) (location & 0xFF);
        tempDataBuf[19] = (byte) (location >> 8 & 0xFF);

        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("subFileNum=").append(location)
                        .append(",newFileData[18]=").append(tempDataBuf[18])
                        .append(",newFileData[19]=").append(tempDataBuf[19])
                        .toString());

        // The packed sub-file data goes straight after the last kept header.
        System.arraycopy(subfileBuffer, 0, tempDataBuf, tempBufLen, tempFileLen);


        // Example: two matches of 100 and 50 bytes give 128 + 64 + 150 = 342 bytes in all.
        int totalFileLen = tempBufLen + tempFileLen;
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("subFilesLen=").append(tempFileLen)
                        .toString());

        for (int i = 0; i < location; ++i) {
            int subFileHeadLoc = i * 32 + 128;
            int offsetAddr = tempDataBuf[subFileHeadLoc]
                    & 0xFF
                    | ((tempDataBuf[(subFileHeadLoc + 1)] & 0xFF & 0xFF) << 8)
                    | ((tempDataBuf[(subFileHeadLoc + 2)] & 0xFF & 0xFF) << 16)
                    | ((tempDataBuf[(subFileHeadLoc + 3)] & 0xFF & 0xFF) << 24);
            int lenSubFile = tempDataBuf[(subFileHeadLoc + 4)]
                    & 0xFF
                    | ((tempDataBuf[(subFileHeadLoc + 5)] & 0xFF & 0xFF) << 8)
                    | ((tempDataBuf[(subFileHeadLoc + 6)] & 0xFF & 0xFF) << 16)
                    | ((tempDataBuf[(subFileHeadLoc + 7)] & 0xFF & 0xFF) << 24);
            // The data now starts after the new header table. In the example above, offsets 0 and
            // 100 become 192 and 292.
            offsetAddr += (location * 32 + 128);
            LogUtil2.debug("BluetoothCommManager", new StringBuilder(String.valueOf(Util.getMethodLine()))
                    .append("addr=").append(offsetAddr).append(",subfileLen=")
                    .append(lenSubFile).toString());
            tempDataBuf[(subFileHeadLoc + 3)] = (byte) (offsetAddr >> 24 & 0xFF);
            tempDataBuf[(subFileHeadLoc + 2)] = (byte) (offsetAddr >> 16 & 0xFF);
            tempDataBuf[(subFileHeadLoc + 1)] = (byte) (offsetAddr >> 8 & 0xFF);
            tempDataBuf[subFileHeadLoc] = (byte) (offsetAddr & 0xFF);
        }


        // The CRC covers everything from byte 18 to the end, so the count and all rewritten
        // addresses must already be final.
        byte[] buffer = new byte[totalFileLen - 18];
        System.arraycopy(tempDataBuf, 18, buffer, 0, totalFileLen - 18);
        Crc16 crc16 = new Crc16();
        short crc = crc16.calculate(buffer);
        // The CRC is stored little-endian at bytes 16-17, outside the range it covers.
        tempDataBuf[16] = (byte) (crc & 0xFF);
        tempDataBuf[17] = (byte) (crc >> 8 & 0xFF);

        byte[] dataBuf = new byte[totalFileLen];
        System.arraycopy(tempDataBuf, 0, dataBuf, 0, totalFileLen);
        return dataBuf;
    }

    @Override
    public int exchangeData(List srcBuf, long timeout, CommunicationCallBack callBack) {
        int r = 0;
        openLock.lock();

        LogUtil2.error("BluetoothCommManager", "exchange timeout:" + timeout);

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "exchangeData\uff1a is downloading state,you cann't do anything ");
            openLock.unlock();
            return -3;
        }

        // reconnecting works as the busy flag here. It stays true until resetExchangeState or
        // resetDeviceState clears it.
        if (!reconnecting) {
            discoveryActive = true;
            exchangeStartTime = System.currentTimeMillis();
            // Only this overload replaces the callback; the overload without one keeps whatever
            // was stored before.
            this.callBack = callBack;
            LogUtil2.warn("BluetoothCommManager", "Enter Sending!");

            reconnecting = true;
            setStateCode(3);

            byte[] cmdData = new byte[srcBuf.size()];
            for (int i = 0; i < srcBuf.size(); i++) {
                cmdData[i] = ((Byte) srcBuf.get(i)).byteValue();
            }

            // Integer division gives 1 s per whole 3072 bytes plus 2 s: 7000 bytes make 2 * 1000 +
            // 2000 = 4000 ms.
            ackTimeout = (srcBuf.size() / 3072 * 1000 + 2000);

            LogUtil2.warn("BluetoothCommManager", "mAckTimeout = " + ackTimeout);

            // Any earlier ack timer is cancelled first, so only one WaitAckTimeoutTask is ever
            // pending.
            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

            // The exchange timeout is never shorter than the ack timeout.
            if (timeout > ackTimeout)
                exchangeTimeout = timeout;
            else {
                exchangeTimeout = ackTimeout;
            }

            // The data timeout runs only in commMode 0 with no download in progress.
            if ((commMode == 0) && downloadIdle) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new WaitDataTimeoutTask(), exchangeTimeout);
            }

            frameHelper = new ResponseFrame((byte) 68, srcBuf);
            sendFrame(frameHelper);

            // The condition is closed before the lock is released and the caller blocks, so the
            // block below waits for a later open.
            btOpenCondition.close();

            // The lock must be released before blocking, so that closeDevice, closeResource or
            // cancelExchange can take it and open the condition.
            openLock.unlock();
            LogUtil2.warn("BluetoothCommManager", "mSendFrameBlockConditione block");
            btOpenCondition.block();
            LogUtil2.error("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
            return r;
        }
        LogUtil2.error("BluetoothCommManager", "exchanging data,can't enter exchanging data");
        openLock.unlock();
        r = -1;

        return r;
    }

    @Override
    public int exchangeData(List srcBuf, long timeout) {
        int r = 0;
        openLock.lock();

        LogUtil2.error("BluetoothCommManager", "exchange timeout:" + timeout);

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "exchangeData\uff1a is downloading state,you cann't do anything ");
            openLock.unlock();
            return -3;
        }

        if (!reconnecting) {
            discoveryActive = true;
            exchangeStartTime = System.currentTimeMillis();

            LogUtil2.warn("BluetoothCommManager", "Enter Sending!");

            reconnecting = true;
            setStateCode(3);

            byte[] cmdData = new byte[srcBuf.size()];
            for (int i = 0; i < srcBuf.size(); i++) {
                cmdData[i] = ((Byte) srcBuf.get(i)).byteValue();
            }

            ackTimeout = (srcBuf.size() / 3072 * 1000 + 2000);

            LogUtil2.warn("BluetoothCommManager", "mAckTimeout = " + ackTimeout);

            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

            if (timeout > ackTimeout)
                exchangeTimeout = timeout;
            else {
                exchangeTimeout = ackTimeout;
            }

            if ((commMode == 0) && downloadIdle) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new WaitDataTimeoutTask(), exchangeTimeout);
            }

            frameHelper = new ResponseFrame((byte) 68, srcBuf);
            sendFrame(frameHelper);

            btOpenCondition.close();

            openLock.unlock();
            LogUtil2.warn("BluetoothCommManager", "mSendFrameBlockConditione block");
            btOpenCondition.block();
            LogUtil2.error("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
            return r;
        }
        LogUtil2.error("BluetoothCommManager", "exchanging data,can't enter exchanging data");
        openLock.unlock();
        r = -1;

        return r;
    }

    /**
     * Unlike exchangeData, this skips the downloading check and the commMode test, and it does not
     * set discoveryActive.
     */
    private int startExchange(List srcBuf, long timeout) {
        int r = 0;
        openLock.lock();

        LogUtil2.error("BluetoothCommManager", "exchange timeout:" + timeout);

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (!reconnecting) {
            exchangeStartTime = System.currentTimeMillis();

            LogUtil2.warn("BluetoothCommManager", "Enter Sending!");

            reconnecting = true;
            setStateCode(3);

            byte[] cmdData = new byte[srcBuf.size()];
            for (int i = 0; i < srcBuf.size(); i++) {
                cmdData[i] = ((Byte) srcBuf.get(i)).byteValue();
            }

            ackTimeout = (srcBuf.size() / 3072 * 1000 + 2000);

            LogUtil2.warn("BluetoothCommManager", "mAckTimeout = " + ackTimeout);

            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

            if (timeout > ackTimeout)
                exchangeTimeout = timeout;
            else {
                exchangeTimeout = ackTimeout;
            }

            // Here the data timeout depends only on downloadIdle.
            if (downloadIdle) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new WaitDataTimeoutTask(), exchangeTimeout);
            }

            frameHelper = new ResponseFrame((byte) 68, srcBuf);
            sendFrame(frameHelper);

            btOpenCondition.close();

            openLock.unlock();
            LogUtil2.warn("BluetoothCommManager", "mSendFrameBlockConditione block");
            btOpenCondition.block();
            LogUtil2.error("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
            return r;
        }
        LogUtil2.error("BluetoothCommManager", "exchanging data,can't enter exchanging data");
        openLock.unlock();
        r = -1;

        return r;
    }

    /**
     * Packs the frame and writes it to dataThread. A NullPointerException, such as when dataThread
     * is null, starts a RestartThread. The result is always 0.
     */
    private int sendFrame(ResponseFrame responseFrame) {
        try {
            CommandPacket frame = FrameUtil.packFrame(responseFrame);
            dataThread.write(frame.toBytes());
        } catch (NullPointerException e) {
            LogUtil2.error("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");
            new RestartThread(this).start();
        }

        return 0;
    }

    @Override
    public int cancelExchange() {
        int ret = 0;
        LogUtil2.warn("BluetoothCommManager", "cancelExchange -- begin");
        openLock.lock();

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "cancelExchange: is downloading state,you cann't do anything ");
            openLock.unlock();
            return -4;
        }

        if (getStateCode() == 5) {
            LogUtil2.error("BluetoothCommManager",
                    "canceling ,can't cancel exchange again");
            openLock.unlock();
            return -3;
        }

        if (discoveryActive) {
            discoveryActive = false;
        }

        LogUtil2.warn("BluetoothCommManager", "cancelExchange -- set deviceState to STATE_CANCEL");

        setStateCode(5);
        // Setting reconnecting makes new exchanges return -1 until the state is reset.
        reconnecting = true;
        this.retryCount2 = 0;
        // The cancel waits on a fixed 1000 ms ack timeout, not one based on size.
        this.ackTimeout = 1000L;

        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }
        this.ackTimer = new Timer();
        this.ackTimer.schedule(new BluetoothCommManager.WaitAckTimeoutTask(),
                this.ackTimeout);

        ResponseFrame responseFrame = new ResponseFrame((byte) 67, null);
        this.sendFrame(responseFrame);

        openLock.unlock();

        LogUtil2.warn("BluetoothCommManager", "cancelExchange -- return");

        return ret;
    }

    @Override
    public synchronized void closeDevice() {

        long tempTime1;

        openLock.lock();

        if (!opened) {
            LogUtil2.warn("BluetoothCommManager", "closeDevice--not open");
            openLock.unlock();
            return;
        }

        LogUtil2.warn("BluetoothCommManager", "closing device");

        // closing and the fields shared with ConnectStateReceiver are static, so they affect every
        // instance.
        closing = true;
        closeRequested = true;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.dataReady = false;

        // This wakes an exchangeData or startExchange caller blocked on the condition, so it does
        // not hang after the close.
        this.btOpenCondition.open();

        if (this.exchangeTimer != null) {
            this.exchangeTimer.cancel();
            this.exchangeTimer = null;
        }
        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }

        // removeMessages(0) only drops messages with code 0, before the looper is quit.
        if (connectHandler != null) {
            connectHandler.removeMessages(0);
            connectHandler.getLooper().quit();
            connectHandler = null;
            this.ctrlThread = null;
        }

        if (this.dataHandler != null) {
            this.dataHandler.removeMessages(0);
            this.dataHandler.getLooper().quit();
            this.dataHandler = null;
            this.unpackThread = null;
        }

        if (setupConnectionThread != null) {
            setupConnectionThread.cancel2();
            SetupConnectionThread thread_temp = setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupConnectionThread = null;
        }

        if (this.dataThread != null) {
            this.dataThread.cancel3();
            this.dataThread = null;
        }

        tempTime1 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        // Waits up to 3000 ms for the ACL disconnect broadcast, or only 500 ms if one was already
        // seen.
        if (!disconnectBroadcastSeen) {
            aclDisconnectCondition.block(3000L);
        } else {
            aclDisconnectCondition.block(500L);
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The condition is closed again so the next close waits for a new broadcast.
        aclDisconnectCondition.close();

        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        LogUtil2.warn("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
        // The flag is cleared only when unregistering succeeds; exceptions are logged and the flag
        // is left set.
        if (connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--55--");
            }
        }

        this.connected = false;

        resetDeviceState();

        // An active download is ended and downloadCondition is opened, so any thread waiting on
        // the download is released.
        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "closeDevice:downloadFlag=true,reset it");

            this.downloadQueue.clear();
            this.downloading = false;
            this.downloadAborted = false;
            this.downloadIndex = 0;
            this.downloadIdle = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            downloadCondition.open();
        }

        commMode = -1;


        this.discoveryActive = false;
        lastError2 = -1;
        bondRequestSent = false;
        connectedDevice = null;

        if (scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--7");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }

        long tempTime2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager",
                "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // If no disconnect broadcast arrived and less than 2000 ms has passed, the method sleeps
        // another 1000 ms before returning.
        if (!disconnectBroadcastSeen && (tempTime2 - tempTime1 < 2000)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The flag is cleared so the next close uses the full 3000 ms wait again.
        disconnectBroadcastSeen = false;
        stateLock = null;
        this.openLock.unlock();
        LogUtil2.warn("BluetoothCommManager", "closing device end");
    }

    /**
     * Ends an exchange: it restores the default timeouts of 1000 and 5000 ms, sets state code 2
     * and clears the busy flag.
     */
    final void resetExchangeState() {
        ackTimeout = 1000L;
        exchangeTimeout = 5000L;

        setStateCode(2);
        reconnecting = false;
    }

    /**
     * Like resetExchangeState, but it sets state code 0 and also marks the device not opened.
     */
    private void resetDeviceState() {

        this.ackTimeout = 1000L;
        this.exchangeTimeout = 5000L;

        setStateCode(0);
        this.reconnecting = false;
        this.opened = false;
    }

    @Override
    public synchronized void closeResource() {
        long tempTime1;

        openLock.lock();
        if (!opened) {
            LogUtil2.warn("BluetoothCommManager", "closeResource--not open");
            openLock.unlock();
            return;
        }

        LogUtil2.warn("BluetoothCommManager", "closing Resource");
        closing = true;

        closeRequested = true;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        dataReady = false;

        btOpenCondition.open();

        if (exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }
        if (ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }

        if (connectHandler != null) {
            connectHandler.removeMessages(0);
            connectHandler.getLooper().quit();
            connectHandler = null;
            ctrlThread = null;
        }

        if (dataHandler != null) {
            dataHandler.removeMessages(0);
            dataHandler.getLooper().quit();
            dataHandler = null;
            unpackThread = null;
        }

        if (setupConnectionThread != null) {
            setupConnectionThread.cancel2();
            SetupConnectionThread thread_temp = setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupConnectionThread = null;
        }

        if (dataThread != null) {
            dataThread.cancel3();
            dataThread = null;
        }

        tempTime1 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        if (!disconnectBroadcastSeen) {
            aclDisconnectCondition.block(3000L);
        } else {
            aclDisconnectCondition.block(500L);
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        aclDisconnectCondition.close();

        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        LogUtil2.warn("BluetoothCommManager",
                "closeResource()--ConnectStateReceiverRegistered="
                        + connectStateReceiverRegistered);
        if (connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager",
                        "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager",
                        "--unknown Exception catched--57--");
            }
        }

        resetDeviceState();

        connected = false;

        if (downloading) {
            LogUtil2.error("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");

            downloadQueue.clear();
            downloading = false;
            downloadAborted = false;
            downloadIndex = 0;
            downloadIdle = true;
            downloadState = DownloadState.DOWNLOAD_END;
            downloadCondition.open();
        }

        commMode = -1;

        discoveryActive = false;
        lastError2 = -1;
        bondRequestSent = false;
        connectedDevice = null;

        if (scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }

        long tempTime2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager",
                "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
                        + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        if (!disconnectBroadcastSeen && (tempTime2 - tempTime1 < 2000)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        disconnectBroadcastSeen = false;
        stateLock = null;

        openLock.unlock();
        LogUtil2.warn("BluetoothCommManager", "closing Resource end");
    }
}
