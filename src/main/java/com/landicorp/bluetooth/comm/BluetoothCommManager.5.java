package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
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

@SuppressLint({"DefaultLocale"})
public class BluetoothCommManager extends CommunicationManagerBase {
    static Context appContext = null;
    static BluetoothDevice connectedDevice = null;
    static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
    static boolean bondReceiverRegistered = false;
    static boolean closing = false;
    static boolean connectStateReceiverRegistered = false;
    static boolean waitingForConnect = false;

    Lock openLock = null;
    Lock stateLock = null;
    boolean opened = false;
    boolean reconnecting = false;
    boolean setupSucceeded = false;
    ConditionVariable connectCondition = null;
    ConditionVariable pairCondition = null;
    CommunicationCallBack callBack = null;
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
    HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    boolean setupFailed = false;
    boolean bondedLastTime = false;
    boolean frameError = false;
    boolean opening = false;
    boolean aborted = false;
    short pairCapability = (short) -1;
    short pairResult = (short) -1;
    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    ConditionVariable connectFailCondition = null;
    int retryCount = 0;
    String macAddress = null;
    boolean dataReady = false;
    int errorCount = 0;
    boolean closeRequested = false;
    int commMode = -1;
    boolean bondRequestSent = false;
    BluetoothDevice remoteDevice = null;
    int bondAttempts = 0;
    int bondRetryCount = 0;
    boolean aborted2 = false;
    Timer scanTimeoutTimer = null;
    SetupConnectionThread setupConnectionThread;
    FrameState frameState = FrameState.STX;
    ArrayList sendQueue = new ArrayList();
    ArrayList receiveQueue = new ArrayList();
    CommandPacket frameParser = null;
    byte sequenceNumber = (byte) 0;
    Object bufferLock = new Object();
    boolean userAborted = false;
    boolean pairing = false;

    private BluetoothAdapter bluetoothAdapter;

    int lastError2 = -1;

    boolean bondSucceeded = false;

    ConditionVariable enableCondition = null;

    BluetoothAdapter defaultAdapter = null;

    private final BroadcastReceiver bluetoothStateReceiver = new AdapterStateReceiver(this);

    @SuppressLint({"DefaultLocale"})
    private BroadcastReceiver pairingReceiver = new PairingRequestReceiver(this);

    @Override
    public synchronized int openDevice(String mac, CommunicationCallBack callback) {
        // openLock is taken on entry and must be released on every return path. Each early return
        // below unlocks it by hand, so any new exit must do the same or later opens will block.
        // The method is also synchronized, so two callers cannot interleave here.
        this.openLock.lock();
        // A second open while already open returns 0 and leaves the current connection and
        // callback unchanged.
        if (this.opened) {
            this.openLock.unlock();
            return 0;
        }
        LogUtil2.debug("BluetoothCommManager", "openDevice(identifiers,cb)");
        LogUtil2.debug("BluetoothCommManager", "mac=" + mac);
        LogUtil2.debug("BluetoothCommManager", "commMode = MODE_DUPLEX");
        // All per-connection state is reset before the address is validated, so even a call
        // rejected with -1 clears the queues, counters and flags left by the last session.
        this.opening = true;
        CommunicationManagerBase.stopSearchDevices();
        this.macAddress = mac;
        this.callBack = callback;
        this.dataReady = false;
        this.retryCount = 0;
        this.errorCount = 0;
        this.commMode = 1;
        this.lastError2 = -1;
        this.bondRequestSent = false;
        this.pairCondition = new ConditionVariable();
        this.bondAttempts = 0;
        this.userAborted = false;
        bondReceiverRegistered = false;
        this.pairing = false;
        this.stateLock = new ReentrantLock();
        closing = false;
        this.setupFailed = false;
        this.frameError = false;
        this.aborted = false;
        this.bondRetryCount = 0;
        this.pairResult = (short) -1;
        this.aborted2 = false;
        // A scan timer still running from an earlier search is cancelled so it cannot fire during
        // this open.
        if (this.scanTimeoutTimer != null) {
            LogUtil2.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--3");
            this.scanTimeoutTimer.cancel();
            this.scanTimeoutTimer = null;
        }
        // The frame parser and both queues are rebuilt under bufferLock because the control and
        // unpack threads use the same objects under that lock.
        synchronized (this.bufferLock) {
            this.frameState = FrameState.STX;
            this.sendQueue.clear();
            this.receiveQueue.clear();
            this.frameParser = new CommandPacket();
            this.sequenceNumber = (byte) 0;
        }
        // Returns -1 only for a malformed address string. Every other failure in this method
        // returns -2 or -3.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager", "bluetooth device is not legal," + mac);
            this.openLock.unlock();
            return -1;
        }
        this.bluetoothAdapter = this.defaultAdapter;
        this.remoteDevice = this.bluetoothAdapter.getRemoteDevice(mac);
        connectedDevice = this.remoteDevice;
        if (!this.bluetoothAdapter.isEnabled()) {
            LogUtil2.error("BluetoothCommManager", "Bluetooth is not open,opening now!");
            // The state receiver runs on its own looper thread. The enable wait below blocks this
            // thread, so the receiver has to deliver on another thread to open enableCondition.
            HandlerThread bluetoothOPThread = new HandlerThread("BluetoothOPThread");
            bluetoothOPThread.start();
            Handler bluetoothOPThreadHandler = new Handler(bluetoothOPThread.getLooper());
            try {
                // The looper is given 200 ms to start before the receiver is registered on it.
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                appContext.registerReceiver(this.bluetoothStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, bluetoothOPThreadHandler);
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
                LogUtil2.error("BluetoothCommManager", "IllegalStateException--1-2-");
                bluetoothOPThread.quit();
                this.openLock.unlock();
                return -2;
            } catch (Exception e3) {
                e3.printStackTrace();
                LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--6--");
                bluetoothOPThread.quit();
                this.openLock.unlock();
                return -2;
            }
            if (this.bluetoothAdapter.enable()) {
                // wait until the adapter state receiver reports the adapter as switched on
                this.enableCondition.block(10000);
                this.enableCondition.close();
                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException. That is expected on teardown and is only logged.
                    appContext.unregisterReceiver(this.bluetoothStateReceiver);
                } catch (IllegalArgumentException e4) {
                    LogUtil2.debug("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e5) {
                    LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--18--");
                }
                bluetoothOPThread.quit();
                if (!this.bondSucceeded) {
                    this.openLock.unlock();
                    return -2;
                }
            } else {
                LogUtil2.error("BluetoothCommManager", "Bluetooth is opening failed !");
                try {
                    appContext.unregisterReceiver(this.bluetoothStateReceiver);
                } catch (IllegalArgumentException e6) {
                    LogUtil2.debug("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e7) {
                    LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--17--");
                }
                bluetoothOPThread.quit();
                this.openLock.unlock();
                return -2;
            }
        }
        // A running discovery is cancelled before connecting, since discovery competes with the
        // connection for the adapter.
        if (this.bluetoothAdapter.isDiscovering()) {
            LogUtil2.error("BluetoothCommManager", "is discovering, cancelDisCovery");
            this.bluetoothAdapter.cancelDiscovery();
        }
        this.pairingThread = new HandlerThread("acmebluetoothmangerbroadcastthread");
        this.pairingThread.start();
        this.pairingHandler = new Handler(this.pairingThread.getLooper());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // The highest priority lets this receiver see PAIRING_REQUEST and BOND_STATE_CHANGED ahead
        // of other receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        try {
            appContext.registerReceiver(this.pairingReceiver, intentFilter, null, this.pairingHandler);
        } catch (IllegalStateException e8) {
            e8.printStackTrace();
            LogUtil2.error("BluetoothCommManager", "IllegalStateException--2-2-");
            this.pairingThread.quit();
            this.openLock.unlock();
            return -2;
        } catch (Exception e9) {
            e9.printStackTrace();
            LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--7--");
            this.pairingThread.quit();
            this.openLock.unlock();
            return -2;
        }
        this.closeRequested = false;
        LogUtil2.debug("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
        if (!connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e10) {
                LogUtil2.debug("BluetoothCommManager", "Receiver not registered--8--");
            } catch (Exception e11) {
                LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--19--");
            }
            // ACL_DISCONNECTED is delivered on a dedicated looper thread, so the disconnect
            // handling never runs on the thread blocked in this method.
            this.connectBroadcastThread = new HandlerThread("acmebluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());
            IntentFilter intentFilterConnect = new IntentFilter();
            intentFilterConnect.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilterConnect.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(connectStateReceiver, intentFilterConnect, null, this.connectBroadcastHandler);
            } catch (IllegalStateException e12) {
                // If registration fails, everything set up so far is undone: the pairing thread,
                // the pairing receiver and the connect thread.
                e12.printStackTrace();
                LogUtil2.error("BluetoothCommManager", "IllegalStateException--3-2-");
                this.pairingThread.quit();
                try {
                    appContext.unregisterReceiver(this.pairingReceiver);
                } catch (IllegalArgumentException e13) {
                    LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e14) {
                    LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                this.connectBroadcastThread.quit();
                this.openLock.unlock();
                return -2;
            } catch (Exception e15) {
                e15.printStackTrace();
                LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--8--");
                this.pairingThread.quit();
                try {
                    appContext.unregisterReceiver(this.pairingReceiver);
                } catch (IllegalArgumentException e16) {
                    LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e17) {
                    LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                this.connectBroadcastThread.quit();
                this.openLock.unlock();
                return -2;
            }
            // This flag is static and shared across instances, so a later open skips registering
            // the disconnect receiver again while it is set.
            connectStateReceiverRegistered = true;
        }
        this.setupSucceeded = false;
        // The setup thread is created here but only started on one of the branches below. Each
        // branch marks it daemon so it cannot keep the process alive.
        this.setupConnectionThread = new SetupConnectionThread(this.remoteDevice);
        LogUtil2.debug("BluetoothCommManager", "opendevice()--cancelDiscovery");
        this.bluetoothAdapter.cancelDiscovery();
        LogUtil2.debug("BluetoothCommManager", "phone model=" + Build.MODEL);
        // A pairCapability of 0 skips bonding entirely and starts the connection thread at once.
        // The default of -1 goes through the bond-state check below.
        if (this.pairCapability == (short) 0) {
            LogUtil2.debug("BluetoothCommManager", "par file indicate this phone can not pair here.");
            this.setupConnectionThread.setDaemon(true);
            this.setupConnectionThread.start();
            setStateCode(1);
        } else if (this.remoteDevice.getBondState() == 10) {
            this.bondedLastTime = false;
            try {
                // createBond is invoked through BluetoothReflect. If the call returns false,
                // connecting is still attempted without a bond.
                if (!BluetoothReflect.createBond(this.remoteDevice.getClass(), this.remoteDevice)) {
                    LogUtil2.error("BluetoothCommManager", "ClsUtils.createBond fail.");
                    this.setupConnectionThread.setDaemon(true);
                    this.setupConnectionThread.start();
                    setStateCode(1);
                } else {
                    LogUtil2.debug("BluetoothCommManager", "opendevice()--wait pair");
                    // Waits up to 40000 ms for the pairing receiver to report. The condition is
                    // then dropped to null, so a late broadcast has nothing left to signal.
                    boolean blocked = this.pairCondition.block(40000);
                    this.pairCondition.close();
                    this.pairCondition = null;
                    // The value 12 is BluetoothDevice.BOND_BONDED. The bond state is read again
                    // after the wait, so a bond that finished without signalling the condition
                    // still counts as success.
                    if (this.remoteDevice.getBondState() == 12) {
                        this.setupConnectionThread.setDaemon(true);
                        this.setupConnectionThread.start();
                        setStateCode(1);
                    } else {
                        LogUtil2.info("BluetoothCommManager", "pairing=" + this.pairing + ",block ret=" + blocked + ",creabBondCount=" + this.bondAttempts);
                        // The 40000 ms pair wait ran out with no pairing request seen. The device
                        // is then assumed to connect without bonding, so setup goes ahead and
                        // pairResult is set to 0.
                        if (!this.pairing && !blocked) {
                            this.pairResult = (short) 0;
                            this.setupConnectionThread.setDaemon(true);
                            this.setupConnectionThread.start();
                            setStateCode(1);
                        } else {
                            // Bonding is treated as failed, and open returns -2, when the pairing
                            // flag is set or fewer than 6 bond attempts were counted. Only when
                            // pairing is false and 6 or more attempts were made does it fall
                            // through and try the connection anyway, with pairResult set to 0.
                            if (this.pairing || this.bondAttempts < 6) {
                                this.pairingThread.quit();
                                try {
                                    appContext.unregisterReceiver(this.pairingReceiver);
                                } catch (IllegalArgumentException e18) {
                                    LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                                } catch (Exception e19) {
                                    LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--21--");
                                }
                                if (this.connectBroadcastThread != null) {
                                    this.connectBroadcastThread.quit();
                                    this.connectBroadcastThread = null;
                                } else {
                                    LogUtil2.debug("BluetoothCommManager", "broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException e20) {
                                    LogUtil2.debug("BluetoothCommManager", "Receiver not registered--133--");
                                } catch (Exception e21) {
                                    LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--22--");
                                }
                                // Before returning -2, the state code goes back to 0 and the setup
                                // thread, which was never started on this path, is cancelled and
                                // dropped.
                                setStateCode(0);
                                if (this.setupConnectionThread != null) {
                                    this.setupConnectionThread.cancel2();
                                    SetupConnectionThread setupConnectionThread_temp = this.setupConnectionThread;
                                    try {
                                        setupConnectionThread_temp.interrupt();
                                    } catch (Exception arg7) {
                                        LogUtil2.debug("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + arg7);
                                    }
                                    this.setupConnectionThread = null;
                                }
                                try {
                                    // Gives the released threads and receivers 100 ms to wind down
                                    // before the caller is told about the failure.
                                    Thread.sleep(100);
                                } catch (InterruptedException e22) {
                                    e22.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
                                this.openLock.unlock();
                                return -2;
                            }
                            this.pairResult = (short) 0;
                            this.setupConnectionThread.setDaemon(true);
                            this.setupConnectionThread.start();
                            setStateCode(1);
                        }
                    }
                }
            } catch (Exception e28) {
                e28.printStackTrace();
                LogUtil2.error("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
                if (this.setupConnectionThread == null) {
                    LogUtil2.error("BluetoothCommManager", "mSetupConnectionThread=null--2--");
                    this.pairingThread.quit();
                    try {
                        appContext.unregisterReceiver(this.pairingReceiver);
                    } catch (IllegalArgumentException e29) {
                        LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                    } catch (Exception e30) {
                        LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--21--");
                    }
                    if (this.connectBroadcastThread != null) {
                        this.connectBroadcastThread.quit();
                        this.connectBroadcastThread = null;
                    } else {
                        LogUtil2.debug("BluetoothCommManager", "broadcastThreadConnect=null");
                    }
                    try {
                        appContext.unregisterReceiver(connectStateReceiver);
                        connectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException e31) {
                        LogUtil2.debug("BluetoothCommManager", "Receiver not registered--133--");
                    } catch (Exception e32) {
                        LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--22--");
                    }
                    setStateCode(0);
                    if (this.setupConnectionThread != null) {
                        this.setupConnectionThread.cancel2();
                        SetupConnectionThread setupConnectionThread_temp3 = this.setupConnectionThread;
                        try {
                            setupConnectionThread_temp3.interrupt();
                        } catch (Exception arg73) {
                            LogUtil2.debug("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + arg73);
                        }
                        this.setupConnectionThread = null;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e33) {
                        e33.printStackTrace();
                    }
                    LogUtil2.error("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
                    this.openLock.unlock();
                    return -2;
                }
                this.setupConnectionThread.setDaemon(true);
                this.setupConnectionThread.start();
                setStateCode(1);
            }
        } else {
            // A device found already bonded connects directly with no pairing wait, and
            // bondedLastTime records that fact.
            this.bondedLastTime = true;
            LogUtil2.debug("BluetoothCommManager", "bonded last time, connect directly");
            this.setupConnectionThread.setDaemon(true);
            this.setupConnectionThread.start();
            setStateCode(1);
        }
        // wait for the setup thread to report the connection result
        long stamp = System.currentTimeMillis();
        // Waits up to 60000 ms for the setup thread to signal. The elapsed time is kept to tell a
        // timeout apart from an early failure.
        this.connectCondition.block(60000);
        this.connectCondition.close();
        long pastTime = System.currentTimeMillis() - stamp;
        waitingForConnect = false;
        // The pairing receiver and its thread are no longer needed once the connect attempt has
        // finished, whether it succeeded or not.
        this.pairingThread.quit();
        try {
            appContext.unregisterReceiver(this.pairingReceiver);
        } catch (IllegalArgumentException e34) {
            LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
        } catch (Exception e35) {
            LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--23--");
        }
        int retVal2;
        if (this.setupSucceeded) {
            // A connection that succeeded is still dropped if the user broke off the open while it
            // was in progress.
            if (this.userAborted) {
                LogUtil2.error("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                closeResourceInner();
                this.openLock.unlock();
                return -2;
            }
            LogUtil2.error("BluetoothCommManager", "creat CtrlThread");
            // The control and unpack threads start before opened is set. After a 100 ms pause the
            // state moves to 2 and open returns 0.
            this.ctrlThread = new CtrlThread(this);
            this.ctrlThread.start();
            LogUtil2.error("BluetoothCommManager", "creat UnpackDataThread");
            this.unpackThread = new UnpackDataThread(this);
            this.unpackThread.start();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e36) {
                e36.printStackTrace();
            }
            this.opened = true;
            this.reconnecting = false;
            setStateCode(2);
            this.setupConnectionThread = null;
            LogUtil2.error("BluetoothCommManager", "connecting bluetooth success");
            this.openLock.unlock();
            return 0;
        } else {
            LogUtil2.error("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupSucceeded);
            if (this.connectBroadcastThread != null) {
                this.connectBroadcastThread.quit();
                this.connectBroadcastThread = null;
            } else {
                LogUtil2.debug("BluetoothCommManager", "broadcastThreadConnect=null");
            }
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e37) {
                LogUtil2.debug("BluetoothCommManager", "Receiver not registered--133--");
            } catch (Exception e38) {
                LogUtil2.debug("BluetoothCommManager", "--unknown Exception catched--24--");
            }
            this.setupFailed = true;
            setStateCode(0);
            if (this.setupConnectionThread != null) {
                // SetupFailThread is started and signals connectFailCondition; this thread waits
                // at most 10000 ms for it before interrupting the setup thread.
                new SetupFailThread(this).start();
                this.connectFailCondition.block(10000);
                this.connectFailCondition.close();
                SetupConnectionThread setupConnectionThread_temp4 = this.setupConnectionThread;
                try {
                    setupConnectionThread_temp4.interrupt();
                } catch (Exception arg74) {
                    LogUtil2.debug("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + arg74);
                }
                this.setupConnectionThread = null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e39) {
                e39.printStackTrace();
            }
            LogUtil2.error("BluetoothCommManager", "connecting bluetooth failed");
            this.openLock.unlock();
            // a failure after the full connect wait is reported as a timeout
            if (pastTime > 59000) {
                retVal2 = -3;
            } else {
                retVal2 = -2;
            }
            return retVal2;
        }
    }

}
