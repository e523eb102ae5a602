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

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase
{
    private static final String TAG = "BluetoothCommManager";

    private BluetoothAdapter bluetoothAdapter;

    static Context appContext;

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

    short frameLength = -1;

    short pairResult = -1;

    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
    ConditionVariable closeWait = null;

    int retryCount = 0;

    String pinCode = "0000";
    boolean connected = false;
    String macAddress = null;

    boolean dataReady = false;

    int errorCount = 0;

    boolean closeRequested = false;

    int commMode = -1;//0:Master/slave    1:Duplex

    boolean bondRequestSent = false;

    static BluetoothDevice connectedDevice = null;

    BluetoothDevice remoteDevice = null;

    int bondAttempts = 0;

    int bondRetryCount = 0;

    boolean aborted2 = false;

    Timer scanTimeoutTimer = null;



    static boolean bondReceiverRegistered = false;

    boolean userAborted = false;

    boolean pairing = false;

    int lastError2 = -1;

    boolean bondSucceeded = false;

    ConditionVariable enableCondition = null;

    BluetoothAdapter defaultAdapter = null;

    static boolean closing = false;

    FrameState frameState = FrameState.STX;
    ArrayList sendQueue=new ArrayList();
    ArrayList receiveQueue = new ArrayList();
    CommandPacket frameParser = null;
    byte sequenceNumber = 0;
    Object bufferLock=new Object();

    private final BroadcastReceiver bluetoothStateReceiver = new AdapterStateReceiver(this);

    SetupConnectionThread setupConnectionThread;

    @SuppressLint("DefaultLocale")
    private BroadcastReceiver pairingReceiver = new PairingRequestReceiver(this);

    static boolean connectStateReceiverRegistered = false;

    static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();

    static boolean waitingForConnect = false;


    /**
     * Opens the link to the device at mac. Returns 0 if already opened or on success, -1 if mac is
     * not a valid Bluetooth address, -3 for an unknown mode or when the connect wait ran past 59
     * s, and -2 for every other failure. openLock is taken first and released on every return
     * path, so any new early return must unlock it too.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String mac, String pinCode, CommunicationCallBack cb, CommunicationMode mode)
    {
        // Held for the whole open, including the blocking waits of up to 10 s, 40 s and 60 s
        // below, so a second caller waits here rather than starting a parallel open.
        openLock.lock();
        // A repeat call on an open link returns 0 without touching state or the callback.
        if (opened) {
            openLock.unlock();
            return 0;
        }
        LogUtil2.warn(TAG, "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
        LogUtil2.warn(TAG, "mac=" + mac);
        if (mode == CommunicationMode.MODE_DUPLEX) {
            commMode = 1;
            LogUtil2.warn(TAG, "opening device--CommunicationMode=MODE_DUPLEX");
        } else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
            commMode = 0;
            LogUtil2.warn(TAG, "opening device--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            LogUtil2.warn(TAG, "opening device--CommunicationMode error");
            openLock.unlock();
            return -3;
        }

        // The mode check above runs before any state changes, so a bad mode leaves the previous
        // session's fields as they were.
        opening = true;

        stopSearchDevices();

        connected = true;
        this.pinCode = pinCode;
        this.macAddress = mac;
        this.callBack = cb;

        dataReady = false;
        retryCount = 0;
        errorCount = 0;
        lastError2 = -1;

        bondRequestSent = false;

        pairCondition = new ConditionVariable();

        bondAttempts = 0;

        userAborted = false;
        // This flag is static, so resetting it here affects every instance.
        bondReceiverRegistered = false;
        pairing = false;

        // A fresh lock per open; code that still holds the old stateLock from a previous session
        // does not block this one.
        stateLock = new ReentrantLock();

        closing = false;
        setupFailed = false;
        frameError = false;
        this.aborted = false;

        bondRetryCount = 0;

        pairResult = -1;

        aborted2 = false;

        if (scanTimeoutTimer != null) {
            LogUtil2.warn(TAG, "cancel mScanTimeoutTimer--5");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }

        // Framing state and both queues are reset under bufferLock, the lock the queues are
        // guarded by, so no other thread sees a half-cleared buffer or a stale parser.
        synchronized (this.bufferLock)
        {
            this.frameState = FrameState.STX;
            this.sendQueue.clear();
            this.receiveQueue.clear();
            this.frameParser = new CommandPacket();
            sequenceNumber = 0;
        }
        // The address is checked only after all session state has been reset, so a -1 return still
        // leaves that state cleared and the new pinCode, mac and callBack stored.
        if (!BluetoothAdapter.checkBluetoothAddress(mac))
        {
            LogUtil2.error(TAG, "bluetooth device is not legal," + mac);
            openLock.unlock();
            return -1;
        }
        BluetoothDevice remoteDevice = null;
        // defaultAdapter must already be set when this runs; the adapter is not looked up here.
        bluetoothAdapter = defaultAdapter;
        remoteDevice = bluetoothAdapter.getRemoteDevice(mac);

        this.remoteDevice = remoteDevice;

        // Static, so it holds the device of the most recent open across instances.
        connectedDevice = remoteDevice;

        if (!bluetoothAdapter.isEnabled()) {
            LogUtil2.error(TAG, "Bluetooth is not open,opening now!");

            HandlerThread thread = new HandlerThread("BluetoothOPThread");
            thread.start();
            Handler handler = new Handler(thread.getLooper());

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            try {
                // The receiver runs on the looper of the new thread, not on this one, so it can
                // still be delivered while this thread blocks on enableCondition below.
                appContext.registerReceiver(
                        this.bluetoothStateReceiver,
                        new IntentFilter(
                                BluetoothAdapter.ACTION_STATE_CHANGED), null,
                        handler);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                LogUtil2.error(TAG, "IllegalStateException--1-4-");
                thread.quit();
                openLock.unlock();
                return -2;
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil2.error(TAG, "registerReceiver-unknow Exception catched--11--");
                thread.quit();
                openLock.unlock();
                return -2;
            }

            if (bluetoothAdapter.enable())
            {
                // Waits up to 10 s. The block result is ignored; only bondSucceeded below decides
                // whether to go on, so a timeout fails the open only if that flag is still false.
                enableCondition.block(10000);
                // Closed right away so the next wait on this condition blocks again instead of
                // passing at once.
                enableCondition.close();
                try {
                    // An IllegalArgumentException here means the receiver is no longer registered;
                    // it is logged and the open goes on.
                    appContext.unregisterReceiver(this.bluetoothStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn(TAG, "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn(TAG, "--unknown Exception catched--34--");
                }
                thread.quit();
                if (this.bondSucceeded == false) {
                    openLock.unlock();
                    return -2;
                }
            } else {
                LogUtil2.error(TAG, "Bluetooth is opening failed !");
                try {
                    appContext.unregisterReceiver(this.bluetoothStateReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    LogUtil2.warn(TAG,"IllegalArgumentException");
                }
                catch (Exception e)
                {
                    LogUtil2.warn(TAG,"--unknown Exception catched--33--");
                }
                thread.quit();
                openLock.unlock();
                return -2;
            }
        }

        if (bluetoothAdapter.isDiscovering())
        {
            LogUtil2.error(TAG,"is discovering, cancelDisCovery");
            bluetoothAdapter.cancelDiscovery();
        }
        // The pairing receiver gets its own looper thread for the same reason as above: it must
        // run while this thread blocks on pairCondition and connectCondition.
        pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        pairingThread.start();
        pairingHandler = new Handler(pairingThread.getLooper());
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter2.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // The highest priority lets this receiver see PAIRING_REQUEST before lower-priority
        // receivers.
        filter2.setPriority(java.lang.Integer.MAX_VALUE);
        try {
            appContext.registerReceiver(this.pairingReceiver, filter2, null, pairingHandler);
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            LogUtil2.error(TAG, "IllegalStateException--2-4-");
            pairingThread.quit();
            this.openLock.unlock();
            return -2;
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtil2.error(TAG, "registerReceiver-unknow Exception catched--12--");
            pairingThread.quit();
            this.openLock.unlock();
            return -2;
        }
        closeRequested = false;
        LogUtil2.warn(TAG,"opendeviceWithsetpin()--ConnectStateReceiverRegistered="+this.connectStateReceiverRegistered);
        // The flag is static and shared. When it is false, a leftover registration is removed
        // first. The IllegalArgumentException for "not registered" is the expected case and is
        // only logged.
        if (this.connectStateReceiverRegistered == false) {
            try {
                appContext.unregisterReceiver(this.connectStateReceiver);
                this.connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn(TAG, "Receiver not registered--9--");
            } catch (Exception e) {
                LogUtil2.warn(TAG, "--unknown Exception catched--35--");
            }

            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
            IntentFilter connectFilter = new IntentFilter();
            connectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            connectFilter.setPriority(java.lang.Integer.MAX_VALUE);
            try {
                // Only ACL disconnects are watched, on a separate looper thread.
                appContext.registerReceiver(this.connectStateReceiver, connectFilter, null, this.connectBroadcastHandler);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                LogUtil2.error(TAG, "IllegalStateException--3-4-");
                // On failure the pairing receiver registered just before is undone as well, so no
                // receiver is left behind on a -2 return.
                pairingThread.quit();
                try {
                    appContext.unregisterReceiver(this.pairingReceiver);
                } catch (IllegalArgumentException e11) {
                    LogUtil2.error(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                } catch (Exception e11) {
                    LogUtil2.warn(TAG, "--unknown Exception catched--36--");
                }
                this.connectBroadcastThread.quit();
                openLock.unlock();
                return -2;
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil2.error(TAG, "registerReceiver-unknow Exception catched--14--");
                pairingThread.quit();
                try {
                    appContext.unregisterReceiver(this.pairingReceiver);
                } catch (IllegalArgumentException e11) {
                    LogUtil2.error(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                } catch (Exception e11) {
                    LogUtil2.warn(TAG, "--unknown Exception catched--36--");
                }
                this.connectBroadcastThread.quit();
                this.openLock.unlock();
                return -2;
            }
            // Set only after registration succeeded, so a failed attempt is retried on the next
            // open.
            this.connectStateReceiverRegistered = true;
        }
        setupSucceeded = false;
        // The thread is built here for every path but started only once the bonding branch below
        // has decided to connect.
        this.setupConnectionThread = new SetupConnectionThread(this,remoteDevice);

        LogUtil2.warn(TAG,"opendevice()--cancelDiscovery");
        // Discovery is cancelled again right before connecting, even if it was cancelled above.
        bluetoothAdapter.cancelDiscovery();

        LogUtil2.warn(TAG,"phone model="+ Build.MODEL);
        // A frameLength of 0 skips bonding and connects straight away.
        if(this.frameLength==0)
        {
            LogUtil2.warn(TAG,"par file indicate this phone can not pair here.");
            setupConnectionThread.setDaemon(true);
            this.setupConnectionThread.start();
            setStateCode(1);
        }
        else
        {
            // Only an unbonded device triggers createBond. A device that is bonding or already
            // bonded goes to the else branch and connects directly.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
            {
                this.bondedLastTime = false;
                try
                {
                    boolean ret = BluetoothReflect.createBond(remoteDevice.getClass(), remoteDevice);
                    if (ret) {
                        LogUtil2.warn(TAG, "opendevice()--wait pair");
                        // Waits up to 40 s for the pairing receiver; signaled is false on timeout.
                        boolean signaled = pairCondition.block(40000);

                        pairCondition.close();
                        // Nulled after use, so a later signal from the receiver must not assume
                        // the condition still exists.
                        pairCondition = null;
                        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED)
                        {
                            setupConnectionThread.setDaemon(true);
                            this.setupConnectionThread.start();
                            setStateCode(1);
                        } else {
                            LogUtil2.debug(TAG, "pairing=" + pairing + ",block ret=" + signaled + ",creabBondCount=" + this.bondAttempts);
                            // an unfinished or answered pairing fails the open, unless bonding was already tried six times
                            if (this.pairing || signaled) {
                                // Example: pairing false, signaled true, bondAttempts 6 gives no
                                // failure, and the connect is still tried below.
                                if (this.pairing || this.bondAttempts < 6) {
                                    pairingThread.quit();
                                    try {
                                        appContext.unregisterReceiver(pairingReceiver);
                                    } catch (IllegalArgumentException e11) {
                                        LogUtil2.error(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                                    } catch (Exception e11) {
                                        LogUtil2.warn(TAG, "--unknown Exception catched--37--");
                                    }
                                    if (this.connectBroadcastThread != null) {
                                        this.connectBroadcastThread.quit();
                                        this.connectBroadcastThread = null;
                                    } else {
                                        LogUtil2.warn(TAG, "broadcastThreadConnect=null");
                                    }
                                    try {
                                        appContext.unregisterReceiver(this.connectStateReceiver);
                                        this.connectStateReceiverRegistered = false;
                                    } catch (IllegalArgumentException e11) {
                                        LogUtil2.warn(TAG, "Receiver not registered--133--");
                                    } catch (Exception e11) {
                                        LogUtil2.warn(TAG, "--unknown Exception catched--38--");
                                    }
                                    setStateCode(0);
                                    if (this.setupConnectionThread != null) {
                                        // The thread was never started on this path; it is
                                        // cancelled and interrupted only so that none of its work
                                        // runs.
                                        setupConnectionThread.cancel2();
                                        Thread thread_temp=this.setupConnectionThread;
                                        try {
                                            thread_temp.interrupt();
                                        } catch (Exception e11) {
                                            LogUtil2.warn(TAG, "Exception-1-thread_temp.interrupt Exception:" + e11);
                                        }
                                        this.setupConnectionThread = null;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e11) {
                                        e11.printStackTrace();
                                    }
                                    LogUtil2.error(TAG, "opendevice--pair timeout or pinCode wrong");
                                    this.openLock.unlock();
                                    return -2;
                                }
                            }
                            // Reached when bonding did not finish but the failure rule above did
                            // not apply; the connect is tried anyway.
                            pairResult = 0;
                            this.setupConnectionThread.setDaemon(true);
                            this.setupConnectionThread.start();
                            setStateCode(1);
                        }
                    } else {
                        // createBond returning false does not fail the open; the connect is still
                        // attempted.
                        LogUtil2.error(TAG, "ClsUtils.createBond fail.");
                        this.setupConnectionThread.setDaemon(true);
                        this.setupConnectionThread.start();
                        setStateCode(1);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil2.error(TAG, "Exception e--ClsUtils.createBond fail.");
                    // setupConnectionThread is set at 364, so this cleanup runs only if another
                    // thread cleared it meanwhile.
                    if (setupConnectionThread == null)
                    {
                        LogUtil2.error(TAG, "mSetupConnectionThread=null--4--");
                        pairingThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e11) {
                            LogUtil2.error(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                        } catch (Exception e11) {
                            LogUtil2.warn(TAG, "--unknown Exception catched--37--");
                        }
                        if (this.connectBroadcastThread != null) {
                            this.connectBroadcastThread.quit();
                            this.connectBroadcastThread = null;
                        } else {
                            LogUtil2.warn(TAG, "broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(this.connectStateReceiver);
                            this.connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e11) {
                            LogUtil2.warn(TAG, "Receiver not registered--133--");
                        } catch (Exception e11) {
                            LogUtil2.warn(TAG, "--unknown Exception catched--38--");
                        }
                        setStateCode(0);
                        if (this.setupConnectionThread != null) {
                            setupConnectionThread.cancel2();
                            Thread thread_temp=this.setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e11) {
                                LogUtil2.warn(TAG, "Exception-1-thread_temp.interrupt Exception:" + e11);
                            }
                            this.setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e11) {
                            e11.printStackTrace();
                        }

                        LogUtil2.error(TAG, "opendevice--mSetupConnectionThread=null,return -2");
                        this.openLock.unlock();
                        return -2;
                    }

                    this.setupConnectionThread.setDaemon(true);
                    this.setupConnectionThread.start();
                    setStateCode(1);
                }
            } else {
                this.bondedLastTime = true;
                LogUtil2.warn(TAG, "bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                this.setupConnectionThread.start();
                setStateCode(1);
            }
        }
        // The start time is taken so the elapsed wait can tell a 60 s timeout apart from an early
        // signal when choosing the error code.
        long startTime=System.currentTimeMillis();
        // Waits up to 60 s for the setup thread to report; setupSucceeded, not the block result,
        // decides the outcome.
        connectCondition.block(60000);
        connectCondition.close();
        int result=-1;
        long interval=System.currentTimeMillis()-startTime;

        // Static; cleared on both the success and the failure path.
        this.waitingForConnect = false;

        // The pairing receiver is needed only during setup and is removed whatever the result. The
        // disconnect receiver stays registered on success.
        pairingThread.quit();
        try {
            appContext.unregisterReceiver(this.pairingReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil2.error(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
        } catch (Exception e) {
            LogUtil2.warn(TAG, "--unknown Exception catched--39--");
        }

        if (this.setupSucceeded) {
            // An abort that arrives after a successful setup still fails the open, and the
            // resources are released through closeResourceInner.
            if (userAborted) {
                LogUtil2.error(TAG,"connecting bluetooth failed,beacuse user BreakOpenProcess--4");
                closeResourceInner();
                openLock.unlock();
                return -2;
            }
            LogUtil2.error(TAG, "creat CtrlThread");
            // The worker threads are started only after setup succeeded and before opened is set.
            ctrlThread = new CtrlThread(this);
            ctrlThread.start();

            LogUtil2.error(TAG, "creat UnpackDataThread");
            unpackThread = new UnpackDataThread(this);
            unpackThread.start();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Set last, after a 100 ms pause, so the 0 return comes only after both workers have
            // started.
            this.opened = true;
            this.reconnecting = false;
            setStateCode(2);
            // Only the reference is dropped on success; the thread itself is not interrupted.
            this.setupConnectionThread = null;
            result = 0;
            LogUtil2.error(TAG, "connecting bluetooth success");
            openLock.unlock();
            return result;
        }
        LogUtil2.error(TAG, "mSetupConnectionSuccess=" + this.setupSucceeded);
        // On failure the disconnect receiver and its thread are also removed, unlike on success.
        if (this.connectBroadcastThread != null) {
            this.connectBroadcastThread.quit();
            this.connectBroadcastThread = null;
        } else {
            LogUtil2.warn(TAG, "broadcastThreadConnect=null");
        }
        try {
            appContext.unregisterReceiver(this.connectStateReceiver);
            this.connectStateReceiverRegistered = false;
        } catch (IllegalArgumentException e) {
            LogUtil2.warn(TAG, "Receiver not registered--133--");
        } catch (Exception e) {
            LogUtil2.warn(TAG, "--unknown Exception catched--40--");
        }
        // Marks this session as failed for threads still running.
        this.setupFailed = true;

        setStateCode(0);
        if (this.setupConnectionThread != null) {
            // wait up to 10s for the setup thread to be shut down by the helper thread
            CloseWaitThread thread = new CloseWaitThread(this);
            thread.start();
            closeWait.block(10000);
            // The 10 s wait does not check whether the helper signalled; the setup thread is
            // interrupted either way.
            closeWait.close();
            Thread thread_temp=this.setupConnectionThread;
            try
            {
                thread_temp.interrupt();
            }
            catch (Exception e)
            {
                LogUtil2.warn(TAG,"Exception-1-thread_temp.interrupt Exception:"+e);
            }
            this.setupConnectionThread = null;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil2.error(TAG, "connecting bluetooth failed");
        openLock.unlock();
        // interval is measured before the cleanup above, so cleanup time does not count. Example:
        // a timeout at 60000 ms gives interval ≥ 60000 and returns -3; a failure reported at 30000
        // ms returns -2.
        if(interval>59000)
        {
            result = -3;
        }
        else
        {
            result = -2;
        }
        return result;
    }

}
