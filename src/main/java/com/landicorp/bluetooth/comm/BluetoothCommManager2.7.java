package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// Manages Bluetooth connections: opening a device, pairing, and starting the transfer threads.
public class BluetoothCommManager2 extends CommunicationManagerBase {
    static Context context;
    private static boolean connectReceiverRegistered = false;
    static boolean setupInProgress = false;
    static boolean ackPending = false;
    static BluetoothDevice currentDevice = null;
    static boolean connectAborted = false;
    private static BroadcastReceiver connectStateReceiver = new StateChangeReceiver();
    SetupConnectionThread setupConnectionThread;
    private BluetoothAdapter bluetoothAdapter;
    Lock openLock = null;
    Lock stateLock = null;
    private boolean opened = false;
    private boolean closing = false;
    boolean setupSuccess = false;
    ConditionVariable connectCondition = null;
    ConditionVariable pairCondition = null;
    CommunicationCallBack callBack = null;
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    boolean connectFailed = false;
    boolean bondedLastTime = false;
    boolean pairingRequested = false;
    boolean opening = false;
    boolean connectFlag = false;
    short pairPolicy = -1;
    short pairResult = -1;
    private CtrlThread ctrlThread = null;
    private UnpackThread unpackThread = null;
    ConditionVariable failCondition = null;
    String pinCode = "0000";
    boolean connectStarted = false;
    private String macAddress = null;
    private boolean bondRequested = false;
    private int retryCount = 0;
    boolean receiverReady = false;
    int commMode = -1;
    boolean pairingInProgress;
    BluetoothDevice remoteDevice;
    int createBondCount;
    int connectAttempts;
    boolean active;
    private Timer scanTimeoutTimer;
    FrameState state;
    ArrayList sendQueue;
    ArrayList receiveQueue;
    CommandPacket frameBuffer;
    byte sequence;
    Object queueLock;
    boolean userBreak;
    boolean pairing;
    private int lastError;
    boolean bondSucceeded;
    ConditionVariable enableCondition;
    BluetoothAdapter defaultAdapter;
    private final BroadcastReceiver adapterStateReceiver;
    private BroadcastReceiver pairingReceiver;

    @Override
    public synchronized int openDeviceWithSetpin(String identifiers, String pinCode, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode) {
        this.openLock.lock();
        // A second open on an already opened manager does nothing and reports success, so the
        // callback and pin from the later call are ignored.
        if (opened) {
            this.openLock.unlock();
            return 0;
        }
        LogUtil2.warn("BluetoothCommManager_noAck", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
        LogUtil2.warn("BluetoothCommManager_noAck", "mac=" + identifiers);
        // MODE_DUPLEX maps to commMode 1 and MODE_MASTERSLAVE to 0; any other mode is rejected
        // before any state is reset.
        if (mode == CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) {
            this.commMode = 1;
            LogUtil2.warn("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_DUPLEX");
        } else if (mode == CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE) {
            this.commMode = 0;
            LogUtil2.warn("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            LogUtil2.warn("BluetoothCommManager_noAck", "opening device--CommunicationMode error");
            this.openLock.unlock();
            return -3;
        }
        this.opening = true;
        stopSearchDevices();
        this.connectStarted = true;
        this.pinCode = pinCode;
        this.macAddress = identifiers;
        this.callBack = cb;
        this.bondRequested = false;
        this.retryCount = 0;
        this.lastError = -1;
        this.pairingInProgress = false;
        // A fresh pairCondition and stateLock are created on every open, so waits left over from
        // an earlier attempt cannot release this one.
        this.pairCondition = new ConditionVariable();
        this.createBondCount = 0;
        this.userBreak = false;
        setupInProgress = false;
        this.pairing = false;
        this.stateLock = new ReentrantLock();
        ackPending = false;
        this.connectFailed = false;
        this.pairingRequested = false;
        this.connectFlag = false;
        this.connectAttempts = 0;
        this.pairResult = -1;
        this.active = false;
        if (this.scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--5");
            this.scanTimeoutTimer.cancel();
            this.scanTimeoutTimer = null;
        }
        // The frame parser restarts at STX with empty queues and sequence 0, so bytes from an
        // earlier session cannot leak into the new one.
        synchronized (this.queueLock) {
            this.state = FrameState.STX;
            this.sendQueue.clear();
            this.receiveQueue.clear();
            this.frameBuffer = new CommandPacket();
            this.sequence = (byte) 0;
        }
        // The address is checked only after the session state is reset, so a rejected address
        // still leaves the queues cleared.
        if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
            LogUtil2.error("BluetoothCommManager_noAck", "bluetooth device is not legal," + identifiers);
            this.openLock.unlock();
            return -1;
        }
        this.bluetoothAdapter = this.defaultAdapter;
        BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(identifiers);
        this.remoteDevice = remoteDevice;
        currentDevice = remoteDevice;
        // When the adapter is off it is switched on here and the open waits up to 10 seconds for
        // the STATE_CHANGED broadcast, handled on a temporary handler thread.
        if (!this.bluetoothAdapter.isEnabled()) {
            LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
            HandlerThread t = new HandlerThread("BluetoothOPThread");
            t.start();
            Handler h = new Handler(t.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            try {
                // The receiver must be registered before enable() is called, or the state change
                // broadcast could arrive before anyone is listening.
                context.registerReceiver(this.adapterStateReceiver, filter, (String) null, h);
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--1-4-");
                t.quit();
                this.openLock.unlock();
                return -2;
            } catch (Exception e3) {
                e3.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--11--");
                t.quit();
                this.openLock.unlock();
                return -2;
            }
            if (!this.bluetoothAdapter.enable()) {
                LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(this.adapterStateReceiver);
                } catch (IllegalArgumentException e4) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                } catch (Exception e5) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--33--");
                }
                t.quit();
                this.openLock.unlock();
                return -2;
            }
            // This waits at most 10 seconds; the open goes on only if bondSucceeded was set
            // meanwhile, otherwise it returns -2.
            this.enableCondition.block(10000);
            this.enableCondition.close();
            try {
                context.unregisterReceiver(this.adapterStateReceiver);
            } catch (IllegalArgumentException e6) {
                LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
            } catch (Exception e7) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--34--");
            }
            t.quit();
            if (!this.bondSucceeded) {
                this.openLock.unlock();
                return -2;
            }
        }
        // Discovery is cancelled because it competes with the connection for the radio.
        if (this.bluetoothAdapter.isDiscovering()) {
            LogUtil2.error("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
            this.bluetoothAdapter.cancelDiscovery();
        }
        this.pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        this.pairingThread.start();
        this.pairingHandler = new Handler(this.pairingThread.getLooper());
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        intent.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // Maximum priority lets this receiver see PAIRING_REQUEST before other receivers in the
        // ordered broadcast.
        intent.setPriority(Integer.MAX_VALUE);
        try {
            context.registerReceiver(this.pairingReceiver, intent, (String) null, this.pairingHandler);
        } catch (IllegalStateException e8) {
            e8.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--2-4-");
            this.pairingThread.quit();
            this.openLock.unlock();
            return -2;
        } catch (Exception e9) {
            e9.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--12--");
            this.pairingThread.quit();
            this.openLock.unlock();
            return -2;
        }
        this.receiverReady = false;
        LogUtil2.warn("BluetoothCommManager_noAck", "opendeviceWithsetpin()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        // The ACL disconnect receiver is static and shared by all instances, so it is registered
        // only when the flag says it is absent. The unregister call first clears any stale
        // registration the flag missed, and IllegalArgumentException there just means there was
        // none.
        if (!connectReceiverRegistered) {
            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e10) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--9--");
            } catch (Exception e11) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--35--");
            }
            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());
            IntentFilter connectIntent = new IntentFilter();
            connectIntent.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            connectIntent.setPriority(Integer.MAX_VALUE);
            try {
                context.registerReceiver(connectStateReceiver, connectIntent, (String) null, this.connectBroadcastHandler);
            } catch (IllegalStateException e12) {
                e12.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--3-4-");
                // When the disconnect receiver cannot be registered, the pairing receiver and its
                // thread registered just above are released as well, so nothing is left behind.
                this.pairingThread.quit();
                try {
                    context.unregisterReceiver(this.pairingReceiver);
                } catch (IllegalArgumentException e13) {
                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                } catch (Exception e14) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--36--");
                }
                this.connectBroadcastThread.quit();
                this.openLock.unlock();
                return -2;
            } catch (Exception e15) {
                e15.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--14--");
                this.pairingThread.quit();
                try {
                    context.unregisterReceiver(this.pairingReceiver);
                } catch (IllegalArgumentException e16) {
                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                } catch (Exception e17) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--36--");
                }
                this.connectBroadcastThread.quit();
                this.openLock.unlock();
                return -2;
            }
            connectReceiverRegistered = true;
        }
        this.setupSuccess = false;
        this.setupConnectionThread = new SetupConnectionThread(this, remoteDevice);
        LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
        this.bluetoothAdapter.cancelDiscovery();
        LogUtil2.warn("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);
        // pairPolicy 0 skips pairing and connects at once; every other value, including the
        // default -1, goes through the bond state check.
        switch (this.pairPolicy) {
            case 0:
                LogUtil2.warn("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
                this.setupConnectionThread.setDaemon(true);
                this.setupConnectionThread.start();
                setCurrentFrameNumber(1);
                break;
            default:
                // Bond state 10 is BOND_NONE and 12 is BOND_BONDED in BluetoothDevice.
                if (remoteDevice.getBondState() == 10) {
                    this.bondedLastTime = false;
                    try {
                        Class<?> btDeviceInstance = remoteDevice.getClass();
                        if (!BluetoothReflect.createBond(btDeviceInstance, remoteDevice)) {
                            LogUtil2.error("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
                            this.setupConnectionThread.setDaemon(true);
                            this.setupConnectionThread.start();
                            setCurrentFrameNumber(1);
                            break;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--wait pair");
                            // This waits up to 40 seconds for the pairing receiver to report a
                            // result; afterwards pairCondition is nulled so later broadcasts
                            // cannot signal it.
                            boolean block = this.pairCondition.block(40000);
                            this.pairCondition.close();
                            this.pairCondition = null;
                            if (remoteDevice.getBondState() == 12) {
                                this.setupConnectionThread.setDaemon(true);
                                this.setupConnectionThread.start();
                                setCurrentFrameNumber(1);
                                break;
                            } else {
                                LogUtil2.debug("BluetoothCommManager_noAck", "pairing=" + this.pairing + ",block ret=" + block + ",creabBondCount=" + this.createBondCount);
                                // When the device is still unbonded the open fails if pairing was
                                // in progress, or if the wait was signalled with fewer than 6
                                // createBond attempts. If no signal came before the timeout, or 6
                                // or more attempts were made, the connection is still tried with
                                // pairResult 0.
                                if (this.pairing || block) {
                                    // In this branch pairing is false, so the open fails only when
                                    // createBondCount is below 6. For example, a count of 3 aborts
                                    // with -2, while a count of 6 goes on to connect.
                                    if (this.pairing || this.createBondCount < 6) {
                                        this.pairingThread.quit();
                                        try {
                                            context.unregisterReceiver(this.pairingReceiver);
                                        } catch (IllegalArgumentException e18) {
                                            LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                                        } catch (Exception e19) {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--37--");
                                        }
                                        if (this.connectBroadcastThread != null) {
                                            this.connectBroadcastThread.quit();
                                            this.connectBroadcastThread = null;
                                        } else {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                                        }
                                        try {
                                            context.unregisterReceiver(connectStateReceiver);
                                            connectReceiverRegistered = false;
                                        } catch (IllegalArgumentException e20) {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                                        } catch (Exception e21) {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--38--");
                                        }
                                        // Frame number 0 marks the idle state, 1 marks a
                                        // connection in progress, and 2 marks an open connection.
                                        setCurrentFrameNumber(0);
                                        if (this.setupConnectionThread != null) {
                                            // The setup thread was built but never started on this
                                            // path, so cancel() and interrupt() only mark it dead
                                            // and no connection is attempted.
                                            this.setupConnectionThread.cancel();
                                            SetupConnectionThread thread_temp = this.setupConnectionThread;
                                            try {
                                                thread_temp.interrupt();
                                            } catch (Exception e22) {
                                                LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e22);
                                            }
                                            this.setupConnectionThread = null;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e23) {
                                            e23.printStackTrace();
                                        }
                                        LogUtil2.error("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
                                        this.openLock.unlock();
                                        return -2;
                                    }
                                    this.pairResult = 0;
                                    this.setupConnectionThread.setDaemon(true);
                                    this.setupConnectionThread.start();
                                    setCurrentFrameNumber(1);
                                    break;
                                } else {
                                    this.pairResult = 0;
                                    this.setupConnectionThread.setDaemon(true);
                                    this.setupConnectionThread.start();
                                    setCurrentFrameNumber(1);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e24) {
                        // If createBond throws, the setup thread is still started to try a direct
                        // connection; the teardown below runs only when that thread was never
                        // created.
                        e24.printStackTrace();
                        LogUtil2.error("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
                        if (this.setupConnectionThread == null) {
                            LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionThread=null--4--");
                            this.pairingThread.quit();
                            try {
                                context.unregisterReceiver(this.pairingReceiver);
                            } catch (IllegalArgumentException e25) {
                                LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                            } catch (Exception e26) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--37--");
                            }
                            if (this.connectBroadcastThread != null) {
                                this.connectBroadcastThread.quit();
                                this.connectBroadcastThread = null;
                            } else {
                                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                            }
                            try {
                                context.unregisterReceiver(connectStateReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException e27) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                            } catch (Exception e28) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--38--");
                            }
                            setCurrentFrameNumber(0);
                            if (this.setupConnectionThread != null) {
                                this.setupConnectionThread.cancel();
                                SetupConnectionThread thread_temp = this.setupConnectionThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception e29) {
                                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e29);
                                }
                                this.setupConnectionThread = null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e30) {
                                e30.printStackTrace();
                            }
                            LogUtil2.error("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
                            this.openLock.unlock();
                            return -2;
                        }
                        this.setupConnectionThread.setDaemon(true);
                        this.setupConnectionThread.start();
                        setCurrentFrameNumber(1);
                        break;
                    }
                } else {
                    this.bondedLastTime = true;
                    LogUtil2.warn("BluetoothCommManager_noAck", "bonded last time, connect directly");
                    this.setupConnectionThread.setDaemon(true);
                    this.setupConnectionThread.start();
                    setCurrentFrameNumber(1);
                    break;
                }
        }
        long start_time = System.currentTimeMillis();
        // The setup thread signals connectCondition when it finishes, and this wait gives up after
        // 60 seconds. The elapsed time is kept to tell a timeout apart from an early failure.
        this.connectCondition.block(60000);
        this.connectCondition.close();
        long connectionTimeDuration = System.currentTimeMillis() - start_time;
        // connectAborted is static, so it is cleared here before the next open can read it.
        connectAborted = false;
        // The pairing receiver is no longer needed once the connection attempt has ended, whatever
        // its result.
        this.pairingThread.quit();
        try {
            context.unregisterReceiver(this.pairingReceiver);
        } catch (IllegalArgumentException e31) {
            LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
        } catch (Exception e32) {
            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--39--");
        }
        if (this.setupSuccess) {
            // A connection that succeeds after the user broke off the open is closed again instead
            // of being reported as open.
            if (this.userBreak) {
                LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
                closeResourceInner();
                this.openLock.unlock();
                return -2;
            }
            LogUtil2.error("BluetoothCommManager_noAck", "creat CtrlThread");
            // The control thread and the unpack thread are started only on success. The 100 ms
            // sleep gives them time to start before opened is set and frame number 2 is published.
            this.ctrlThread = new CtrlThread(this);
            this.ctrlThread.start();
            LogUtil2.error("BluetoothCommManager_noAck", "creat UnpackDataThread");
            this.unpackThread = new UnpackThread(this);
            this.unpackThread.start();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e33) {
                e33.printStackTrace();
            }
            this.opened = true;
            this.closing = false;
            setCurrentFrameNumber(2);
            LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth success");
            this.openLock.unlock();
            return 0;
        }
        LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + this.setupSuccess);
        if (this.connectBroadcastThread != null) {
            this.connectBroadcastThread.quit();
            this.connectBroadcastThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
        }
        try {
            context.unregisterReceiver(connectStateReceiver);
            connectReceiverRegistered = false;
        } catch (IllegalArgumentException e34) {
            LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
        } catch (Exception e35) {
            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--40--");
        }
        // connectFailed is set before ConnectTimeoutThread starts so that thread and the setup
        // thread see that the attempt is over; the wait for its signal is capped at 10 seconds.
        this.connectFailed = true;
        setCurrentFrameNumber(0);
        if (this.setupConnectionThread != null) {
            new ConnectTimeoutThread(this).start();
            this.failCondition.block(10000);
            this.failCondition.close();
            SetupConnectionThread thread_temp = this.setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e36) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e36);
            }
            this.setupConnectionThread = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e37) {
            e37.printStackTrace();
        }
        LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed");
        this.openLock.unlock();
        // A wait longer than 59 seconds means the 60-second connect wait ran out, which returns
        // -3; a failure reported sooner returns -2.
        return connectionTimeDuration > 59000 ? -3 : -2;
    }

}
