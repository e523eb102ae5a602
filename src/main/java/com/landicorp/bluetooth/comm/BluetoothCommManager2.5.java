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

/*
 * Bluetooth communication manager. This part opens a Bluetooth device connection: pairing,
 * connecting and starting the control and unpack threads.
 */
public class BluetoothCommManager2 extends CommunicationManagerBase {
    static Context context;

    /**
     * Static because connectReceiver is shared by all instances; tracks whether it is currently
     * registered.
     */
    private static boolean connectReceiverRegistered = false;

    static boolean setupInProgress = false;
    static boolean ackPending = false;

    static BluetoothDevice currentDevice = null;

    static boolean connectAborted = false;

    /**
     * receives ACL disconnect broadcasts of the connected device
     */
    private static BroadcastReceiver connectReceiver = new ConnectStateReceiver();

    SetupConnectionThread setupConnectionThread;

    private BluetoothAdapter bluetoothAdapter;

    /**
     the lock used to guarantee only one thread open one communication manager
     */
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
    boolean sessionFlag = false;
    boolean opening = false;
    boolean connectFlagF = false;

    /**
     * 0 means this phone can not pair here.
     */
    short pairPolicy = -1;

    short pairResult = -1;

    private CtrlThread ctrlThread = null;
    private UnpackThread unpackThread = null;
    ConditionVariable failCondition = null;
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

    /**
     * Receives adapter state changes while Bluetooth is being enabled during an open.
     */
    private final BroadcastReceiver adapterStateReceiver;

    /**
     * Receives pairing requests and bond state changes during an open.
     */
    private BroadcastReceiver pairingReceiver;

    @Override
    public synchronized int openDevice(final String identifier, CommunicationCallBack commCallBack) {
        int ret = 0;
        openLock.lock();
        // A second open on an opened manager is a no-op that returns 0; it does not check whether
        // the address differs from the current one.
        if (opened) {
            openLock.unlock();
        } else {
            LogUtil2.warn("BluetoothCommManager_noAck", "openDevice(identifiers,cb)");
            LogUtil2.warn("BluetoothCommManager_noAck", "mac=" + identifier);
            LogUtil2.warn("BluetoothCommManager_noAck", "commMode = MODE_DUPLEX");
            // All per-session state is reset before the address check, so even a call rejected
            // with -1 clears the queues and counters of the previous attempt.
            opening = true;
            stopSearchDevices();
            macAddress = identifier;
            this.callBack = commCallBack;
            bondRequested = false;
            retryCount = 0;
            // duplex mode
            commMode = 1;
            lastError = -1;
            pairingInProgress = false;
            pairCondition = new ConditionVariable();
            createBondCount = 0;
            userBreak = false;
            setupInProgress = false;
            pairing = false;
            stateLock = new ReentrantLock();
            ackPending = false;
            connectFailed = false;
            sessionFlag = false;
            connectFlagF = false;
            connectAttempts = 0;


            pairResult = -1;
            active = false;

            if (scanTimeoutTimer != null) {
                LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--3");
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;

            }

            // Frame parsing state and both queues are reset under queueLock so the ctrl and unpack
            // threads never see a half-reset parser.
            synchronized (queueLock) {
                state = FrameState.STX;
                sendQueue.clear();
                receiveQueue.clear();
                frameBuffer = new CommandPacket();
                sequence = 0;
            }


            if (!BluetoothAdapter.checkBluetoothAddress(identifier)) {
                LogUtil2.error("BluetoothCommManager_noAck", "bluetooth device is not legal," + identifier);
                openLock.unlock();
                return -1;
            }

            bluetoothAdapter = defaultAdapter;
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(identifier);
            remoteDevice = device;
            currentDevice = device;

            if (!bluetoothAdapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");

                // The state receiver runs on its own looper, because this thread is about to block
                // on enableCondition and could not process the broadcast itself.
                HandlerThread enableThread = new HandlerThread("BluetoothOPThread");
                enableThread.start();
                Handler enableHandler = new Handler(enableThread.getLooper());
                try {
                    // Gives the new looper time to start before the receiver is bound to its
                    // handler.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                try {
                    context.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, enableHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--1-2-");
                    enableThread.quit();
                    openLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--6--");
                    enableThread.quit();
                    openLock.unlock();
                    return -2;
                }


                if (!bluetoothAdapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
                    try {
                        context.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--17--");
                    }
                    enableThread.quit();
                    openLock.unlock();
                    return -2;
                }
                // Waits at most 10 seconds for the adapter to come on; the result is judged by
                // bondSucceeded, not by the return value of block.
                enableCondition.block(10000);
                // Closing resets the condition so the next open waits again instead of passing
                // straight through.
                enableCondition.close();
                try {
                    context.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--18--");
                }
                enableThread.quit();
                // If the adapter did not report success within the wait, the open fails with -2
                // and no pairing is tried.
                if (!bondSucceeded) {
                    openLock.unlock();
                    return -2;
                }

            }
            // Discovery is cancelled before connecting because an active scan slows or breaks
            // RFCOMM connects.
            if (bluetoothAdapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
                bluetoothAdapter.cancelDiscovery();
            }

            // handles pairing requests and bond state changes
            pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairingThread.start();
            pairingHandler = new Handler(pairingThread.getLooper());

            final IntentFilter bluetoothStateFilter = new IntentFilter();
            bluetoothStateFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            bluetoothStateFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // Highest priority lets this receiver see pairing requests before other apps'
            // receivers.
            bluetoothStateFilter.setPriority(Integer.MAX_VALUE);

            try {
                context.registerReceiver(pairingReceiver, bluetoothStateFilter, null, pairingHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--2-2-");
                pairingThread.quit();
                openLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--7--");
                pairingThread.quit();
                openLock.unlock();
                return -2;
            }
            receiverReady = false;
            // listens for ACL disconnects of the device

            LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
            // The receiver is unregistered first so a stale registration from an earlier open
            // cannot leave two registrations; IllegalArgumentException here just means it was not
            // registered.
            if (!connectReceiverRegistered ) {
                try {
                    context.unregisterReceiver(connectReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--8--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--19--");
                }
                connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectBroadcastThread.start();
                connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
                final IntentFilter connectStateFilter = new IntentFilter();
                connectStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                connectStateFilter.setPriority(Integer.MAX_VALUE);
                try {
                    context.registerReceiver(connectReceiver, connectStateFilter, null, connectBroadcastHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--3-2-");
                    // A failure here also tears down the pairing receiver registered just above,
                    // so no receiver outlives a failed open.
                    pairingThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                    } catch (Exception e1) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--20--");
                    }
                    connectBroadcastThread.quit();
                    openLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--8--");
                    pairingThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                    } catch (Exception e1) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--20--");
                    }
                    connectBroadcastThread.quit();
                    openLock.unlock();
                    return -2;
                }
                connectReceiverRegistered = true;
            }

            setupSuccess = false;
            setupConnectionThread = new SetupConnectionThread(BluetoothCommManager2.this, device);

            LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--cancelDiscovery");
            bluetoothAdapter.cancelDiscovery();
            LogUtil2.warn("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);

            // With pairPolicy 0 the connect is started without createBond, leaving pairing to the
            // connect itself.
            if (pairPolicy == 0) {
                LogUtil2.warn("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                // Frame number 1 marks that connection setup is running; 0 marks a failed or
                // aborted open and 2 a completed one.
                setCurrentFrameNumber(1);
            } else {
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    bondedLastTime = false;

                    try {
                        // createBond returning false is not fatal: the connect thread is still
                        // started and may trigger pairing itself.
                        if (!BluetoothReflect.createBond(device.getClass(), device)) {
                            LogUtil2.error("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setCurrentFrameNumber(1);
                        } else {
                            LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--wait pair");

                            // Waits up to 40 seconds for the pairing receiver to signal; ret1 is
                            // false on timeout.
                            boolean ret1 = pairCondition.block(40000);
                            pairCondition.close();
                            // Cleared so a late bond broadcast no longer has a condition to open.
                            pairCondition = null;
                            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                LogUtil2.debug("BluetoothCommManager_noAck", "pairing=" + pairing + ",block ret=" + ret1 + ",creabBondCount=" + createBondCount);
                                // No pairing activity and a timeout: the connect is tried anyway,
                                // with pairResult 0 recording the failed pairing.
                                if (pairing == false && ret1 == false) {
                                    pairResult = 0;
                                    setupConnectionThread.setDaemon(true);
                                    setupConnectionThread.start();
                                    setCurrentFrameNumber(1);
                                } else {
                                    // Pairing was seen or fewer than 6 bond attempts were counted,
                                    // so this is treated as a pin failure or timeout and the open
                                    // is abandoned with -2.
                                    if (pairing || createBondCount < 6) {

                                        pairingThread.quit();
                                        try {
                                            context.unregisterReceiver(pairingReceiver);
                                        } catch (IllegalArgumentException e) {
                                            LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                                        } catch (Exception e) {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--21--");

                                        }

                                        if (connectBroadcastThread != null) {
                                            connectBroadcastThread.quit();
                                            connectBroadcastThread = null;
                                        } else {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                                        }

                                        try {
                                            context.unregisterReceiver(connectReceiver);
                                            connectReceiverRegistered = false;
                                        } catch (IllegalArgumentException e) {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                                        } catch (Exception e) {
                                            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--22--");
                                        }

                                        // Each abort path undoes the setup in reverse: pairing
                                        // receiver, connect receiver, then the not yet started
                                        // connect thread.
                                        setCurrentFrameNumber(0);
                                        if (setupConnectionThread != null) {
                                            setupConnectionThread.cancel5();
                                            SetupConnectionThread tempThread = setupConnectionThread;
                                            try {
                                                tempThread.interrupt();
                                            } catch (Exception e) {
                                                LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
                                            }
                                            setupConnectionThread = null;
                                        }


                                        try {
                                            // Short pause so the interrupted thread and receivers
                                            // settle before the caller may retry the open.
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        LogUtil2.error("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");

                                        openLock.unlock();
                                        return -2;
                                    } else {
                                        pairResult = 0;
                                        setupConnectionThread.setDaemon(true);
                                        setupConnectionThread.start();
                                        setCurrentFrameNumber(1);

                                    }
                                }
                            } else {
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setCurrentFrameNumber(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
                        if (setupConnectionThread != null) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setCurrentFrameNumber(1);
                        } else {
                            LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionThread=null--2--");
                            pairingThread.quit();
                            try {
                                context.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException e1) {
                                LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                            } catch (Exception e1) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--21--");

                            }

                            if (connectBroadcastThread != null) {
                                connectBroadcastThread.quit();
                                connectBroadcastThread = null;
                            } else {
                                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                            }

                            try {
                                context.unregisterReceiver(connectReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException e1) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                            } catch (Exception e1) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--22--");
                            }

                            setCurrentFrameNumber(0);
                            if (setupConnectionThread != null) {
                                setupConnectionThread.cancel5();
                                SetupConnectionThread tempThread = setupConnectionThread;
                                try {
                                    tempThread.interrupt();
                                } catch (Exception e1) {
                                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e1);
                                }
                                setupConnectionThread = null;
                            }

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                            LogUtil2.error("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");

                            openLock.unlock();
                            return -2;
                        }
                    }
                } else {
                    // An already bonded device skips createBond and connects directly.
                    bondedLastTime = true;
                    LogUtil2.warn("BluetoothCommManager_noAck", "bonded last time, connect directly");
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setCurrentFrameNumber(1);
                }
            }

            long startTime = System.currentTimeMillis();
            // Waits at most 60 seconds for SetupConnectionThread to finish; setupSuccess carries
            // the result.
            connectCondition.block(60000);
            connectCondition.close();

            long connectTime = System.currentTimeMillis() - startTime;
            connectAborted = false;

            // The pairing receiver is needed only during setup, so it is removed whether setup
            // succeeded or not.
            pairingThread.quit();

            try {
                context.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--23--");

            }
            if (setupSuccess) {
                // A user break during setup turns a successful connection into -2 and releases
                // what setup created.
                if (userBreak) {
                    LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                    closeResourceInner();
                    openLock.unlock();
                    ret = -2;
                } else {
                    LogUtil2.error("BluetoothCommManager_noAck", "creat CtrlThread");
                    // The control and unpack threads are only started after the link exists;
                    // opened is set after they start so other calls never see an opened manager
                    // without them.
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_noAck", "creat UnpackDataThread");
                    unpackThread = new UnpackThread(this);
                    unpackThread.start();
                    try {
                        // Gives both threads time to start before the caller begins sending.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    opened = true;
                    closing = false;
                    setCurrentFrameNumber(2);
                    LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth success");
                    openLock.unlock();
                }
            } else {
                LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + setupSuccess);
                if (connectBroadcastThread != null) {
                    connectBroadcastThread.quit();
                    connectBroadcastThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                }

                try {
                    context.unregisterReceiver(connectReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--24--");

                }
                connectFailed = true;

                setCurrentFrameNumber(0);
                if (setupConnectionThread != null) {
                    // FailWaitThread signals failCondition; the open waits up to 10 seconds for it
                    // before interrupting the connect thread.
                    FailWaitThread failWaitThread = new FailWaitThread(this);
                    failWaitThread.start();
                    failCondition.block(10000);
                    failCondition.close();
                    SetupConnectionThread tempThread = setupConnectionThread;
                    try {
                        tempThread.interrupt();
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:" + e);
                    }
                    setupConnectionThread = null;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed");
                openLock.unlock();
                // -3 when the whole connect wait has timed out
                if (connectTime > 59000) {
                    ret = -3;
                } else {
                    ret = -2;
                }
            }
        }
        return ret;
    }

}
