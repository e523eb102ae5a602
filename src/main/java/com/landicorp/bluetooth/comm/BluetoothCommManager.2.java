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
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
    static Context appContext;
    /** 连接时的广播注册状态 */
    static boolean connectStateReceiverRegistered = false;
    static boolean bondReceiverRegistered = false;
    static boolean closing = false;
    static BluetoothDevice connectedDevice = null;
    static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
    SetupConnectionThread setupConnectionThread;
    private BluetoothAdapter bluetoothAdapter;
    Lock openLock = null;
    Lock stateLock = null;
    boolean opened = false;
    boolean reconnecting = false;
    boolean setupSucceeded = false;
    ConditionVariable connectCondition = null;
    ConditionVariable pairCondition = null;
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
    HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    boolean setupFailed = false;
    boolean bondedLastTime = false;
    boolean frameError = false;
    boolean mOpening = false;
    boolean aborted = false;
    short pinCode = -1;
    short pairResult = -1;
    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    ConditionVariable setupWaitCondition = null;
    int retryCount = 0;
    String mAddress = null;
    boolean dataReady = false;
    int errorCount = 0;
    boolean closeRequested = false;
    int commMode = -1;
    boolean bondRequestSent = false;
    BluetoothDevice remoteDevice = null;
    int bondAttempts = 0;
    int bondRetryCount = 0;
    boolean aborted2 = false;
    Timer mScanTimeoutTimer = null;
    FrameState frameState = FrameState.STX;
    ArrayList sendQueue = new ArrayList<>();
    ArrayList receiveQueue = new ArrayList<>();
    CommandPacket frameParser = null;
    byte sequenceNumber = 0;
    Object mTransferBufferLock = new Object();
    boolean usercancel = false;
    boolean mAborted = false;
    int lastError2 = -1;
    /** 用于通知蓝牙打开失败状态 */
    boolean bondSucceeded = false;
    ConditionVariable enableCondition = null;
    BluetoothAdapter defaultAdapter = null;
    /** 蓝牙打开状态广播接收器 */
    private final BroadcastReceiver bluetoothStateReceiver = new AdapterStateReceiver(this);
    /**
     * 蓝牙配对广播接收器
     */
    @SuppressLint("DefaultLocale")
    private BroadcastReceiver pairingReceiver = new PairingReceiver(this);

    /**
     * 带参的打开设备方式 MAC地址
     */
    public synchronized int tryOpenDevice2(String address, ModeConfig modeConfig) {
        int openResult;
        openLock.lock();
        // A second open on an already opened manager succeeds without touching any state.
        if (this.opened) {
            openLock.unlock();
            openResult = 0;
        } else {
            LogUtil2.warn("BluetoothCommManager", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
            LogUtil2.warn("BluetoothCommManager", "mac=" + address);
            LogUtil2.warn("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
            mOpening = true;
            // Device search is stopped before connecting; the adapter's own discovery is also
            // cancelled below.
            CommunicationManagerBase.stopSearchDevices();
            this.mAddress = address;
            dataReady = false;
            this.retryCount = 0;
            this.errorCount = 0;
            this.commMode = 0;
            this.lastError2 = -1;
            bondRequestSent = false;
            this.pairCondition = new ConditionVariable();
            bondAttempts = 0;
            usercancel = false;
            bondReceiverRegistered = false;
            mAborted = false;
            stateLock = new ReentrantLock();
            closing = false;
            setupFailed = false;
            frameError = false;
            aborted = false;
            bondRetryCount = 0;
            pairResult = -1;
            aborted2 = true;
            if (this.mScanTimeoutTimer != null) {
                LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--cancel mScanTimeoutTimer--2");
                this.mScanTimeoutTimer.cancel();
                this.mScanTimeoutTimer = null;
            }
            // The framing state and both queues are reset under mTransferBufferLock, so the data
            // threads never see a half-reset buffer.
            synchronized (this.mTransferBufferLock) {
                this.frameState = FrameState.STX;
                this.sendQueue.clear();
                this.receiveQueue.clear();
                this.frameParser = new CommandPacket();
                this.sequenceNumber = (byte) 0;
            }
            // The address is checked only after all per-open state has been reset, so even a
            // rejected address leaves that state cleared.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                LogUtil2.error("BluetoothCommManager", "tryOpenDevice--bluetooth device is not legal," + address);
                openLock.unlock();
                openResult = -1;
            } else {
                bluetoothAdapter = defaultAdapter;
                BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                this.remoteDevice = remoteDevice;
                connectedDevice = remoteDevice;
                if (!bluetoothAdapter.isEnabled()) {
                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--Bluetooth is not open,opening now!");
                    // The state receiver runs on its own looper thread; that thread is quit on
                    // every exit from this block.
                    HandlerThread t = new HandlerThread("BluetoothOPThread");
                    t.start();
                    Handler p = new Handler(t.getLooper());
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        appContext.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, p);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--IllegalStateException--1-1-");
                        t.quit();
                        openLock.unlock();
                        return -2;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--registerReceiver-unknow Exception catched--3--");
                        t.quit();
                        openLock.unlock();
                        return -2;
                    }
                    // If enable() returns false, the receiver is unregistered and the call returns
                    // -2 without waiting.
                    if (bluetoothAdapter.enable()) {
                        // Waits at most 10000 ms for enableCondition; the wait ends early only if
                        // something opens the condition, and close() re-arms it for the next open.
                        enableCondition.block(10000);
                        enableCondition.close();
                    } else {
                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--Bluetooth is opening failed !");
                        try {
                            appContext.unregisterReceiver(bluetoothStateReceiver);
                        } catch (IllegalArgumentException e) {
                            LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--IllegalArgumentException");
                        } catch (Exception e) {
                            LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--9--");
                        }
                        t.quit();
                        openLock.unlock();
                        return -2;
                    }
                    try {
                        appContext.unregisterReceiver(bluetoothStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--10--");
                    }
                    t.quit();

                    // After the adapter is enabled, opening goes on only if bondSucceeded is true;
                    // this method never sets that flag, so it must be set while enableCondition is
                    // being waited on.
                    if (!this.bondSucceeded) {
                        openLock.unlock();
                        return -2;
                    }
                }
                if (bluetoothAdapter.isDiscovering()) {
                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--is discovering, cancelDisCovery");
                    bluetoothAdapter.cancelDiscovery();
                }
                this.pairingThread = new HandlerThread("acmerobertbluetoothmangerbroadcastthread");
                this.pairingThread.start();
                this.pairingHandler = new Handler(this.pairingThread.getLooper());
                IntentFilter localIntentFilter = new IntentFilter();
                localIntentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
                localIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // With the highest priority, this receiver gets the pairing and bond broadcasts
                // before lower-priority receivers.
                localIntentFilter.setPriority(Integer.MAX_VALUE);
                try {
                    appContext.registerReceiver(this.pairingReceiver, localIntentFilter, null, pairingHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--IllegalStateException--2-1-");
                    this.pairingThread.quit();
                    openLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--registerReceiver-unknow Exception catched--4--");
                    this.pairingThread.quit();
                    openLock.unlock();
                    return -2;
                }

                closeRequested = false;
                LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);

                // The connect-state receiver is static and shared, so it is registered once. The
                // unregister call first clears any earlier registration; when nothing is
                // registered, the IllegalArgumentException is logged and ignored.
                if (!connectStateReceiverRegistered) {
                    try {
                        appContext.unregisterReceiver(connectStateReceiver);
                        connectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--Receiver not registered--7--");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--11--");
                    }

                    connectBroadcastThread = new HandlerThread(
                            "acmebluetoothmangerbroadcastthreadconnect");
                    connectBroadcastThread.start();
                    connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
                    // A new filter is built, so the pairing actions do not carry over to the
                    // connect-state receiver.
                    localIntentFilter = new IntentFilter();// 注意，这里是新建而不是第一步的简单复位
                    localIntentFilter
                            .addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 链接状态变化
                    localIntentFilter.setPriority(Integer.MAX_VALUE);

                    try {
                        appContext.registerReceiver(connectStateReceiver, localIntentFilter, null, connectBroadcastHandler);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--IllegalStateException--3-1-");

                        // If the second registration fails, the pairing receiver registered just
                        // before is undone, so no receiver is left behind.
                        this.pairingThread.quit();
                        try {
                            appContext.unregisterReceiver(this.pairingReceiver);
                        } catch (IllegalArgumentException e1) {
                            LogUtil2.error("BluetoothCommManager",
                                    "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                        } catch (Exception e1) {
                            LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--12--");
                        }
                        connectBroadcastThread.quit();
                        openLock.unlock();
                        return -2;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--registerReceiver-unknow Exception catched--5--");

                        pairingThread.quit();
                        try {
                            appContext.unregisterReceiver(this.pairingReceiver);
                        } catch (IllegalArgumentException e1) {
                            LogUtil2.error("BluetoothCommManager",
                                    "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                        } catch (Exception e1) {
                            LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--12--");
                        }

                        connectBroadcastThread.quit();
                        openLock.unlock();
                        return -2;
                    }
                    // The flag is set only after registration succeeds, so a failed register
                    // leaves it false and the next open tries again.
                    connectStateReceiverRegistered = true;
                }
                setTestBluetoothParameter(true, modeConfig.modeIndex);
                setupSucceeded = false;
                setupConnectionThread = new SetupConnectionThread(this, remoteDevice);
                LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----cancelDiscovery");

                // Discovery is cancelled again right before connecting.
                bluetoothAdapter.cancelDiscovery();
                LogUtil2.warn("BluetoothCommManager", "phone model=" + Build.MODEL);

                // A pinCode of 0 skips bonding and connects at once; any other value, including
                // the default -1, goes through the bond check below.
                if (pinCode == 0) {
                    LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--par file indicate this phone can not pair here.");
                    this.setupConnectionThread.setDaemon(true);
                    this.setupConnectionThread.start();
                    setStateCode(1);
                } else {
                    // createBond is called only for an unbonded device. BOND_BONDED and
                    // BOND_BONDING both take the else branch and connect directly.
                    if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        bondedLastTime = false;
                        try {
                            boolean testValue = BluetoothReflect.createBond(remoteDevice.getClass(), remoteDevice);

                            // If createBond returns false, the connection is still attempted
                            // without pairing instead of failing the open.
                            if (!testValue) {
                                LogUtil2.error("BluetoothCommManager", "tryOpenDevice--ClsUtils.createBond fail.");
                                this.setupConnectionThread.setDaemon(true);
                                this.setupConnectionThread.start();
                                setStateCode(1);
                            } else {
                                LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----wait pair");
                                // Waits up to 40000 ms for the pairing outcome, then drops the
                                // condition. Only the bond state read afterwards decides success,
                                // so a timeout and a wrong PIN end the same way.
                                pairCondition.block(40000);
                                pairCondition.close();
                                pairCondition = null;

                                if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                    this.setupConnectionThread.setDaemon(true);
                                    this.setupConnectionThread.start();
                                    setStateCode(1);
                                } else {
                                    this.pairingThread.quit();
                                    try {
                                        appContext.unregisterReceiver(this.pairingReceiver);
                                    } catch (IllegalArgumentException e) {
                                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                                    } catch (Exception e) {
                                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--13--");
                                    }
                                    if (this.connectBroadcastThread != null) {
                                        this.connectBroadcastThread.quit();
                                        this.connectBroadcastThread = null;
                                    } else {
                                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
                                    }

                                    try {
                                        appContext.unregisterReceiver(connectStateReceiver);
                                        connectStateReceiverRegistered = false;
                                    } catch (IllegalArgumentException e) {
                                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--Receiver not registered--133--");
                                    } catch (Exception e) {
                                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--14--");
                                    }

                                    // When pairing fails, the state is reported as 0 and the setup
                                    // thread is cancelled before its reference is dropped.
                                    setStateCode(0);
                                    if (this.setupConnectionThread != null) {
                                        this.setupConnectionThread.cancel2();
                                        SetupConnectionThread thread_temp = this.setupConnectionThread;
                                        try {
                                            thread_temp.interrupt();
                                        } catch (Exception e) {
                                            LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
                                        }
                                        this.setupConnectionThread = null;
                                    }

                                    try {
                                        // The short pause gives the interrupted setup thread time
                                        // to stop before the lock is released.
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice----pair timeout or pinCode wrong");

                                    openLock.unlock();
                                    return -2;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil2.error("BluetoothCommManager", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
                            if (this.setupConnectionThread != null) {
                                this.setupConnectionThread.setDaemon(true);
                                this.setupConnectionThread.start();
                                setStateCode(1);
                            } else {
                                LogUtil2.error("BluetoothCommManager", "tryOpenDevice--mSetupConnectionThread=null--1--");
                                this.pairingThread.quit();
                                try {
                                    appContext.unregisterReceiver(this.pairingReceiver);
                                } catch (IllegalArgumentException e1) {
                                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                                } catch (Exception e1) {
                                    LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--13--");
                                }
                                if (this.connectBroadcastThread != null) {
                                    this.connectBroadcastThread.quit();
                                    this.connectBroadcastThread = null;
                                } else {
                                    LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException e1) {
                                    LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--Receiver not registered--133--");
                                } catch (Exception e1) {
                                    LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--14--");
                                }

                                setStateCode(0);
                                if (this.setupConnectionThread != null) {
                                    this.setupConnectionThread.cancel2();
                                    SetupConnectionThread thread_temp = this.setupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e2) {
                                        LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                    }
                                    this.setupConnectionThread = null;
                                }

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager", "tryOpenDevice----mSetupConnectionThread=null,return -2");

                                openLock.unlock();
                                return -2;
                            }
                        }
                    } else {
                        bondedLastTime = true;
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--bonded last time, connect directly");
                        this.setupConnectionThread.setDaemon(true);
                        this.setupConnectionThread.start();
                        setStateCode(1);
                    }
                }

                long t1 = System.currentTimeMillis();
                // Waits up to 60000 ms for connectCondition; t1 and t2 measure how long the wait
                // actually took, for the timeout check below.
                connectCondition.block(60000);
                connectCondition.close();
                long t2 = System.currentTimeMillis();

                // The pairing receiver and its thread are released on both success and failure,
                // since pairing is over once the connect wait ends.
                this.pairingThread.quit();
                int openStatus;
                try {
                    appContext.unregisterReceiver(this.pairingReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--15--");
                }

                // Even a successful setup is thrown away if the user cancelled during the wait;
                // closeResourceInner releases what was built and the call returns -2.
                if (this.setupSucceeded) {
                    if (this.usercancel) {
                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                        closeResourceInner();
                        openLock.unlock();
                        openStatus = -2;
                    } else {

                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--creat CtrlThread");
                        this.ctrlThread = new CtrlThread(this);
                        this.ctrlThread.start();// 创建命令控制线程

                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--creat UnpackDataThread");
                        this.unpackThread = new UnpackDataThread(this);
                        this.unpackThread.start();// 创建数据处理线程
                        // The short sleep lets the control and unpack threads start before opened
                        // is set and state 2 is reported.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // opened is set only here. A later call sees it and returns 0 without
                        // reconnecting.
                        this.opened = true;
                        this.reconnecting = false;
                        this.setupConnectionThread = null;

                        setStateCode(2);

                        LogUtil2.error("BluetoothCommManager", "tryOpenDevice--connecting bluetooth success");
                        openLock.unlock();
                        openStatus = 0;
                    }
                } else {
                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--mSetupConnectionSuccess="+ this.setupSucceeded);
                    // Failure cleanup undoes the connect-state registration, so the next open
                    // registers it again.
                    if (this.connectBroadcastThread != null) {
                        this.connectBroadcastThread.quit();
                        this.connectBroadcastThread = null;
                    } else {
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--broadcastThreadConnect=null");
                    }

                    try {
                        appContext.unregisterReceiver(connectStateReceiver);
                        connectStateReceiverRegistered = false;
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice--Receiver not registered--133--");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager", "tryOpenDevice----unknown Exception catched--16--");
                    }

                    // setupFailed and state code 0 are set before the setup thread is torn down.
                    this.setupFailed = true;
                    setStateCode(0);
                    if (this.setupConnectionThread != null) {
                        // On failure, the helper thread is started before the wait on
                        // setupWaitCondition, which lasts up to 10000 ms. After that the setup
                        // thread is interrupted and dropped.
                        new OpenBondConditionThread45(this).start();
                        setupWaitCondition.block(10000);
                        setupWaitCondition.close();

                        SetupConnectionThread thread_temp = this.setupConnectionThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e) {
                            LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
                        }
                        this.setupConnectionThread = null;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil2.error("BluetoothCommManager", "tryOpenDevice--connecting bluetooth failed");
                    openLock.unlock();
                    // 等待时间超过59秒视为超时
                    if (t2 - t1 > 59000L) {
                        openStatus = -3;
                    } else {
                        openStatus = -2;
                    }
                }
                openResult = openStatus;
            }
        }
        return openResult;
    }
}
