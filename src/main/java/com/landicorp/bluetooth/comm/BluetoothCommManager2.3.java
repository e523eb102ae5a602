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

public class BluetoothCommManager2 extends CommunicationManagerBase {

    static Context context;

    Lock openLock = null;
    Lock stateLock = null;

    private boolean opened = false;
    private boolean closing = false;

    boolean setupSuccess = false;
    SetupConnectionThread setupConnectionThread;
    private BluetoothAdapter bluetoothAdapter;
    ConditionVariable connectCondition = null;
    ConditionVariable pairCondition = null;

    ConditionVariable failCondition = null;

    CommunicationCallBack callBack = null;
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;

    boolean connectFailed = false;
    boolean bondedLastTime = false;


    private static boolean connectReceiverRegistered = false;
    static boolean openResetFlag = false;
    static boolean ackPending = false;
    boolean pairingRequested = false;
    boolean opening = false;
    boolean connectFlag = false;

    short pairPolicy = -1;
    short pairResult = -1;

    private int retryCount = 0;

    boolean receiverReady = false;

    int commMode = -1;

    boolean pairingInProgress;
    BluetoothDevice remoteDevice;
    int createBondCount;

    int connectAttempts;

    boolean active;

    static BluetoothDevice currentDevice = null;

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

    private static BroadcastReceiver connectStateReceiver = new StateChangeReceiver();

    /**
     * 广播监听蓝牙适配器状态的改变
     *
     */
    private final BroadcastReceiver adapterStateReceiver;

    private BroadcastReceiver pairingReceiver;
    private CtrlThread ctrlThread = null;
    private UnpackThread unpackThread = null;
    private String macAddress = null;
    private boolean bondRequested = false;

    /**
     * Opens the link to the device whose MAC address is given and blocks until it connects, fails
     * or times out. It returns 0 on success or when already opened, -1 for an invalid address, -3
     * for an unknown mode or a connect wait of more than 59 s, and -2 for every other failure.
     * openLock is taken on entry and is released on every return path, so any new early return
     * must unlock it first.
     */
    public synchronized int tryOpenDevice3(final String identifiers, ModeConfig bluetoothParam, CommunicationCallBack cb, CommunicationMode mode) {
        {
            String mac = null;
            openLock.lock();
            if (opened) {
                openLock.unlock();
                return 0;
            }
            LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");

            LogUtil2.warn("BluetoothCommManager_noAck", "mac=" + identifiers);

            // Only duplex (1) and master-slave (0) are accepted. Any other mode returns -3 before
            // any state is changed.
            if (mode == CommunicationMode.MODE_DUPLEX) {
                commMode = 1;
                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");

            } else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
                commMode = 0;
                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");

            } else {
                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--CommunicationMode error");
                openLock.unlock();
                return -3;
            }
            opening = true;

            // Device search is stopped, and discovery is cancelled below, before bonding or
            // connecting starts.
            stopSearchDevices();

            mac = identifiers;
            macAddress = identifiers;
            callBack = cb;
            bondRequested = false;
            retryCount = 0;
            lastError = -1;

            pairingInProgress = false;
            pairCondition = new ConditionVariable();
            createBondCount = 0;
            userBreak = false;
            openResetFlag = false;
            pairing = false;
            // A new stateLock is created for each open, so a lock held from an earlier session
            // does not carry over.
            stateLock = new ReentrantLock();
            ackPending = false;
            connectFailed = false;
            pairingRequested = false;
            connectFlag = false;
            connectAttempts = 0;
            pairResult = -1;
            active = true;
            // A scan timeout timer left over from an earlier search is cancelled, so it cannot
            // fire during the open.
            if (scanTimeoutTimer != null) {
                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }

            // The frame parser and both queues are reset under queueLock, so worker threads that
            // share them never see a half-reset state.
            synchronized(queueLock) {
                state = FrameState.STX;
                sendQueue.clear();
                receiveQueue.clear();
                frameBuffer = new CommandPacket();
                sequence = 0;
            }

            // The address is checked only after the per-open state has been reset, so an invalid
            // MAC still clears the previous queues and flags before -1 is returned.
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {  // 检查蓝牙地址是否有效
                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--bluetooth device is not legal," + mac);
                openLock.unlock();
                return -1;
            }

            bluetoothAdapter = defaultAdapter;


            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
            remoteDevice = device;

            currentDevice = device;


            if (!bluetoothAdapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--Bluetooth is not open,opening now!");

                HandlerThread bluetoothOPThread = new HandlerThread("BluetoothOPThread");
                bluetoothOPThread.start();
                Handler broadcastHandler = new Handler(bluetoothOPThread.getLooper());
                try {
                    // Short pause so the new HandlerThread's looper is running before the receiver
                    // is registered on it.
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    // The receiver is registered with a handler on its own HandlerThread, so its
                    // callbacks do not run on the thread blocked in enableCondition.block below.
                    context.registerReceiver(adapterStateReceiver,
                            new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, broadcastHandler);
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--1-5-");
                    bluetoothOPThread.quit();
                    openLock.unlock();
                    return -2;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
                    bluetoothOPThread.quit();
                    openLock.unlock();
                    return -2;
                }

                if (!bluetoothAdapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--Bluetooth is opening failed !");

                    try {
                        context.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalArgumentException");
                    } catch (Exception ex) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--41--");
                    }

                    bluetoothOPThread.quit();

                    openLock.unlock();

                    return -2;
                } else {
                    // Waits up to 10 s for the adapter-state receiver to open enableCondition
                    // after enable() is requested. Whether or not the adapter came up in time, the
                    // open then continues only if bondSucceeded is set, and otherwise returns -2.
                    enableCondition.block(10000);
                    enableCondition.close();

                    try {
                        context.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalArgumentException");
                    } catch (Exception ex) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--42--");
                    }

                    bluetoothOPThread.quit();
                    if (!bondSucceeded) {
                        openLock.unlock();
                        return -2;
                    }

                }

            }

            if (bluetoothAdapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--is discovering, cancelDisCovery");
                bluetoothAdapter.cancelDiscovery();
            }


            pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairingThread.start();
            pairingHandler = new Handler(pairingThread.getLooper());
            IntentFilter pairFilter = new IntentFilter();
            pairFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            pairFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // The highest priority lets this receiver see pairing requests before other receivers
            // of the ordered broadcast.
            pairFilter.setPriority(Integer.MAX_VALUE);

            try {
                context.registerReceiver(pairingReceiver, pairFilter, null, pairingHandler);
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--2-5-");
                pairingThread.quit();
                openLock.unlock();
                return -2;
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
                pairingThread.quit();
                openLock.unlock();
                return -2;
            }


            receiverReady = false;

            LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--ConnectStateReceiverRegistered=" + connectReceiverRegistered);

            // connectReceiverRegistered is static, so the disconnect receiver is shared by all
            // instances and registered only once until a failure path unregisters it. The
            // unregister call first clears any leftover registration. An IllegalArgumentException
            // there only means nothing was registered.
            if (!connectReceiverRegistered) {

                try {
                    context.unregisterReceiver(connectStateReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--8--");
                } catch (Exception ex) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--43--");
                }

                connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectBroadcastThread.start();
                connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
                IntentFilter connectFilter = new IntentFilter();
                connectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                connectFilter.setPriority(Integer.MAX_VALUE);


                try {
                    context.registerReceiver(connectStateReceiver, connectFilter, null, connectBroadcastHandler);
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--IllegalStateException--3-5-");
                    // Both receivers and threads set up so far are undone before returning -2, so
                    // a failed open leaves no receiver registered.
                    pairingThread.quit();

                    try {

                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.error("BluetoothCommManager_noAck",
                                "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception ex) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--44--");
                    }

                    connectBroadcastThread.quit();

                    openLock.unlock();
                    return -2;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
                    pairingThread.quit();
                    try {

                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.error("BluetoothCommManager_noAck",
                                "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception ex1) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--44--");
                    }

                    connectBroadcastThread.quit();

                    openLock.unlock();
                    return -2;
                }
                connectReceiverRegistered = true;
            }

            LogUtil2.warn("BluetoothCommManager_noAck", "user indicate para:RfCommMethod=" + (int) bluetoothParam.getRfCommMethod() + ",SleepTime="
                    + (int) bluetoothParam.getSleepTime() + ",NeedPair=" + (int) bluetoothParam.getNeedPair());
            // The user's parameters are copied into a fresh ModeConfig, and its mode index selects
            // the test parameters used for this connection.
            setTestBluetoothParameter(true, new ModeConfig(bluetoothParam.getRfCommMethod(), bluetoothParam.getSleepTime(), bluetoothParam.getNeedPair()).nModeIndex);


            setupSuccess = false;
            setupConnectionThread = new SetupConnectionThread(this, device);


            LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback----cancelDiscovery");
            bluetoothAdapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_noAck", "phone model=" + android.os.Build.MODEL);

            // A pairPolicy of 0 skips bonding entirely and connects at once.
            if (pairPolicy == 0) {
                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--par file indicate this phone can not pair here.");

                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();

                // setCurrentFrameNumber marks the stage of the open: 1 while connecting, 2 once
                // opened, and 0 after a failure.
                setCurrentFrameNumber(1);

            } else {
                // Only an unbonded device goes through createBond. An already bonded or bonding
                // device connects directly, and bondedLastTime records which path was taken.
                if (device.getBondState() == BluetoothDevice.BOND_NONE)//无配对状态
                {
                    bondedLastTime = false;
                    try {
                        boolean bret = BluetoothReflect.createBond(device.getClass(), device);

                        // If createBond returns false, a connection is still attempted without
                        // waiting for pairing.
                        if (bret == false) {
                            LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--ClsUtils.createBond fail.");
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setCurrentFrameNumber(1);
                        } else {
                            LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--wait pair");
                            // Waits at most 40 s for the pairing receiver to open pairCondition.
                            // The bond state is checked again afterwards, because the wait can end
                            // by timeout as well as by signal.
                            boolean blockRet = pairCondition.block(40000);

                            pairCondition.close();
                            // pairCondition is nulled after the wait, so anything that signals it
                            // later must handle a null value.
                            pairCondition = null;

                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setCurrentFrameNumber(1);
                            } else {

                                LogUtil2.debug("BluetoothCommManager_noAck", "pairing=" + pairing + ",block ret=" + blockRet + ",creabBondCount=" + createBondCount);

                                // The pair wait timed out (blockRet false) and no pairing was
                                // flagged, so connecting is still attempted. pairResult is set to
                                // 0 to record that pairing did not finish.
                                if (!pairing && blockRet == false) {

                                    pairResult = 0;

                                    setupConnectionThread.setDaemon(true);
                                    setupConnectionThread.start();
                                    setCurrentFrameNumber(1);

                                } else if (pairing || createBondCount < 6) {
                                    pairingThread.quit();
                                    try {
                                        context.unregisterReceiver(pairingReceiver);
                                    } catch (IllegalArgumentException e) {
                                        LogUtil2.error("BluetoothCommManager_noAck",
                                                "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                    } catch (Exception ex) {
                                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--45--");
                                    }
                                    if (connectBroadcastThread != null) {
                                        connectBroadcastThread.quit();
                                        connectBroadcastThread = null;
                                    } else {
                                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
                                    }

                                    try {
                                        context.unregisterReceiver(connectStateReceiver);
                                        connectReceiverRegistered = false;
                                    } catch (IllegalArgumentException e) {
                                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
                                    } catch (Exception ex) {
                                        LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--46--");
                                    }

                                    setCurrentFrameNumber(0);

                                    if (setupConnectionThread != null) {
                                        setupConnectionThread.cancel5();

                                        SetupConnectionThread thread_temp = setupConnectionThread;
                                        try {
                                            thread_temp.interrupt();
                                        } catch (Exception ex) {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + ex);
                                        }

                                        setupConnectionThread = null;

                                    }

                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--pair timeout or pinCode wrong");

                                    openLock.unlock();
                                    return -2;
                                } else {
                                    pairResult = 0;

                                    setupConnectionThread.setDaemon(true);
                                    setupConnectionThread.start();
                                    setCurrentFrameNumber(1);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");

                        // setupConnectionThread is created before the try block, so this branch
                        // normally falls through to starting the thread. The teardown below runs
                        // only if it was cleared meanwhile.
                        if (setupConnectionThread == null) {
                            LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionThread=null--5--");

                            pairingThread.quit();
                            try {
                                context.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException e1) {
                                LogUtil2.error("BluetoothCommManager_noAck",
                                        "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                            } catch (Exception ex) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--45--");
                            }
                            if (connectBroadcastThread != null) {
                                connectBroadcastThread.quit();
                                connectBroadcastThread = null;
                            } else {
                                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
                            }

                            try {
                                context.unregisterReceiver(connectStateReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException etemp) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
                            } catch (Exception ex) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--46--");
                            }

                            setCurrentFrameNumber(0);

                            if (setupConnectionThread != null) {
                                setupConnectionThread.cancel5();

                                SetupConnectionThread thread_temp = setupConnectionThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception ex) {
                                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + ex);
                                }

                                setupConnectionThread = null;

                            }

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                            LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");

                            openLock.unlock();
                            return -2;
                        }

                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setCurrentFrameNumber(1);
                    }
                } else {
                    bondedLastTime = true;
                    LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--bonded last time, connect directly");
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setCurrentFrameNumber(1);

                }
            }


            long beginTime = System.currentTimeMillis();
            // Waits up to 60 s for the setup thread to open connectCondition. The condition is
            // closed right after, so a later open attempt blocks again instead of passing straight
            // through.
            connectCondition.block(60 * 1000);
            connectCondition.close();
            long endTime = System.currentTimeMillis();

            final long passMillis = endTime - beginTime;
            // The pairing receiver is only needed while connecting. It is removed on both success
            // and failure, while the ACL-disconnect receiver stays registered after a success.
            pairingThread.quit();

            try {

                context.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil2.error("BluetoothCommManager_noAck",
                        "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception ex) {
                LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--47--");
            }


            if (setupSuccess) {

                // The connection succeeded, but the user asked to break off the open. Resources
                // are released and the call is reported as a failure (-2).
                if (userBreak) {
                    LogUtil2.error("BluetoothCommManager_noAck",
                            "tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                    closeResourceInner();
                    openLock.unlock();
                    return -2;
                }


                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--creat CtrlThread");
                ctrlThread = new CtrlThread(this);
                ctrlThread.start();

                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--creat UnpackDataThread");
                unpackThread = new UnpackThread(this);
                unpackThread.start();

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // opened is set only after both worker threads have started and the 100 ms pause
                // has passed. A later call therefore returns 0 early only for a fully running
                // link.
                opened = true;
                closing = false;

                setCurrentFrameNumber(2);


                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--connecting bluetooth success");


                openLock.unlock();

                return 0;
            } else {
                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--mSetupConnectionSuccess=" + setupSuccess);

                // On failure the disconnect receiver and its thread are removed, and
                // connectReceiverRegistered is reset so the next open registers them again.
                if (connectBroadcastThread != null) {
                    connectBroadcastThread.quit();
                    connectBroadcastThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--broadcastThreadConnect=null");
                }

                try {
                    context.unregisterReceiver(connectStateReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--Receiver not registered--133--");
                } catch (Exception ex) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice with callback--unknown Exception catched--48--");
                }


                connectFailed = true;

                setCurrentFrameNumber(0);

                if (setupConnectionThread != null) {

                    // Stopping runs on its own thread and is awaited on failCondition for at most
                    // 10 s, so a stop that hangs cannot block this call forever.
                    new ConnectStopThread(this).start();
                    failCondition.block(10000);
                    failCondition.close();

                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception ex) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + ex);
                    }
                    setupConnectionThread = null;

                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice with callback--connecting bluetooth failed");
                openLock.unlock();
                // The wait on connectCondition is capped at 60 s. An elapsed time above 59000 ms
                // is taken to mean the wait timed out rather than being woken early, so the caller
                // gets -3 for a timeout and -2 for any other connect failure. Example: 60002 ms
                // elapsed gives -3, and 3500 ms elapsed gives -2.
                if (passMillis > 59000)
                    return -3;
                else
                    return -2;
            }

        }
    }

}
