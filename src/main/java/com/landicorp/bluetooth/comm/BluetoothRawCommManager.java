/*
 * Runs one raw RFCOMM serial link to a remote Bluetooth device through a single shared manager
 * instance. Each open variant first switches the adapter on if needed and registers receivers for
 * bond-state and ACL-disconnect broadcasts. It may then start bonding, and it starts a
 * SetupConnectionThread that tries several socket-creation methods and reports through
 * setupSuccess and connectCondition. On success an ExchangeThread reads the socket and posts
 * bytes, lost links and timeouts to the CtrlThread's workHandler, which hands replies to
 * unpackHandler. The int state (0 closed, 1 connecting, 2 connected, 4 awaiting data) changes
 * under connLock. The close paths stop every thread before they wait for the ACL-disconnect
 * broadcast.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.protocol.BluetoothDownloader;
import com.landicorp.protocol.DownloadLog;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.annotation.SuppressLint;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

/**
 * The constructor is private, so getInstance(Context) is the only way in and all instance fields
 * belong to that one object. Several fields (appContext, workHandler, currentDevice, aclCondition
 * and the test values) are static, so the nested thread, handler and receiver classes share them
 * as well.
 */
public class BluetoothRawCommManager extends CommunicationManagerBase {

    /**
     * Logged by the constructor and by both getInstance overloads, so the logs show which build of
     * this manager is running.
     */
    private static String versionTag = "btRaw_1.1.4.0804";

    /**
     * ReentrantLock made once in the constructor. Each open method holds it from its first line
     * until it returns, and every early return in those methods unlocks it first. It also guards
     * exchangeData, the public close methods, every CtrlHandler message, TimeoutTask, and
     * ExchangeThread while that thread changes state and posts received data.
     */
    Lock connLock = null;
    /**
     * Each open call replaces it with a new ReentrantLock, and closeDevice, closeResource and
     * closeInternal set it to null at their end. ExchangeThread holds it around each poll-and-read
     * step. Both cancel methods try it for up to one second before they close a socket, so the
     * close does not fall in the middle of a read step.
     */
    Lock exchangeLock = null;
    private BluetoothAdapter adapter;
    /**
     * The connected socket, set by SetupConnectionThread only when a connect succeeds; downLoad
     * hands it to BluetoothDownloader. ExchangeThread keeps its own reference, so closing the link
     * goes through dataSender.cancel() rather than through this field.
     */
    BluetoothSocket socket;
    /**
     * Connection state, read through getState and written through setState. The code here writes 0
     * after a failed open or a close, 1 once the setup thread is started, 2 when an open has
     * finished or a reply or timeout has been handled, and 4 while data from the device is
     * expected. CtrlHandler chooses what to do with each message by this value.
     */
    private int state;
    /**
     * True only between a successful open and the next close; resetState clears it. Every open
     * method returns 0 at once when it is true, and exchangeData, downLoad, closeDevice and
     * closeResource check it before doing anything.
     */
    private boolean opened = false;
    /**
     * Set for the span of one exchangeData call. connLock is reentrant, so a CommunicationCallBack
     * that calls exchangeData from inside onSendOK on the same thread is not blocked by the lock;
     * this flag makes that nested call return -1 instead of starting a second send.
     */
    private boolean exchanging = false;

    /**
     * Thread that creates and connects the socket for the current open. It clears this field
     * itself when it finishes, successfully or not. The open and close paths cancel it, interrupt
     * it and null the field on their own failure and teardown paths.
     */
    SetupConnectionThread setupConnectionThread;
    /**
     * Result of the latest connection attempt. SetupConnectionThread writes it before it opens
     * connectCondition, and the open method reads it after its wait. It is reset to false before
     * each new setup thread is built, so a true left over from an earlier open is never read.
     */
    boolean setupSuccess = false;
    /**
     * SetupConnectionThread opens it once it has an outcome. Each open method blocks on it for at
     * most 60 s and then closes it again, so the next open waits afresh.
     */
    ConditionVariable connectCondition = null;
    /**
     * A new condition for each open call. pairingRequestReceiver opens it when a bond-state
     * broadcast reports anything other than BONDING. The open waits on it for at most 40 s after
     * createBond and then sets the field to null.
     */
    ConditionVariable pairCondition = null;
    /**
     * Milliseconds before TimeoutTask posts a timeout for an exchange. exchangeData overwrites it
     * with the caller's value, and resetState and resetToConnected put it back to 5000.
     */
    private long exchangeTimeout = 5000L;
    /**
     * ExchangeThread for the open socket. sendBytes writes through it, and the close paths cancel
     * it and set it to null.
     */
    ExchangeThread dataSender;
    /**
     * Receives onSendOK after each exchange. It is replaced by the open variants that take a
     * callback and by exchangeData(List, long, CommunicationCallBack).
     */
    CommunicationCallBack callback = null;

    /**
     * The single manager, created lazily by getInstance(Context) while the class lock is held.
     */
    private static BluetoothRawCommManager instance;
    /**
     * Static, so the context last passed to getInstance(Context) is the one every receiver is
     * registered on. SetupConnectionThread also uses it to load and save the parameter file.
     */
    static Context appContext;

    /**
     * HandlerThread whose looper delivers the pairing and bond-state broadcasts, so
     * pairingRequestReceiver can run while the open thread blocks on pairCondition. Each open
     * quits it once bonding and connecting are over.
     */
    private HandlerThread pairThread = null;
    private Handler pairHandler = null;
    /**
     * HandlerThread on which connectStateReceiver runs, so the ACL-disconnect broadcast can open
     * aclCondition while a close path blocks on it. It is created only when that receiver is being
     * registered.
     */
    private HandlerThread connectThread = null;
    private Handler connectHandler = null;
    /**
     * Set by an open that has given up waiting for the setup thread. SetupConnectionThread checks
     * it between attempts and then returns without touching connectCondition or setupSuccess,
     * because no open is waiting on them any more.
     */
    boolean connectFailed = false;
    /**
     * True when the device was already bonded when the open began. With sleepTime 1000 and
     * noPairAllowed 1 it makes the setup thread wait 1 s before its first connect instead of 3 s.
     */
    boolean bondedLastTime = false;
    /**
     * Every open call sets it. DiscoveryHandler reports discoverComplete only while it is false
     * and then sets it to true, so the completion is reported at most once until something clears
     * the flag.
     */
    boolean opening = false;
    /**
     * Static because connectStateReceiver is static. It is opened when the device of the current
     * open reports an ACL disconnect. The close paths wait on it for up to 3 s (500 ms with
     * closeNoWaitAcl) and then close it so the next close waits again. If the disconnect came
     * before the close started, the wait returns at once.
     */
    static ConditionVariable aclCondition = new ConditionVariable();

    /**
     * Socket-creation method chosen by the SetupConnectionThread constructor from the saved file,
     * the bundled defaults or the test values. 1 is the reflective insecure service-record socket,
     * 2 is the reflective insecure socket on channel 6, and 3 is the standard
     * createRfcommSocketToServiceRecord. The constructor turns any other value into 3.
     */
    short rfCommMethod = -1;
    /**
     * Delay mode loaded together with rfCommMethod. 1000 selects a short delay before the first
     * connect followed by one retry after 3 s; any other value gives a single try after 3 s. A
     * successful connect writes back the delay that worked.
     */
    short sleepTime = -1;
    /**
     * Loaded from the getNeedPair value of the active config. When it is 0, the open methods start
     * connecting without calling createBond. With 1, the setup thread picks its first delay by
     * bondedLastTime. The open checks it only after building the SetupConnectionThread, because
     * that constructor is what loads it.
     */
    short noPairAllowed = -1;
    /**
     * Set to -1 at each open, and to 0 when an open connects although bonding did not finish. A
     * later successful connect copies that 0 into noPairAllowed before the config is saved, so the
     * next open skips createBond.
     */
    short pairResult = -1;

    static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//SPP连接的UUID
    /**
     * Tracks whether connectStateReceiver is registered on appContext. It is static like the
     * receiver, so the flag and the registration survive from one open to the next. Opens register
     * only while it is false, and closeDevice, closeResource and closeInternal unregister only
     * while it is true.
     */
    private static boolean connectStateReceiverRegistered = false;

    /**
     * Static flag that ExchangeThread sets right before its blocking read and clears right after.
     * While it is true the reader holds exchangeLock and is parked in read(), so both cancel
     * methods close the socket without trying that lock; closing the socket is what ends the read.
     * Each open resets it to false.
     */
    static boolean scanFinished = false;
    /**
     * Handler of the running CtrlThread, assigned from inside that thread once its looper exists,
     * so it stays null for a short time after the thread starts. Every poster checks it for null
     * first. The close paths remove its queued messages, quit its looper and null it.
     */
    static Handler workHandler = null;
    /**
     * Thread whose looper hosts workHandler; a new one is created on each successful open.
     */
    private CtrlThread ctrlThread = null;
    /**
     * Second worker started next to ctrlThread on each successful open; the close paths drop it
     * when they quit unpackHandler's looper.
     */
    private CallbackThread unpackThread = null;
    /**
     * Target for complete replies: CtrlHandler posts what 1 with the byte count in arg1 and a copy
     * of the bytes in obj. The close paths remove its what-0 messages, quit its looper and null
     * it.
     */
    Handler unpackHandler = null;
    /**
     * Limits how long a failed open spends in setupConnectionThread.cancel(), which may itself
     * wait on exchangeLock. A helper thread runs cancel and then opens this condition, and the
     * open waits at most 10 s before it goes on.
     */
    ConditionVariable breakCondition = null;
    /**
     * Defaults loaded once in the constructor from the bundled XML resource. SetupConnectionThread
     * falls back to them when no saved file exists. Its fallback attempts read their sleep time,
     * 3000 or not, to decide which delay to save.
     */
    ModeConfig commParam = null;
    /**
     * Opened by each close path at the start of its teardown.
     */
    ConditionVariable closeCondition = null;
    /**
     * Static; every close path sets it to true at its start and each open sets it back to false.
     */
    static boolean closing = false;
    /**
     * PIN passed to openDeviceWithSetpin, stored together with pinSet = true; each close resets
     * pinSet to false.
     */
    String pinCode = "0000";
    boolean pinSet = false;
    boolean pinEnabled = false;
    /**
     * Loop condition of ExchangeThread and guard for its disconnect notice. Every close path sets
     * it before stopping the threads, and each open clears it before any thread starts. As a
     * result, an IOException caused by an intended close is not reported as a lost link.
     */
    boolean closeRequested = false;
    /**
     * Static copy of the device of the current open, used by the static connectStateReceiver to
     * ignore disconnects from other addresses; every close path sets it to null.
     */
    static BluetoothDevice currentDevice = null;
    /**
     * Timer for the exchange timeout, replaced on each exchangeData call. CtrlHandler cancels it
     * when it handles a reply, a timeout or an error in state 4, and the close paths cancel it
     * too.
     */
    Timer exchangeTimer = null;

    /**
     * Test overrides filled in by setTestParameter. While testMode is true, the next
     * SetupConnectionThread constructor uses testNeedPair, testRfCommMethod and testSleepTime
     * instead of the saved or default config. That constructor then clears testMode and writes
     * back the values it actually used. A successful connect also overwrites testRfCommMethod with
     * the method that connected.
     */
    static boolean testMode = false;
    static short testRfCommMethod = -1;
    static short testNeedPair = -1;
    static short testSleepTime = -1;
    /**
     * Skips the pre-connect sleeps and the same-method retry in SetupConnectionThread. Only
     * setTestParameter with para 13 sets it. Every open method except openWithParam and
     * openWithParamCallback clears it once its connect wait is over.
     */
    static boolean noDelayMode = false;
    /**
     * Incremented each time a setup thread finds connectFailed set and returns.
     */
    static int testSeq = 0;
    /**
     * When true, the next closeDevice or closeResource waits only 500 ms for the ACL broadcast and
     * skips the extra 1 s pause; both methods reset it to false when done. downLoad sets it before
     * it closes the link.
     */
    private static boolean closeNoWaitAcl = false;

    /**
     * 0 is master-slave, 1 is duplex and -1 means closed. CtrlHandler turns an exchange timeout
     * into a callback only in master-slave mode.
     */
    int commMode = -1;
    private final int modeMasterSlave = 0;
    private final int modeDuplex = 1;
    /**
     * True from exchangeData until CtrlHandler reports a timeout or an error for that exchange, or
     * until cancelExchange clears it. The handler clears it before reporting, so each exchange
     * gets at most one such report.
     */
    boolean exchangeActive = false;
    /**
     * Reset to false by each open and each close; SetupConnectionThread tries its fallback methods
     * only while it is false.
     */
    boolean connectFlag = false;
    BluetoothDevice device = null;
    /**
     * Number of bond-state broadcasts seen since the open began; each open resets it to 0. When
     * the bonding wait ends without a bond, fewer than 6 broadcasts count as a failed pairing.
     */
    int bondCount = 0;
    /**
     * True only for openWithParam and openWithParamCallback; the other opens set it to false.
     * SetupConnectionThread treats it like a break request before every retry, so those opens make
     * only the first connect attempt, with exactly the requested parameters.
     */
    boolean scanTimeoutEnabled = false;
    private Timer scanTimer = null;
    Set bondedSet = null;
    /**
     * Both lists are emptied under listLock at the start of each open.
     */
    private ArrayList pendingBytes = new ArrayList();
    private ArrayList pendingFrames = new ArrayList();
    private Object listLock = new Object();
    /**
     * TimeoutTask synchronizes on this object before it takes connLock and posts the timeout.
     */
    Object lock = new Object();
    /**
     * When false, exchangeData sends without arming exchangeTimer, so no timeout message is posted
     * for that exchange.
     */
    private boolean timeoutEnabled = true;
    /**
     * Set by breakOpenProcess and cleared by each open. SetupConnectionThread checks it before its
     * first attempt and before every retry. If a connection succeeds anyway, the open closes it
     * again and returns -2.
     */
    boolean breakRequested = false;
    /**
     * True after a BOND_BONDING broadcast and false after any other bond state. An open whose 40 s
     * bonding wait ends with this still true fails with -2, and the setup thread stops retrying
     * while it is true.
     */
    boolean pairing = false;
    /**
     * Downloader of the running downLoad, created from socket and set back to null when the
     * transfer is over.
     */
    BluetoothDownloader fileDownloader = null;
    CommCallback downloadListener = null;
    /**
     * While true, exchangeData returns -3 and a second downLoad is refused. ExchangeThread sends
     * received bytes to fileDownloader.downloadHandler instead of workHandler, and CtrlHandler
     * starts DisconnectDownloadThread instead of DisconnectThread when the link is lost.
     */
    boolean downloading = false;
    DeviceSearchListener searchListener = null;
    Map scanResults = null;
    /**
     * Set by adapterStateReceiver when STATE_ON arrives; the adapter-enabling paths read it after
     * their 10 s wait to decide whether to go on.
     */
    boolean adapterEnabled = false;
    /**
     * Opened by adapterStateReceiver on STATE_ON; each enabling path blocks on it for at most 10 s
     * and then closes it.
     */
    ConditionVariable enableCondition = null;
    Context bindContext = null;
    ConnectState connectState = ConnectState.NOTSTART;

    /**
     * Adapter used throughout. The constructor fetches it on the main thread, either directly or
     * through mainHandler.
     */
    BluetoothAdapter defaultAdapter = null;
    /**
     * Runs on the main looper, so BluetoothAdapter.getDefaultAdapter() is called on the main
     * thread even when the manager is built on another thread. The constructor and AdapterHandler
     * meet on mainLock.
     */
    private AdapterHandler mainHandler = new AdapterHandler(this, Looper.getMainLooper());
    Object mainLock = new Object();
    /**
     * Main-looper handler that reports the end of a device search to searchListener, guarded by
     * callbackLock.
     */
    private DiscoveryHandler callbackHandler = new DiscoveryHandler(this, Looper.getMainLooper());
    Object callbackLock = new Object();

    final BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Registered only while an enabling path waits for STATE_ON, and on a short-lived
     * HandlerThread rather than the caller's thread, so the broadcast can be handled while the
     * caller blocks.
     */
    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // releases the wait for the adapter to be switched on
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                adapterEnabled = true;
                enableCondition.open();
            }
        }
    };

    // releases the close wait when the opened device reports ACL disconnect
    private static BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The key is the standard EXTRA_DEVICE name. Only a disconnect of the device of the
            // current open releases the close wait. When currentDevice is null, as after a close,
            // every broadcast is ignored.
            BluetoothDevice remote = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (remote != null && currentDevice != null && remote.getAddress().equals(currentDevice.getAddress())) {
                aclCondition.open();
            }
        }
    };

    /**
     * Counts each bond-state change in bondCount. BONDING marks pairing as in progress; any other
     * state, bonded or none, ends the open's pairing wait. The field is copied to a local first
     * because the open sets pairCondition to null after its wait, and a late broadcast must not
     * call open() on null.
     */
    private BroadcastReceiver pairingRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(intent.getAction())) {
                bondCount++;
                // When the extra is missing, -1 comes back. That is not BONDING, so it also ends
                // the wait.
                int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                if (bondState == BluetoothDevice.BOND_BONDING) {
                    pairing = true;
                } else {
                    pairing = false;
                    ConditionVariable condition = pairCondition;
                    if (condition != null) {
                        condition.open();
                    }
                }
            }
        }
    };

    /**
     * Callback of the running calibration; every notice to it is delivered on a new thread.
     */
    CalibrateParamCallback calibrateCallback = null;
    private String calibrateMessage = null;
    /**
     * Progress and total passed to onProgress. The total is 0+1+...+12 = 78, and progress grows by
     * the loop index, so it is 10 after index 4.
     */
    double calibrateProgress = 0.0;
    double calibrateTotal = 0.0;
    /**
     * Parameter set being tried; after a success it is what onSuccess receives.
     */
    ModeConfig calibrateParam = null;
    /**
     * True while calibrateCommParameter runs its loop. A second call made meanwhile is refused,
     * and SetupConnectionThread stops retrying while it is set.
     */
    boolean calibrating = false;
    /**
     * Set by stopCalibrate and read at the start of each calibration step, so the step already in
     * progress finishes first.
     */
    private boolean calibrateStopped = false;

    /**
     * Builds the single instance. It stores the context, creates connLock and the condition
     * variables, and loads the default parameters from the bundled XML resource through
     * CommParamLoader2. It then fetches the default adapter on the main thread. The cast to
     * ModeConfig relies on the loader returning that type.
     */
    private BluetoothRawCommManager(Context ctx) {
        Log.w("BluetoothCommManager_raw", "BluetoothManager_raw version=" + versionTag);
        setContext(ctx);

        connLock = new ReentrantLock();
        enableCondition = new ConditionVariable();
        connectCondition = new ConditionVariable();
        breakCondition = new ConditionVariable();
        adapterEnabled = false;
        opened = false;
        exchanging = false;
        pendingBytes.clear();
        pendingFrames.clear();
        CommParamLoader2 loader = new CommParamLoader2("bluetooth");
        commParam = (ModeConfig) loader.loadFromResource("com/landicorp/liu/comm/api/BluetoothCommParams.xml");

        LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL + ",rfCommMethod=" + commParam.getRfCommMethod() + ",SleepTime=" + commParam.getSleepTime() + ",needPair=" + commParam.getNeedPair());
        closeCondition = new ConditionVariable();

        // getDefaultAdapter is called on the main thread. If the caller already is the main thread
        // it is called directly, because posting and then waiting there would block the only
        // thread able to handle the message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            // the adapter is fetched on the main thread
            synchronized (mainLock) {
                // The message is sent while mainLock is held, and AdapterHandler must take
                // mainLock before it can notify. The notify therefore cannot happen before wait()
                // has released the lock, so the wake-up is not lost.
                Message msg = mainHandler.obtainMessage(1);
                msg.sendToTarget();
                try {
                    mainLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setContext(Context ctx) {
        appContext = ctx;
    }

    private Context getContext() {
        return appContext;
    }

    /**
     * Creates the instance on first use. On later calls with a different Context object (compared
     * by reference), connectStateReceiver is first unregistered from the old context, because a
     * receiver can only be unregistered from the context it was registered on. The new context
     * then replaces the old one for all later registrations.
     */
    public static synchronized BluetoothRawCommManager getInstance(Context ctx) {
        LogUtil2.warn("BluetoothCommManager_raw", "getInstance(Context ctx) begin!Context=" + ctx);
        Log.w("BluetoothCommManager_raw", "BluetoothManager_raw version=" + versionTag);
        if (instance == null) {
            LogUtil2.warn("BluetoothCommManager_raw", "mBtCommManager == null, creat a new mBtCommManager!");
            instance = new BluetoothRawCommManager(ctx);
        } else if (ctx != instance.getContext()) {
            LogUtil2.warn("BluetoothCommManager_raw", "context is not equal last, refresh it!");
            LogUtil2.warn("BluetoothCommManager_raw", "getInstance()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            // Only an actually registered receiver is removed; the flag is cleared so the next
            // open registers it again on the new context.
            if (connectStateReceiverRegistered && connectStateReceiver != null) {
                LogUtil2.warn("BluetoothCommManager_raw", "unregister bluetoothConnectStateRequest Receiver");
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--1--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--1--");
                }
            }
            instance.setContext(ctx);
        }
        return instance;
    }

    /**
     * Returns the existing instance, or null before the first getInstance(Context); it never
     * creates one.
     */
    public static BluetoothRawCommManager getInstance() {
        LogUtil2.warn("BluetoothCommManager_raw", "getInstance() begin!");
        Log.w("BluetoothCommManager_raw", "BluetoothManager_raw version=" + versionTag);
        if (instance == null) return null;
        else return instance;
    }

    /**
     * Maps para to a test combination and arms testMode for the next setup thread. Values 1–4 use
     * method 3, 5–8 method 1 and 9–12 method 2. Within each group the order is (pair 0, 3000 ms),
     * (pair 0, 1000), (pair 1, 3000), (pair 1, 1000); for example, para 10 gives method 2, pair 0,
     * sleep 1000. 0, 13 and unknown values switch testMode off and leave the old test values
     * alone; 13 also sets noDelayMode. With mode false, only testMode is cleared.
     */
    public static void setTestParameter(boolean mode, short para) {
        LogUtil2.warn("BluetoothCommManager_raw", "setTestBluetoothParameter:testMode=" + mode + ",para=" + para);
        testMode = mode;
        if (mode) {
            switch (para) {
                case 0:
                    testMode = false;
                    break;
                case 1:
                    testNeedPair = 0;
                    testRfCommMethod = 3;
                    testSleepTime = 3000;
                    break;
                case 2:
                    testNeedPair = 0;
                    testRfCommMethod = 3;
                    testSleepTime = 1000;
                    break;
                case 3:
                    testNeedPair = 1;
                    testRfCommMethod = 3;
                    testSleepTime = 3000;
                    break;
                case 4:
                    testNeedPair = 1;
                    testRfCommMethod = 3;
                    testSleepTime = 1000;
                    break;
                case 5:
                    testNeedPair = 0;
                    testRfCommMethod = 1;
                    testSleepTime = 3000;
                    break;
                case 6:
                    testNeedPair = 0;
                    testRfCommMethod = 1;
                    testSleepTime = 1000;
                    break;
                case 7:
                    testNeedPair = 1;
                    testRfCommMethod = 1;
                    testSleepTime = 3000;
                    break;
                case 8:
                    testNeedPair = 1;
                    testRfCommMethod = 1;
                    testSleepTime = 1000;
                    break;
                case 9:
                    testNeedPair = 0;
                    testRfCommMethod = 2;
                    testSleepTime = 3000;
                    break;
                case 10:
                    testNeedPair = 0;
                    testRfCommMethod = 2;
                    testSleepTime = 1000;
                    break;
                case 11:
                    testNeedPair = 1;
                    testRfCommMethod = 2;
                    testSleepTime = 3000;
                    break;
                case 12:
                    testNeedPair = 1;
                    testRfCommMethod = 2;
                    testSleepTime = 1000;
                    break;
                case 13:
                    testMode = false;
                    noDelayMode = true;
                    LogUtil2.warn("BluetoothCommManager_raw", "setTestBluetoothParameter--user set no delay");
                    break;
                default:
                    testMode = false;
                    break;
            }

            LogUtil2.warn("BluetoothCommManager_raw", "user set btParameter:needPair=" + testNeedPair + ",RfCommMethodNum=" + testRfCommMethod + ",SleepTime=" + testSleepTime);
        }
    }

    /**
     * Applies to the next closeDevice or closeResource only, since both reset it to false at their
     * end.
     */
    public static void setCloseNoWaitAclDisconnect(boolean enable) {
        LogUtil2.warn("BluetoothCommManager_raw", "setCloseNoWaitAclDisconnectBroadcast--enable=" + enable);
        closeNoWaitAcl = enable;
    }

    /**
     * Read by ExchangeThread and CtrlHandler while they hold connLock.
     */
    final int getState() {
        return state;
    }

    private void setState(int st) {
        state = st;
    }

    /**
     * Returns the bonded devices as DeviceInfo entries, switching the adapter on first if it is
     * off. Returns null when no context has been set, when enabling fails or STATE_ON is not
     * confirmed, or when the system returns no set. An empty list means Bluetooth is on but
     * nothing is bonded.
     */
    @Override
    public synchronized ArrayList getBondedDevices() {
        ArrayList paired = null;
        LogUtil2.warn("BluetoothCommManager_raw", "getBondedDevices() begin!");

        // Without a context no receiver can be registered, so nothing is tried.
        if (appContext == null) {
            LogUtil2.warn("BluetoothCommManager_raw", "ctx==null");
            return paired;
        }

        if (!defaultAdapter.isEnabled()) {
            LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
            // The state receiver runs on this temporary thread rather than on the caller's thread,
            // so it can still run while the caller blocks on enableCondition, even when the caller
            // is the main thread.
            HandlerThread btOpenThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
            btOpenThread.start();
            Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                IntentFilter btOpenfilter = new IntentFilter();
                btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                // Registered before enable(), so the STATE_ON broadcast cannot arrive before
                // anyone is listening.
                appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "getBondedDevices-IllegalStateException--4-1-");
                btOpenThread.quit();
                return paired;
            } catch (Exception e) {
                LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--1--");
                btOpenThread.quit();
                return paired;
            }

            // enable() returning false means the request was not started; the receiver is removed
            // and the thread stopped before null is returned.
            if (!defaultAdapter.enable()) {
                LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--3--");
                }
                btOpenThread.quit();
                return paired;
            }

            // Waits up to 10 s for the receiver, then closes the condition so a later wait blocks
            // again. After the receiver is removed, adapterEnabled decides whether to continue.
            enableCondition.block(10000);
            enableCondition.close();
            btOpenThread.quit();
            try {
                appContext.unregisterReceiver(adapterStateReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--4--");
            }

            if (!adapterEnabled) {
                return paired;
            }
        }

        // Each bonded device becomes a DeviceInfo whose identifier is its MAC address, marked as
        // paired and tagged with the BLUETOOTH channel.
        paired = new ArrayList();
        Set bondedDevices = defaultAdapter.getBondedDevices();
        if (bondedDevices != null) {
            Iterator ite = bondedDevices.iterator();
            BluetoothDevice device;
            while (ite.hasNext()) {
                device = (BluetoothDevice) ite.next();
                LogUtil2.warn("BluetoothCommManager_raw", "bondedDevice:name=" + device.getName() + ",address=" + device.getAddress());
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(device.getName());
                deviceInfo.setIdentifier(device.getAddress());
                deviceInfo.setBtPairedStatus(true);
                deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                paired.add(deviceInfo);
            }
        } else {
            // A null set from the adapter is passed on as null rather than as an empty list.
            LogUtil2.warn("BluetoothCommManager_raw", "system method getBondedDevices() return is null");
            paired = null;
        }
        return paired;
    }

    /**
     * Opens in master-slave mode with the parameter set bluetoothParam; calibration and
     * openDevice(String, CommParameter) use it. Returns 0 on success or when already open, -1 for
     * a malformed address, and -2 when the adapter, a receiver, pairing or the connection fails or
     * the open is broken off. Returns -3 when the connection failed after the full 60 s wait. A
     * bonding wait that ends without a bond fails at once here, and scanTimeoutEnabled limits the
     * setup thread to a single attempt.
     */
    public synchronized int openWithParam(String mac, ModeConfig bluetoothParam) {
        // Held until this method returns; each exit path below unlocks it before returning.
        connLock.lock();
        if (opened) {
            connLock.unlock();
            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
        LogUtil2.warn("BluetoothCommManager_raw", "mac=" + mac);
        LogUtil2.warn("BluetoothCommManager_raw", "commMode = MODE_MASTERSLAVE");

        // Per-open reset: flags left by the previous open or a break are cleared, a fresh
        // pairCondition and exchangeLock are made, and a running device search is stopped before
        // connecting.
        opening = true;
        CommunicationManagerBase.stopSearchDevices();
        commMode = modeMasterSlave;
        connectFlag = false;
        pairCondition = new ConditionVariable();
        bondCount = 0;
        breakRequested = false;
        scanFinished = false;
        pairing = false;
        exchangeLock = new ReentrantLock();
        closing = false;
        connectFailed = false;
        pairResult = -1;
        // True here, which stops the setup thread after its first attempt.
        scanTimeoutEnabled = true;
        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--cancel mScanTimeoutTimer--2");
            scanTimer.cancel();
            scanTimer = null;
        }

        synchronized (listLock) {
            pendingBytes.clear();
            pendingFrames.clear();
        }

        int result = 0;
        // checkBluetoothAddress accepts only the upper-case, colon-separated six-byte form, so a
        // lower-case address also returns -1.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--bluetooth device is not legal," + mac);
            connLock.unlock();
            result = -1;
        } else {
            adapter = defaultAdapter;
            // device and the static currentDevice are set early so that the ACL receiver matches
            // this device during the later close.
            BluetoothDevice device1 = adapter.getRemoteDevice(mac);
            device = device1;
            currentDevice = device1;
            // Adapter off: it is switched on by the same steps as in getBondedDevices (receiver on
            // a temporary thread, enable(), wait of up to 10 s), and any failure returns -2.
            if (!adapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is not open,opening now!");
                HandlerThread btOpenThread = new HandlerThread("BluetoothOPThread");
                btOpenThread.start();
                Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    IntentFilter btOpenfilter = new IntentFilter();
                    btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--1-1-");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--3--");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                if (!adapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--9--");
                    }
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--10--");
                }
                btOpenThread.quit();
                if (!adapterEnabled) {
                    connLock.unlock();
                    return -2;
                }
            }

            // Discovery is cancelled here and once more right before the setup thread is started.
            if (adapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }

            // Bond broadcasts are delivered on this new thread. The priority 2147483647 is
            // Integer.MAX_VALUE, the highest receiver priority.
            pairThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairThread.start();
            pairHandler = new Handler(pairThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothPairingRequest.setPriority(2147483647);
            try {
                appContext.registerReceiver(pairingRequestReceiver, bluetoothPairingRequest, null, pairHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--2-1-");
                pairThread.quit();
                connLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--4--");
                pairThread.quit();
                connLock.unlock();
                return -2;
            }
            // Cleared only now, once the pairing receiver is in place; ExchangeThread will loop
            // while it stays false.
            closeRequested = false;

            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            // Registers only when the static flag says the receiver is not registered. The
            // unregister before it clears any registration the flag does not know about; the
            // IllegalArgumentException it throws when nothing is registered is expected.
            if (!connectStateReceiverRegistered) {
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--7--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--11--");
                }

                connectThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectThread.start();
                connectHandler = new Handler(connectThread.getLooper());

                IntentFilter bluetoothConnectStateRequest = new IntentFilter();
                bluetoothConnectStateRequest.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                bluetoothConnectStateRequest.setPriority(2147483647);
                try {
                    appContext.registerReceiver(connectStateReceiver, bluetoothConnectStateRequest, null, connectHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--IllegalStateException--3-1-");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--12--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--registerReceiver-unknow Exception catched--5--");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--12--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                }
                connectStateReceiverRegistered = true;
            }

            // Turns the requested parameter set into test values through its modeIndex. The
            // SetupConnectionThread created next reads them and then clears testMode.
            setTestParameter(true, bluetoothParam.modeIndex);

            // The thread is built before the bonding branch because its constructor loads the
            // config and sets noPairAllowed, which the next test reads.
            setupSuccess = false;
            setupConnectionThread = new SetupConnectionThread(this, device1);

            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----cancelDiscovery");
            adapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            // 0 means this config connects without bonding.
            if (noPairAllowed == 0) {
                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            } else if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedLastTime = false;
                try {
                    if (!BluetoothReflect.createBond(device1.getClass(), device1)) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--ClsUtils.createBond fail.");
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----wait pair");
                        // Waits up to 40 s for the bond state to leave BONDING, then drops the
                        // condition, so a broadcast arriving later finds null.
                        pairCondition.block(40000);
                        pairCondition.close();
                        pairCondition = null;
                        // Anything but BONDED fails the open here. The receivers and the connect
                        // thread are removed, the unstarted setup thread is cancelled and
                        // interrupted, and -2 is returned after a short pause.
                        if (device1.getBondState() != BluetoothDevice.BOND_BONDED) {
                            pairThread.quit();
                            try {
                                appContext.unregisterReceiver(pairingRequestReceiver);
                            } catch (IllegalArgumentException ex2) {
                                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                            } catch (Exception ex2) {
                                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--13--");
                            }
                            if (connectThread != null) {
                                connectThread.quit();
                                connectThread = null;
                            } else {
                                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
                            }
                            try {
                                appContext.unregisterReceiver(connectStateReceiver);
                                connectStateReceiverRegistered = false;
                            } catch (IllegalArgumentException ex2) {
                                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
                            } catch (Exception ex2) {
                                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--14--");
                            }
                            setState(0);
                            if (setupConnectionThread != null) {
                                setupConnectionThread.cancel();
                                SetupConnectionThread thread_temp = setupConnectionThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception e2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                }
                                setupConnectionThread = null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex2) {
                                ex2.printStackTrace();
                            }
                            LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice----pair timeout or pinCode wrong");
                            connLock.unlock();
                            return -2;
                        }
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
                    if (setupConnectionThread == null) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--mSetupConnectionThread=null--1--");
                        pairThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingRequestReceiver);
                        } catch (IllegalArgumentException ex2) {
                            LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                        } catch (Exception ex2) {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--13--");
                        }
                        if (connectThread != null) {
                            connectThread.quit();
                            connectThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(connectStateReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
                        } catch (Exception e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--14--");
                        }
                        setState(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread thread_temp = setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e4) {
                                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                            }
                            setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice----mSetupConnectionThread=null,return -2");
                        connLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setState(1);
                }
            } else {
                // Already bonded: connect at once. In pairing mode 1 the setup thread then uses
                // the shorter 1 s delay.
                bondedLastTime = true;
                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            }

            // Waits at most 60 s for the setup thread. The elapsed time then separates a timeout
            // (-3) from an early reported failure (-2).
            long startTime = System.currentTimeMillis();
            connectCondition.block(60000);
            connectCondition.close();
            long consume = System.currentTimeMillis() - startTime;

            // Bond broadcasts are no longer needed once the setup thread has reported or the wait
            // has ended.
            pairThread.quit();
            try {
                appContext.unregisterReceiver(pairingRequestReceiver);
            } catch (IllegalArgumentException ex2) {
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
            } catch (Exception ex2) {
                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--15--");
            }

            // setupSuccess is read only after the wait; the setup thread wrote it before opening
            // connectCondition.
            if (setupSuccess) {
                // The break came too late to stop the connection, so the new link is torn down
                // with closeInternal. closeResource would return at once here because opened is
                // still false.
                if (breakRequested) {
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                    closeInternal();
                    connLock.unlock();
                    result = -2;
                } else {
                    // CtrlThread and CallbackThread start before opened is set. The 50 ms pause
                    // leaves time for CtrlThread to assign workHandler before callers can exchange
                    // data.
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--creat CtrlThread");
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--creat UnpackDataThread");
                    unpackThread = new CallbackThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    opened = true;
                    exchanging = false;
                    setState(2);
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth success");
                    connLock.unlock();
                }
            } else {
                // Failure: connectFailed tells a setup thread that is still running to return
                // without further attempts or signals.
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--mSetupConnectionSuccess=" + setupSuccess);
                if (connectThread != null) {
                    connectThread.quit();
                    connectThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--broadcastThreadConnect=null");
                }
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice--Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice----unknown Exception catched--16--");
                }
                connectFailed = true;
                setState(0);
                if (setupConnectionThread != null) {
                    // cancel() may wait up to a second for exchangeLock, so it runs on a helper
                    // thread while this thread waits at most 10 s on breakCondition before it
                    // interrupts the setup thread and drops it.
                    new Thread() {
                        public void run() {
                            setupConnectionThread.cancel();
                            breakCondition.open();
                        }
                    }.start();

                    breakCondition.block(10000);
                    breakCondition.close();
                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception e4) {
                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                    }
                    setupConnectionThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice--connecting bluetooth failed");
                connLock.unlock();
                // Example: a wait that ran its full 60 s gives consume of about 60000, which is
                // above 59000, so the result is -3. A setup thread that reported failure after 15
                // s gives -2.
                if (consume > (60000 - 1000)) {
                    result = -3;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }

    /**
     * Same as openWithParam, but with a caller-chosen mode and callback. An unknown mode returns
     * -3 before anything is reset. If the device is still not bonded after the bonding wait, the
     * same rules as openDevice apply. With no bond broadcast at all it connects anyway. It fails
     * with -2 while pairing is still running or when fewer than 6 bond broadcasts came.
     */
    public synchronized int openWithParamCallback(String mac, ModeConfig bluetoothCommParam,
            CommunicationCallBack cb, CommunicationMode mode) {
        connLock.lock();
        if (opened) {
            connLock.unlock();
            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");
        LogUtil2.warn("BluetoothCommManager_raw", "mac=" + mac);
        if (mode == CommunicationMode.MODE_DUPLEX) {
            commMode = modeDuplex;
            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
        } else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
            commMode = modeMasterSlave;
            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode error");
            connLock.unlock();
            return -3;
        }

        opening = true;
        CommunicationManagerBase.stopSearchDevices();
        // The callback is stored before the address check, so even a failed open replaces the
        // previous one.
        callback = cb;
        connectFlag = false;
        pairCondition = new ConditionVariable();
        bondCount = 0;
        breakRequested = false;
        scanFinished = false;
        pairing = false;
        exchangeLock = new ReentrantLock();
        closing = false;
        connectFailed = false;
        pairResult = -1;
        // True here, as in openWithParam, so the setup thread makes only its first attempt.
        scanTimeoutEnabled = true;
        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
            scanTimer.cancel();
            scanTimer = null;
        }

        synchronized (listLock) {
            pendingBytes.clear();
            pendingFrames.clear();
        }

        int result = 0;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--bluetooth device is not legal," + mac);
            connLock.unlock();
            result = -1;
        } else {
            adapter = defaultAdapter;
            BluetoothDevice device1 = adapter.getRemoteDevice(mac);
            device = device1;
            currentDevice = device1;
            if (!adapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--Bluetooth is not open,opening now!");
                HandlerThread btOpenThread = new HandlerThread("BluetoothOPThread");
                btOpenThread.start();
                Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    IntentFilter btOpenfilter = new IntentFilter();
                    btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--1-5-");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                if (!adapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--41--");
                    }
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--42--");
                }
                btOpenThread.quit();
                if (!adapterEnabled) {
                    connLock.unlock();
                    return -2;
                }
            }

            if (adapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }

            pairThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairThread.start();
            pairHandler = new Handler(pairThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothPairingRequest.setPriority(2147483647);
            try {
                appContext.registerReceiver(pairingRequestReceiver, bluetoothPairingRequest, null, pairHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--2-5-");
                pairThread.quit();
                connLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
                pairThread.quit();
                connLock.unlock();
                return -2;
            }
            closeRequested = false;

            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            if (!connectStateReceiverRegistered) {
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--8--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--43--");
                }

                connectThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectThread.start();
                connectHandler = new Handler(connectThread.getLooper());
                IntentFilter bluetoothConnectStateRequest = new IntentFilter();
                bluetoothConnectStateRequest.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                bluetoothConnectStateRequest.setPriority(2147483647);
                try {
                    appContext.registerReceiver(connectStateReceiver, bluetoothConnectStateRequest, null, connectHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--3-5-");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                }
                connectStateReceiverRegistered = true;
            }

            LogUtil2.warn("BluetoothCommManager_raw", "user indicate para:RfCommMethod=" + bluetoothCommParam.getRfCommMethod() + ",SleepTime=" + bluetoothCommParam.getSleepTime() + ",NeedPair=" + bluetoothCommParam.getNeedPair());

            // The modeIndex of a ModeConfig rebuilt from the caller's method, sleep time and pair
            // flag selects the test values.
            setTestParameter(true, new ModeConfig(bluetoothCommParam.getRfCommMethod(), bluetoothCommParam.getSleepTime(), bluetoothCommParam.getNeedPair()).modeIndex);

            setupSuccess = false;
            setupConnectionThread = new SetupConnectionThread(this, device1);

            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback----cancelDiscovery");
            adapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            if (noPairAllowed == 0) {
                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            } else if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedLastTime = false;
                try {
                    if (!BluetoothReflect.createBond(device1.getClass(), device1)) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--ClsUtils.createBond fail.");
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--wait pair");
                        // return1 is true when a non-BONDING bond broadcast opened the condition,
                        // and false after the full 40 s.
                        boolean return1 = pairCondition.block(40000);
                        pairCondition.close();
                        pairCondition = null;
                        if (device1.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setState(1);
                        } else {
                            LogUtil2.debug("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + return1 + ",creabBondCount=" + bondCount);
                            // A timeout with pairing false means no bond-state broadcast came at
                            // all, since any state other than BONDING would have opened the
                            // condition. pairResult 0 records that this device connects without a
                            // bond, and the open goes on.
                            if (!pairing && !return1) {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            } else if (pairing || bondCount < 6) {
                                pairThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingRequestReceiver);
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--45--");
                                }
                                if (connectThread != null) {
                                    connectThread.quit();
                                    connectThread = null;
                                } else {
                                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--46--");
                                }
                                setState(0);
                                if (setupConnectionThread != null) {
                                    setupConnectionThread.cancel();
                                    SetupConnectionThread thread_temp = setupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e2) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                    }
                                    setupConnectionThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ex2) {
                                    ex2.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--pair timeout or pinCode wrong");
                                connLock.unlock();
                                return -2;
                            } else {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");
                    if (setupConnectionThread == null) {
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionThread=null--5--");
                        pairThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingRequestReceiver);
                        } catch (IllegalArgumentException ex2) {
                            LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                        } catch (Exception ex2) {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--45--");
                        }
                        if (connectThread != null) {
                            connectThread.quit();
                            connectThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(connectStateReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                        } catch (Exception e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--46--");
                        }
                        setState(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread thread_temp = setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e4) {
                                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                            }
                            setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
                        connLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setState(1);
                }
            } else {
                bondedLastTime = true;
                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            }

            // Up to 60 s for the setup thread; consume then decides between -3 and -2 on failure.
            long startTime = System.currentTimeMillis();
            connectCondition.block(60000);
            connectCondition.close();
            long consume = System.currentTimeMillis() - startTime;

            pairThread.quit();
            try {
                appContext.unregisterReceiver(pairingRequestReceiver);
            } catch (IllegalArgumentException ex2) {
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception ex2) {
                LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--47--");
            }

            // On success start the worker threads and mark the link open in state 2, unless a
            // break arrived.
            if (setupSuccess) {
                if (breakRequested) {
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                    closeInternal();
                    connLock.unlock();
                    result = -2;
                } else {
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--creat CtrlThread");
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--creat UnpackDataThread");
                    unpackThread = new CallbackThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    opened = true;
                    exchanging = false;
                    setState(2);
                    LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth success");
                    connLock.unlock();
                }
            } else {
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionSuccess=" + setupSuccess);
                if (connectThread != null) {
                    connectThread.quit();
                    connectThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                }
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--48--");
                }
                // Failure: the setup thread is told to stop, then cancelled within at most 10 s.
                connectFailed = true;
                setState(0);
                if (setupConnectionThread != null) {
                    new Thread() {
                        public void run() {
                            setupConnectionThread.cancel();
                            breakCondition.open();
                        }
                    }.start();

                    breakCondition.block(10000);
                    breakCondition.close();
                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception e4) {
                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                    }
                    setupConnectionThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth failed");
                connLock.unlock();
                if (consume > (60000 - 1000)) {
                    result = -3;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }

    /**
     * Opens in master-slave mode with the saved or default parameters and no callback.
     * scanTimeoutEnabled is false, so within the 60 s wait the setup thread may retry and fall
     * back to other socket methods. Returns 0 on success or when already open, -1 for a malformed
     * address, -2 on failure or break, and -3 when the full wait expired.
     */
    @Override
    public synchronized int openDevice(String mac) {
        connLock.lock();
        if (opened) {
            connLock.unlock();
            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_raw", "openDevice(String identifiers)");
        LogUtil2.warn("BluetoothCommManager_raw", "mac=" + mac);
        LogUtil2.warn("BluetoothCommManager_raw", "commMode = MODE_MASTERSLAVE");

        opening = true;
        CommunicationManagerBase.stopSearchDevices();
        commMode = modeMasterSlave;
        connectFlag = false;
        pairCondition = new ConditionVariable();
        bondCount = 0;
        breakRequested = false;
        scanFinished = false;
        pairing = false;
        exchangeLock = new ReentrantLock();
        closing = false;
        connectFailed = false;
        pairResult = -1;
        // False here, which lets SetupConnectionThread run its delayed retry and its fallback
        // methods.
        scanTimeoutEnabled = false;
        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--2");
            scanTimer.cancel();
            scanTimer = null;
        }

        synchronized (listLock) {
            pendingBytes.clear();
            pendingFrames.clear();
        }

        int result = 0;
        // A malformed address returns -1 after unlocking; nothing else has been set up yet.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_raw", "bluetooth device is not legal," + mac);
            connLock.unlock();
            result = -1;
        } else {
            adapter = defaultAdapter;
            // 得到蓝牙设备句柄
            BluetoothDevice device1 = adapter.getRemoteDevice(mac);
            device = device1;
            currentDevice = device1;
            // Adapter off: switch it on and wait for STATE_ON as in getBondedDevices, returning -2
            // if any step fails.
            if (!adapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
                HandlerThread btOpenThread = new HandlerThread("BluetoothOPThread");
                btOpenThread.start();
                Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    IntentFilter btOpenfilter = new IntentFilter();
                    btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--1-1-");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--3--");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                if (!adapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--9--");
                    }
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--10--");
                }
                btOpenThread.quit();
                if (!adapterEnabled) {
                    connLock.unlock();
                    return -2;
                }
            }

            if (adapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }

            // The bond broadcast receiver runs on this thread, so it keeps working while this
            // method blocks.
            pairThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairThread.start();
            pairHandler = new Handler(pairThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothPairingRequest.setPriority(2147483647);
            try {
                appContext.registerReceiver(pairingRequestReceiver, bluetoothPairingRequest, null, pairHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--2-1-");
                pairThread.quit();
                connLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--4--");
                pairThread.quit();
                connLock.unlock();
                return -2;
            }
            closeRequested = false;

            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            // The ACL-disconnect receiver is registered only when the static flag is false, after
            // a precautionary unregister whose IllegalArgumentException is expected.
            if (!connectStateReceiverRegistered) {
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--7--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--11--");
                }

                connectThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectThread.start();
                connectHandler = new Handler(connectThread.getLooper());

                IntentFilter bluetoothConnectStateRequest = new IntentFilter();
                bluetoothConnectStateRequest.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                bluetoothConnectStateRequest.setPriority(2147483647);
                try {
                    appContext.registerReceiver(connectStateReceiver, bluetoothConnectStateRequest, null, connectHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--3-1-");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--12--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--5--");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--12--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                }
                connectStateReceiverRegistered = true;
            }

            // setupSuccess is cleared before the thread exists, so only this attempt's result is
            // read. The constructor also loads noPairAllowed for the test below.
            setupSuccess = false;
            setupConnectionThread = new SetupConnectionThread(this, device1);
            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
            adapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            // The config says no bonding: connect at once.
            if (noPairAllowed == 0) {
                LogUtil2.warn("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            } else if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedLastTime = false;
                try {
                    if (!BluetoothReflect.createBond(device1.getClass(), device1)) {
                        LogUtil2.error("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--wait pair");
                        // Waits up to 40 s for a bond broadcast other than BONDING; return1 tells
                        // a signal apart from a timeout.
                        boolean return1 = pairCondition.block(40000);
                        pairCondition.close();
                        pairCondition = null;
                        if (device1.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setState(1);
                        } else {
                            LogUtil2.debug("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + return1 + ",creabBondCount=" + bondCount);
                            // A timeout with pairing false means no bond-state broadcast came at
                            // all. The open connects anyway, and pairResult 0 makes the saved
                            // config skip bonding next time.
                            if (!pairing && !return1) {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            } else if (pairing || bondCount < 6) {
                                pairThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingRequestReceiver);
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--13--");
                                }
                                if (connectThread != null) {
                                    connectThread.quit();
                                    connectThread = null;
                                } else {
                                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--14--");
                                }
                                setState(0);
                                if (setupConnectionThread != null) {
                                    setupConnectionThread.cancel();
                                    SetupConnectionThread thread_temp = setupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e2) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                    }
                                    setupConnectionThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ex2) {
                                    ex2.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
                                connLock.unlock();
                                return -2;
                            } else {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
                    if (setupConnectionThread == null) {
                        LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionThread=null--1--");
                        pairThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingRequestReceiver);
                        } catch (IllegalArgumentException ex2) {
                            LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                        } catch (Exception ex2) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--13--");
                        }
                        if (connectThread != null) {
                            connectThread.quit();
                            connectThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(connectStateReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                        } catch (Exception e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--14--");
                        }
                        setState(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread thread_temp = setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e4) {
                                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                            }
                            setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        LogUtil2.error("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
                        connLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setState(1);
                }
            } else {
                // Bonded before this open: connect now; bondedLastTime shortens the first delay in
                // pairing mode 1.
                bondedLastTime = true;
                LogUtil2.warn("BluetoothCommManager_raw", "bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            }

            // Blocks for up to 60 s; consume measures the wait to tell a timeout from an early
            // failure.
            long startTime = System.currentTimeMillis();
            connectCondition.block(60000);
            connectCondition.close();
            long consume = System.currentTimeMillis() - startTime;
            // noDelayMode applies only to the open that has just been waited for.
            noDelayMode = false;

            pairThread.quit();
            try {
                appContext.unregisterReceiver(pairingRequestReceiver);
            } catch (IllegalArgumentException ex2) {
                LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
            } catch (Exception ex2) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--15--");
            }

            // The setup thread set setupSuccess before it opened the condition, so the value is
            // current here.
            if (setupSuccess) {
                // Broken off after the link came up: close it again and report -2.
                if (breakRequested) {
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                    closeInternal();
                    connLock.unlock();
                    result = -2;
                } else {
                    // Start the control and callback threads. The 50 ms pause lets CtrlThread
                    // publish workHandler before opened becomes true.
                    LogUtil2.error("BluetoothCommManager_raw", "creat CtrlThread");
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_raw", "creat UnpackDataThread");
                    unpackThread = new CallbackThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    opened = true;
                    exchanging = false;
                    setState(2);
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth success");
                    connLock.unlock();
                }
            } else {
                LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + setupSuccess);
                if (connectThread != null) {
                    connectThread.quit();
                    connectThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                }
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--16--");
                }
                // Tells a setup thread that is still mid-attempt to return without signalling or
                // retrying.
                connectFailed = true;
                setState(0);
                if (setupConnectionThread != null) {
                    // cancel() can wait up to 1 s for exchangeLock, so it runs on a helper thread,
                    // and this thread waits at most 10 s on breakCondition.
                    new Thread() {
                        public void run() {
                            setupConnectionThread.cancel();
                            breakCondition.open();
                        }
                    }.start();

                    breakCondition.block(10000);
                    breakCondition.close();
                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception e4) {
                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                    }
                    setupConnectionThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed");
                connLock.unlock();
                // More than 59 s in the wait means the 60 s limit was hit, giving -3; otherwise
                // the result is -2.
                if (consume > (60000 - 1000)) {
                    result = -3;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }

    /**
     * Duplex open with a callback and the saved or default parameters; apart from the mode and the
     * callback, the steps and results match openDevice(String).
     */
    @Override
    public synchronized int openDevice(String mac, CommunicationCallBack cb) {
        connLock.lock();
        if (opened) {
            connLock.unlock();
            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_raw", "openDevice(identifiers,cb)");
        LogUtil2.warn("BluetoothCommManager_raw", "mac=" + mac);
        LogUtil2.warn("BluetoothCommManager_raw", "commMode = MODE_DUPLEX");

        opening = true;
        CommunicationManagerBase.stopSearchDevices();
        // The callback is stored before validation, so it is replaced even when the open fails.
        callback = cb;
        // Duplex mode: CtrlHandler answers an exchange timeout by resetting the state, without a
        // timeout callback.
        commMode = modeDuplex;
        connectFlag = false;
        pairCondition = new ConditionVariable();
        bondCount = 0;
        breakRequested = false;
        scanFinished = false;
        pairing = false;
        exchangeLock = new ReentrantLock();
        closing = false;
        connectFailed = false;
        pairResult = -1;
        // False, so the setup thread may retry and try fallback methods.
        scanTimeoutEnabled = false;
        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--3");
            scanTimer.cancel();
            scanTimer = null;
        }

        synchronized (listLock) {
            pendingBytes.clear();
            pendingFrames.clear();
        }

        int result = 0;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_raw", "bluetooth device is not legal," + mac);
            connLock.unlock();
            result = -1;
        } else {
            adapter = defaultAdapter;
            // 得到蓝牙设备句柄
            BluetoothDevice device1 = adapter.getRemoteDevice(mac);
            device = device1;
            currentDevice = device1;

            // Adapter off: enable it and wait as in openDevice(String); any failure gives -2.
            if (!adapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
                HandlerThread btOpenThread = new HandlerThread("BluetoothOPThread");
                btOpenThread.start();
                Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    IntentFilter btOpenfilter = new IntentFilter();
                    btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--1-2-");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--6--");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                if (!adapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--17--");
                    }
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--18--");
                }
                btOpenThread.quit();
                if (!adapterEnabled) {
                    connLock.unlock();
                    return -2;
                }
            }

            if (adapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }

            // Bond broadcasts are handled on this thread while the open blocks.
            pairThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairThread.start();
            pairHandler = new Handler(pairThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothPairingRequest.setPriority(2147483647);
            try {
                appContext.registerReceiver(pairingRequestReceiver, bluetoothPairingRequest, null, pairHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--2-2-");
                pairThread.quit();
                connLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--7--");
                pairThread.quit();
                connLock.unlock();
                return -2;
            }
            closeRequested = false;

            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            // The static ACL receiver is registered once and stays registered across opens until a
            // close or a failed open removes it.
            if (!connectStateReceiverRegistered) {
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--8--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--19--");
                }

                connectThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectThread.start();
                connectHandler = new Handler(connectThread.getLooper());

                IntentFilter bluetoothConnectStateRequest = new IntentFilter();
                bluetoothConnectStateRequest.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                bluetoothConnectStateRequest.setPriority(2147483647);
                try {
                    appContext.registerReceiver(connectStateReceiver, bluetoothConnectStateRequest, null, connectHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--3-2-");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--20--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--8--");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--20--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                }
                connectStateReceiverRegistered = true;
            }

            setupSuccess = false;
            // Built before the bonding test, because its constructor fills in noPairAllowed.
            setupConnectionThread = new SetupConnectionThread(this, device1);
            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
            adapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            if (noPairAllowed == 0) {
                LogUtil2.warn("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            } else if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedLastTime = false;
                try {
                    if (!BluetoothReflect.createBond(device1.getClass(), device1)) {
                        LogUtil2.error("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--wait pair");
                        // 40 s bonding wait; return1 false means no broadcast other than BONDING
                        // came.
                        boolean return1 = pairCondition.block(40000);
                        pairCondition.close();
                        pairCondition = null;
                        if (device1.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setState(1);
                        } else {
                            LogUtil2.debug("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + return1 + ",creabBondCount=" + bondCount);
                            // No bond broadcast at all: connect anyway with pairResult 0.
                            if (!pairing && !return1) {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            } else if (pairing || bondCount < 6) {
                                pairThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingRequestReceiver);
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--21--");
                                }
                                if (connectThread != null) {
                                    connectThread.quit();
                                    connectThread = null;
                                } else {
                                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--22--");
                                }
                                setState(0);
                                if (setupConnectionThread != null) {
                                    setupConnectionThread.cancel();
                                    SetupConnectionThread thread_temp = setupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e2) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                    }
                                    setupConnectionThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ex2) {
                                    ex2.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
                                connLock.unlock();
                                return -2;
                            } else {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
                    if (setupConnectionThread == null) {
                        LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionThread=null--2--");
                        pairThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingRequestReceiver);
                        } catch (IllegalArgumentException ex2) {
                            LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                        } catch (Exception ex2) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--21--");
                        }
                        if (connectThread != null) {
                            connectThread.quit();
                            connectThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(connectStateReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                        } catch (Exception e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--22--");
                        }
                        setState(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread thread_temp = setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e4) {
                                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                            }
                            setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        LogUtil2.error("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
                        connLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setState(1);
                }
            } else {
                bondedLastTime = true;
                LogUtil2.warn("BluetoothCommManager_raw", "bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            }

            long startTime = System.currentTimeMillis();
            // Up to 60 s for the setup thread's result.
            connectCondition.block(60000);
            connectCondition.close();
            long consume = System.currentTimeMillis() - startTime;
            noDelayMode = false;

            pairThread.quit();
            try {
                appContext.unregisterReceiver(pairingRequestReceiver);
            } catch (IllegalArgumentException ex2) {
                LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
            } catch (Exception ex2) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--23--");
            }

            // Success path: start CtrlThread and CallbackThread and mark the link open in state 2,
            // unless a break arrived.
            if (setupSuccess) {
                if (breakRequested) {
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                    closeInternal();
                    connLock.unlock();
                    result = -2;
                } else {
                    LogUtil2.error("BluetoothCommManager_raw", "creat CtrlThread");
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_raw", "creat UnpackDataThread");
                    unpackThread = new CallbackThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    opened = true;
                    exchanging = false;
                    setState(2);
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth success");
                    connLock.unlock();
                }
            } else {
                LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + setupSuccess);
                if (connectThread != null) {
                    connectThread.quit();
                    connectThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                }
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--24--");
                }
                // Failure path: stop the setup thread, then report -3 after a full-length wait and
                // -2 otherwise.
                connectFailed = true;
                setState(0);
                if (setupConnectionThread != null) {
                    new Thread() {
                        public void run() {
                            setupConnectionThread.cancel();
                            breakCondition.open();
                        }
                    }.start();

                    breakCondition.block(10000);
                    breakCondition.close();
                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception e4) {
                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                    }
                    setupConnectionThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed");
                connLock.unlock();
                if (consume > (60000 - 1000)) {
                    result = -3;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }

    /**
     * Duplex open that also stores pinCode and sets pinSet, which stays set until the next close.
     * The remaining steps and results match openDevice(String, CommunicationCallBack).
     */
    @Override
    public synchronized int openDeviceWithSetpin(String mac, String pinCode, CommunicationCallBack cb) {
        connLock.lock();
        if (opened) {
            connLock.unlock();
            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_raw", "openDeviceWithSetpin(identifiers,pinCode,cb)");
        LogUtil2.warn("BluetoothCommManager_raw", "mac=" + mac);
        LogUtil2.warn("BluetoothCommManager_raw", "commMode = MODE_DUPLEX");

        opening = true;
        CommunicationManagerBase.stopSearchDevices();
        // pinSet and pinCode are written before the address check, so they change even when the
        // open fails.
        pinSet = true;
        this.pinCode = pinCode;
        callback = cb;
        commMode = modeDuplex;
        connectFlag = false;
        pairCondition = new ConditionVariable();
        bondCount = 0;
        breakRequested = false;
        scanFinished = false;
        pairing = false;
        exchangeLock = new ReentrantLock();
        closing = false;
        connectFailed = false;
        pairResult = -1;
        // False: the setup thread may fall back to other socket methods.
        scanTimeoutEnabled = false;
        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--4");
            scanTimer.cancel();
            scanTimer = null;
        }

        synchronized (listLock) {
            pendingBytes.clear();
            pendingFrames.clear();
        }

        int result = 0;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_raw", "bluetooth device is not legal," + mac);
            connLock.unlock();
            result = -1;
        } else {
            adapter = defaultAdapter;
            // 得到蓝牙设备句柄
            BluetoothDevice device1 = adapter.getRemoteDevice(mac);
            device = device1;
            currentDevice = device1;
            // Enable the adapter first if it is off; any failure gives -2.
            if (!adapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
                HandlerThread btOpenThread = new HandlerThread("BluetoothOPThread");
                btOpenThread.start();
                Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    IntentFilter btOpenfilter = new IntentFilter();
                    btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--1-3-");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--9--");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                if (!adapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--25--");
                    }
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--26--");
                }
                btOpenThread.quit();
                if (!adapterEnabled) {
                    connLock.unlock();
                    return -2;
                }
            }

            if (adapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }

            // Bond broadcasts are delivered on this thread.
            pairThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairThread.start();
            pairHandler = new Handler(pairThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothPairingRequest.setPriority(2147483647);
            try {
                appContext.registerReceiver(pairingRequestReceiver, bluetoothPairingRequest, null, pairHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--2-3-");
                pairThread.quit();
                connLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--10--");
                pairThread.quit();
                connLock.unlock();
                return -2;
            }
            closeRequested = false;

            LogUtil2.warn("BluetoothCommManager_raw", "opendeviceWithsetpin()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            // ACL receiver registration, guarded by the static flag.
            if (!connectStateReceiverRegistered) {
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--9--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--27--");
                }

                connectThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectThread.start();
                connectHandler = new Handler(connectThread.getLooper());

                IntentFilter bluetoothConnectStateRequest = new IntentFilter();
                bluetoothConnectStateRequest.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                bluetoothConnectStateRequest.setPriority(2147483647);
                try {
                    appContext.registerReceiver(connectStateReceiver, bluetoothConnectStateRequest, null, connectHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--3-3-");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--28--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--11--");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--28--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                }
                connectStateReceiverRegistered = true;
            }

            setupSuccess = false;
            // The constructor loads the noPairAllowed value used just below.
            setupConnectionThread = new SetupConnectionThread(this, device1);
            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
            adapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            if (noPairAllowed == 0) {
                LogUtil2.warn("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            } else if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedLastTime = false;
                try {
                    if (!BluetoothReflect.createBond(device1.getClass(), device1)) {
                        LogUtil2.error("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--wait pair");
                        // Pairing wait of up to 40 s.
                        boolean return1 = pairCondition.block(40000);
                        pairCondition.close();
                        pairCondition = null;
                        if (device1.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setState(1);
                        } else {
                            LogUtil2.debug("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + return1 + ",creabBondCount=" + bondCount);
                            // Nothing reported in 40 s: proceed and remember pairResult 0.
                            if (!pairing && !return1) {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            } else if (pairing || bondCount < 6) {
                                pairThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingRequestReceiver);
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--29--");
                                }
                                if (connectThread != null) {
                                    connectThread.quit();
                                    connectThread = null;
                                } else {
                                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--30--");
                                }
                                setState(0);
                                if (setupConnectionThread != null) {
                                    setupConnectionThread.cancel();
                                    SetupConnectionThread thread_temp = setupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e2) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                    }
                                    setupConnectionThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ex2) {
                                    ex2.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
                                connLock.unlock();
                                return -2;
                            } else {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
                    if (setupConnectionThread == null) {
                        LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionThread=null--3--");
                        pairThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingRequestReceiver);
                        } catch (IllegalArgumentException ex2) {
                            LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                        } catch (Exception ex2) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--29--");
                        }
                        if (connectThread != null) {
                            connectThread.quit();
                            connectThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(connectStateReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                        } catch (Exception e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--30--");
                        }
                        setState(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread thread_temp = setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e4) {
                                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                            }
                            setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        LogUtil2.error("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
                        connLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setState(1);
                }
            } else {
                bondedLastTime = true;
                LogUtil2.warn("BluetoothCommManager_raw", "bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            }

            long startTime = System.currentTimeMillis();
            // Waits at most 60 s for the setup thread.
            connectCondition.block(60000);
            connectCondition.close();
            long consume = System.currentTimeMillis() - startTime;
            noDelayMode = false;

            pairThread.quit();
            try {
                appContext.unregisterReceiver(pairingRequestReceiver);
            } catch (IllegalArgumentException ex2) {
                LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
            } catch (Exception ex2) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--31--");
            }

            // Start the worker threads on success, unless the open was broken off.
            if (setupSuccess) {
                if (breakRequested) {
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--3");
                    closeInternal();
                    connLock.unlock();
                    result = -2;
                } else {
                    LogUtil2.error("BluetoothCommManager_raw", "creat CtrlThread");
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_raw", "creat UnpackDataThread");
                    unpackThread = new CallbackThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    opened = true;
                    exchanging = false;
                    setState(2);
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth success");
                    connLock.unlock();
                }
            } else {
                LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + setupSuccess);
                if (connectThread != null) {
                    connectThread.quit();
                    connectThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                }
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--32--");
                }
                // Failure: tell the setup thread to stop and clean it up within 10 s.
                connectFailed = true;
                setState(0);
                if (setupConnectionThread != null) {
                    new Thread() {
                        public void run() {
                            setupConnectionThread.cancel();
                            breakCondition.open();
                        }
                    }.start();

                    breakCondition.block(10000);
                    breakCondition.close();
                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception e4) {
                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                    }
                    setupConnectionThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed");
                connLock.unlock();
                // -3 marks a full 60 s wait, -2 an earlier failure.
                if (consume > (60000 - 1000)) {
                    result = -3;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }

    /**
     * Like the PIN variant above but with a caller-chosen mode. An unsupported mode returns -3
     * before pinCode or the callback is stored.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String mac, String pinCode, CommunicationCallBack cb, CommunicationMode mode) {
        connLock.lock();
        if (opened) {
            connLock.unlock();
            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_raw", "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
        LogUtil2.warn("BluetoothCommManager_raw", "mac=" + mac);
        if (mode == CommunicationMode.MODE_DUPLEX) {
            commMode = modeDuplex;
            LogUtil2.warn("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_DUPLEX");
        } else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
            commMode = modeMasterSlave;
            LogUtil2.warn("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "opening device--CommunicationMode error");
            connLock.unlock();
            return -3;
        }

        opening = true;
        CommunicationManagerBase.stopSearchDevices();
        pinSet = true;
        this.pinCode = pinCode;
        callback = cb;
        connectFlag = false;
        pairCondition = new ConditionVariable();
        bondCount = 0;
        breakRequested = false;
        scanFinished = false;
        pairing = false;
        exchangeLock = new ReentrantLock();
        closing = false;
        connectFailed = false;
        pairResult = -1;
        // False, so retries and fallback methods remain possible.
        scanTimeoutEnabled = false;
        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--5");
            scanTimer.cancel();
            scanTimer = null;
        }

        synchronized (listLock) {
            pendingBytes.clear();
            pendingFrames.clear();
        }

        int result = 0;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_raw", "bluetooth device is not legal," + mac);
            connLock.unlock();
            result = -1;
        } else {
            adapter = defaultAdapter;
            // 得到蓝牙设备句柄
            BluetoothDevice device1 = adapter.getRemoteDevice(mac);
            device = device1;
            currentDevice = device1;
            // Adapter off: switch it on and wait for STATE_ON, else return -2.
            if (!adapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
                HandlerThread btOpenThread = new HandlerThread("BluetoothOPThread");
                btOpenThread.start();
                Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    IntentFilter btOpenfilter = new IntentFilter();
                    btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--1-4-");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--11--");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                if (!adapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--33--");
                    }
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--34--");
                }
                btOpenThread.quit();
                if (!adapterEnabled) {
                    connLock.unlock();
                    return -2;
                }
            }

            if (adapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }

            // Thread for the bond broadcast receiver.
            pairThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairThread.start();
            pairHandler = new Handler(pairThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothPairingRequest.setPriority(2147483647);
            try {
                appContext.registerReceiver(pairingRequestReceiver, bluetoothPairingRequest, null, pairHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--2-4-");
                pairThread.quit();
                connLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--12--");
                pairThread.quit();
                connLock.unlock();
                return -2;
            }
            closeRequested = false;

            LogUtil2.warn("BluetoothCommManager_raw", "opendeviceWithsetpin()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            // Registers the ACL receiver only if the static flag says it is not registered.
            if (!connectStateReceiverRegistered) {
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--9--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--35--");
                }

                connectThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectThread.start();
                connectHandler = new Handler(connectThread.getLooper());

                IntentFilter bluetoothConnectStateRequest = new IntentFilter();
                bluetoothConnectStateRequest.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                bluetoothConnectStateRequest.setPriority(2147483647);
                try {
                    appContext.registerReceiver(connectStateReceiver, bluetoothConnectStateRequest, null, connectHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--3-4-");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--36--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--14--");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--36--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                }
                connectStateReceiverRegistered = true;
            }

            setupSuccess = false;
            // The setup thread's constructor loads the pairing mode tested next.
            setupConnectionThread = new SetupConnectionThread(this, device1);
            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
            adapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            if (noPairAllowed == 0) {
                LogUtil2.warn("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            } else if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedLastTime = false;
                try {
                    if (!BluetoothReflect.createBond(device1.getClass(), device1)) {
                        LogUtil2.error("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--wait pair");
                        // At most 40 s for bonding to settle.
                        boolean return1 = pairCondition.block(40000);
                        pairCondition.close();
                        pairCondition = null;
                        if (device1.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setState(1);
                        } else {
                            LogUtil2.debug("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + return1 + ",creabBondCount=" + bondCount);
                            // No bond broadcast at all: connect anyway, pairResult 0.
                            if (!pairing && !return1) {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            } else if (pairing || bondCount < 6) {
                                pairThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingRequestReceiver);
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--37--");
                                }
                                if (connectThread != null) {
                                    connectThread.quit();
                                    connectThread = null;
                                } else {
                                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--38--");
                                }
                                setState(0);
                                if (setupConnectionThread != null) {
                                    setupConnectionThread.cancel();
                                    SetupConnectionThread thread_temp = setupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e2) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                    }
                                    setupConnectionThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ex2) {
                                    ex2.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
                                connLock.unlock();
                                return -2;
                            } else {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
                    if (setupConnectionThread == null) {
                        LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionThread=null--4--");
                        pairThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingRequestReceiver);
                        } catch (IllegalArgumentException ex2) {
                            LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                        } catch (Exception ex2) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--37--");
                        }
                        if (connectThread != null) {
                            connectThread.quit();
                            connectThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(connectStateReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                        } catch (Exception e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--38--");
                        }
                        setState(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread thread_temp = setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e4) {
                                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                            }
                            setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        LogUtil2.error("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
                        connLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setState(1);
                }
            } else {
                bondedLastTime = true;
                LogUtil2.warn("BluetoothCommManager_raw", "bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            }

            long startTime = System.currentTimeMillis();
            // Connection wait of at most 60 s.
            connectCondition.block(60000);
            connectCondition.close();
            long consume = System.currentTimeMillis() - startTime;
            noDelayMode = false;

            pairThread.quit();
            try {
                appContext.unregisterReceiver(pairingRequestReceiver);
            } catch (IllegalArgumentException ex2) {
                LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
            } catch (Exception ex2) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--39--");
            }

            // Success unless broken off: start the worker threads and move to state 2.
            if (setupSuccess) {
                if (breakRequested) {
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
                    closeInternal();
                    connLock.unlock();
                    result = -2;
                } else {
                    LogUtil2.error("BluetoothCommManager_raw", "creat CtrlThread");
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_raw", "creat UnpackDataThread");
                    unpackThread = new CallbackThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    opened = true;
                    exchanging = false;
                    setState(2);
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth success");
                    connLock.unlock();
                }
            } else {
                LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + setupSuccess);
                if (connectThread != null) {
                    connectThread.quit();
                    connectThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                }
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--40--");
                }
                // Failure: the setup thread is stopped, and the result depends on the wait time.
                connectFailed = true;
                setState(0);
                if (setupConnectionThread != null) {
                    new Thread() {
                        public void run() {
                            setupConnectionThread.cancel();
                            breakCondition.open();
                        }
                    }.start();

                    breakCondition.block(10000);
                    breakCondition.close();
                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception e4) {
                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                    }
                    setupConnectionThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed");
                connLock.unlock();
                // Example: a setup thread that failed after 20 s gives consume of about 20000, so
                // -2.
                if (consume > (60000 - 1000)) {
                    result = -3;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }

    /**
     * Opens with the saved or default parameters in the requested mode, with a callback. An
     * unsupported mode returns -3 before any field is reset. Results match openDevice(String).
     */
    @Override
    public synchronized int openDevice(String mac, CommunicationCallBack cb, CommunicationMode mode) {
        connLock.lock();
        if (opened) {
            connLock.unlock();
            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_raw", "openDevice(identifiers,cb,mode)");
        LogUtil2.warn("BluetoothCommManager_raw", "mac=" + mac);
        if (mode == CommunicationMode.MODE_DUPLEX) {
            commMode = modeDuplex;
            LogUtil2.warn("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_DUPLEX");
        } else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
            commMode = modeMasterSlave;
            LogUtil2.warn("BluetoothCommManager_raw", "opening device--CommunicationMode=MODE_MASTERSLAVE");
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "opening device--CommunicationMode error");
            connLock.unlock();
            return -3;
        }

        opening = true;
        CommunicationManagerBase.stopSearchDevices();
        // The callback is stored before the address is checked.
        callback = cb;
        connectFlag = false;
        pairCondition = new ConditionVariable();
        bondCount = 0;
        breakRequested = false;
        scanFinished = false;
        pairing = false;
        exchangeLock = new ReentrantLock();
        closing = false;
        connectFailed = false;
        pairResult = -1;
        // False, so retries and fallback methods may run.
        scanTimeoutEnabled = false;
        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--6");
            scanTimer.cancel();
            scanTimer = null;
        }

        synchronized (listLock) {
            pendingBytes.clear();
            pendingFrames.clear();
        }

        int result = 0;
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_raw", "bluetooth device is not legal," + mac);
            connLock.unlock();
            result = -1;
        } else {
            adapter = defaultAdapter;
            BluetoothDevice device1 = adapter.getRemoteDevice(mac);
            device = device1;
            currentDevice = device1;
            // Adapter off: enable it and wait up to 10 s for STATE_ON.
            if (!adapter.isEnabled()) {
                LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
                HandlerThread btOpenThread = new HandlerThread("BluetoothOPThread");
                btOpenThread.start();
                Handler btOpenThreadHandler = new Handler(btOpenThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    IntentFilter btOpenfilter = new IntentFilter();
                    btOpenfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    appContext.registerReceiver(adapterStateReceiver, btOpenfilter, null, btOpenThreadHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--1-5-");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--15--");
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                if (!adapter.enable()) {
                    LogUtil2.error("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                    } catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--41--");
                    }
                    btOpenThread.quit();
                    connLock.unlock();
                    return -2;
                }

                enableCondition.block(10000);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--42--");
                }
                btOpenThread.quit();
                if (!adapterEnabled) {
                    connLock.unlock();
                    return -2;
                }
            }

            if (adapter.isDiscovering()) {
                LogUtil2.error("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }

            // Bond broadcasts are handled on this separate thread.
            pairThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            pairThread.start();
            pairHandler = new Handler(pairThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            bluetoothPairingRequest.setPriority(2147483647);
            try {
                appContext.registerReceiver(pairingRequestReceiver, bluetoothPairingRequest, null, pairHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--2-5-");
                pairThread.quit();
                connLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--16--");
                pairThread.quit();
                connLock.unlock();
                return -2;
            }
            closeRequested = false;

            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
            // ACL receiver set up once per registration.
            if (!connectStateReceiverRegistered) {
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--8--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--43--");
                }

                connectThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectThread.start();
                connectHandler = new Handler(connectThread.getLooper());

                IntentFilter bluetoothConnectStateRequest = new IntentFilter();
                bluetoothConnectStateRequest.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                bluetoothConnectStateRequest.setPriority(2147483647);
                try {
                    appContext.registerReceiver(connectStateReceiver, bluetoothConnectStateRequest, null, connectHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "IllegalStateException--3-5-");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--44--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--17--");
                    pairThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingRequestReceiver);
                    } catch (IllegalArgumentException ex2) {
                        LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception ex2) {
                        LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--44--");
                    }
                    connectThread.quit();
                    connLock.unlock();
                    return -2;
                }
                connectStateReceiverRegistered = true;
            }

            setupSuccess = false;
            // Created before the bonding test so that noPairAllowed is loaded.
            setupConnectionThread = new SetupConnectionThread(this, device1);
            LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
            adapter.cancelDiscovery();

            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            if (noPairAllowed == 0) {
                LogUtil2.warn("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            } else if (device1.getBondState() == BluetoothDevice.BOND_NONE) {
                bondedLastTime = false;
                try {
                    if (!BluetoothReflect.createBond(device1.getClass(), device1)) {
                        LogUtil2.error("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setState(1);
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "opendevice()--wait pair");
                        // Bonding wait of up to 40 s.
                        boolean return1 = pairCondition.block(40000);
                        pairCondition.close();
                        pairCondition = null;
                        if (device1.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setState(1);
                        } else {
                            LogUtil2.debug("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + return1 + ",creabBondCount=" + bondCount);
                            // No bond broadcast at all: proceed with pairResult 0.
                            if (!pairing && !return1) {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            } else if (pairing || bondCount < 6) {
                                pairThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingRequestReceiver);
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--45--");
                                }
                                if (connectThread != null) {
                                    connectThread.quit();
                                    connectThread = null;
                                } else {
                                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                                }
                                try {
                                    appContext.unregisterReceiver(connectStateReceiver);
                                    connectStateReceiverRegistered = false;
                                } catch (IllegalArgumentException ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                                } catch (Exception ex2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--46--");
                                }
                                setState(0);
                                if (setupConnectionThread != null) {
                                    setupConnectionThread.cancel();
                                    SetupConnectionThread thread_temp = setupConnectionThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e2) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                                    }
                                    setupConnectionThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ex2) {
                                    ex2.printStackTrace();
                                }
                                LogUtil2.error("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
                                connLock.unlock();
                                return -2;
                            } else {
                                pairResult = 0;
                                setupConnectionThread.setDaemon(true);
                                setupConnectionThread.start();
                                setState(1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
                    if (setupConnectionThread == null) {
                        LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionThread=null--5--");
                        pairThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingRequestReceiver);
                        } catch (IllegalArgumentException ex2) {
                            LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                        } catch (Exception ex2) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--45--");
                        }
                        if (connectThread != null) {
                            connectThread.quit();
                            connectThread = null;
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                        }
                        try {
                            appContext.unregisterReceiver(connectStateReceiver);
                            connectStateReceiverRegistered = false;
                        } catch (IllegalArgumentException e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                        } catch (Exception e3) {
                            LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--46--");
                        }
                        setState(0);
                        if (setupConnectionThread != null) {
                            setupConnectionThread.cancel();
                            SetupConnectionThread thread_temp = setupConnectionThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e4) {
                                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                            }
                            setupConnectionThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        LogUtil2.error("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
                        connLock.unlock();
                        return -2;
                    }
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setState(1);
                }
            } else {
                bondedLastTime = true;
                LogUtil2.warn("BluetoothCommManager_raw", "bonded last time, connect directly");
                setupConnectionThread.setDaemon(true);
                setupConnectionThread.start();
                setState(1);
            }

            long startTime = System.currentTimeMillis();
            // Up to 60 s for the setup thread.
            connectCondition.block(60000);
            connectCondition.close();
            long consume = System.currentTimeMillis() - startTime;
            noDelayMode = false;

            pairThread.quit();
            try {
                appContext.unregisterReceiver(pairingRequestReceiver);
            } catch (IllegalArgumentException ex2) {
                LogUtil2.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception ex2) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--47--");
            }

            // Success: worker threads, state 2 and opened, unless a break arrived.
            if (setupSuccess) {
                if (breakRequested) {
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                    closeInternal();
                    connLock.unlock();
                    result = -2;
                } else {
                    LogUtil2.error("BluetoothCommManager_raw", "creat CtrlThread");
                    ctrlThread = new CtrlThread(this);
                    ctrlThread.start();
                    LogUtil2.error("BluetoothCommManager_raw", "creat UnpackDataThread");
                    unpackThread = new CallbackThread(this);
                    unpackThread.start();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    opened = true;
                    exchanging = false;
                    setState(2);
                    LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth success");
                    connLock.unlock();
                }
            } else {
                LogUtil2.error("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + setupSuccess);
                if (connectThread != null) {
                    connectThread.quit();
                    connectThread = null;
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                }
                try {
                    appContext.unregisterReceiver(connectStateReceiver);
                    connectStateReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--133--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--48--");
                }
                // Failure: connectFailed stops the setup thread from signalling or retrying.
                connectFailed = true;
                setState(0);
                if (setupConnectionThread != null) {
                    new Thread() {
                        public void run() {
                            setupConnectionThread.cancel();
                            breakCondition.open();
                        }
                    }.start();

                    breakCondition.block(10000);
                    breakCondition.close();
                    SetupConnectionThread thread_temp = setupConnectionThread;
                    try {
                        thread_temp.interrupt();
                    } catch (Exception e4) {
                        LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e4);
                    }
                    setupConnectionThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.error("BluetoothCommManager_raw", "connecting bluetooth failed");
                connLock.unlock();
                // Over 59 s of waiting means a timeout, -3; otherwise -2.
                if (consume > (60000 - 1000)) {
                    result = -3;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }

    /**
     * Sends one request and returns without waiting for the answer. Returns -2 when not open, -3
     * while a download runs, -1 for a nested call from onSendOK, and 0 once the bytes are written.
     * The reply arrives later through ExchangeThread and CtrlHandler, which hands it to
     * unpackHandler. If exchangeTimer fires first, TimeoutTask posts a timeout instead.
     */
    @Override
    public int exchangeData(List commData, long timeout, CommunicationCallBack cb) {
        connLock.lock();
        Log.e("BluetoothCommManager_raw", "exchange timeout:" + timeout);

        int result = 0;
        if (!opened) {
            Log.e("BluetoothCommManager_raw", "exhangeData Device is not open");
            connLock.unlock();
            result = -2;
        } else if (downloading) {
            LogUtil2.error("BluetoothCommManager_raw", "exchangeData： is downloading state,you cann't do anything ");
            connLock.unlock();
            result = -3;
        } else if (exchanging) {
            Log.e("BluetoothCommManager_raw", "exchanging data,can't enter exchanging data");
            connLock.unlock();
            result = -1;
        } else {
            exchangeActive = true;
            // This callback replaces the one given at open, so onSendOK and later notices go to
            // it.
            callback = cb;
            exchanging = true;
            exchangeTimeout = timeout;
            // The previous timer is cancelled before a new one is scheduled, so only the latest
            // exchange can time out. Timer.schedule runs the task after exchangeTimeout ms: 0
            // fires at once, and a negative value throws IllegalArgumentException.
            if (timeoutEnabled) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new TimeoutTask(this), exchangeTimeout);
            }

            // The timer is armed before the write, so the timeout also covers the write itself.
            // sendBytes always returns 0, and its result is not used.
            sendBytes(commData);

            if (callback != null) callback.onSendOK();

            // State 4 is set while connLock is still held. CtrlHandler takes connLock too, so a
            // reply posted meanwhile is handled only once the state is 4.
            setState(4);
            exchanging = false;
            connLock.unlock();
        }

        return result;
    }

    /**
     * Same as the callback variant, but keeps the callback given at open.
     */
    @Override
    public int exchangeData(List commData, long timeout) {
        connLock.lock();
        Log.e("BluetoothCommManager_raw", "exchange timeout:" + timeout);

        int result = 0;
        if (!opened) {
            Log.e("BluetoothCommManager_raw", "exhangeData Device is not open");
            connLock.unlock();
            result = -2;
        } else if (downloading) {
            LogUtil2.error("BluetoothCommManager_raw", "exchangeData： is downloading state,you cann't do anything ");
            connLock.unlock();
            result = -3;
        } else if (exchanging) {
            Log.e("BluetoothCommManager_raw", "exchanging data,can't enter exchanging data");
            connLock.unlock();
            result = -1;
        } else {
            exchangeActive = true;
            exchanging = true;
            exchangeTimeout = timeout;
            if (timeoutEnabled) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new TimeoutTask(this), exchangeTimeout);
            }

            sendBytes(commData);

            if (callback != null) callback.onSendOK();

            setState(4);
            exchanging = false;
            connLock.unlock();
        }

        return result;
    }

    /**
     * Copies the list of Byte into an array and writes it in one call. A NullPointerException,
     * from a null element or from a dataSender already cleared by a close, starts closeInternal on
     * a new thread, so the caller is not held up by the close waits. The return value is 0 either
     * way.
     */
    private int sendBytes(List commData) {
        try {
            byte[] bytes = new byte[commData.size()];
            for (int i = 0; i < commData.size(); i++) {
                bytes[i] = ((Byte) commData.get(i));
            }
            dataSender.write(bytes);
            return 0;
        } catch (NullPointerException e) {
            LogUtil2.error("BluetoothCommManager_raw", "exchangeData(CommData commdata)--NullPointerException");
            new Thread() {
                public void run() {
                    closeInternal();
                }
            }.start();
        }

        return 0;
    }

    /**
     * Only schedules a reset. A new thread sets state 2 and clears exchangeActive without holding
     * connLock, so both may change after this returns. exchangeTimer keeps running; if it fires
     * later, CtrlHandler gets the timeout in state 2 and only releases the lock. Always returns
     * -5.
     */
    @Override
    public int cancelExchange() {
        connLock.lock();
        new Thread() {
            public void run() {
                setState(2);
                exchangeActive = false;
            }
        }.start();
        connLock.unlock();

        return -5;
    }

    /**
     * Tears the link down under connLock in a fixed order. First the flags are set so
     * ExchangeThread and any setup thread stop. Then the download, the timer, the CallbackThread
     * and CtrlThread loopers, the setup thread and the exchange socket are ended. Only then does
     * it wait for the ACL-disconnect broadcast, remove the receiver and reset the state. Does
     * nothing when not open.
     */
    @Override
    public synchronized void closeDevice() {
        connLock.lock();

        if (!opened) {
            LogUtil2.warn("BluetoothCommManager_raw", "closeDevice--not open");
            connLock.unlock();
            return;
        }
        LogUtil2.warn("BluetoothCommManager_raw", "closing device");
        // closeRequested stops ExchangeThread's loop and keeps its IOException from posting a
        // disconnect; the 20 ms pause gives that thread a moment to see the flag.
        closing = true;
        closeRequested = true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A running download is ended before its socket goes away.
        if (downloading && fileDownloader != null) fileDownloader.endDownload();
        closeCondition.open();

        if (exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }

        // removeMessages(0) drops queued what-0 messages, and Looper.quit() discards whatever else
        // is still queued; the thread ends once its current message returns.
        if (unpackHandler != null) {
            unpackHandler.removeMessages(0);
            unpackHandler.getLooper().quit();
            unpackHandler = null;
            unpackThread = null;
        }

        // workHandler's what-0 messages are the data, timeout and disconnect notices from
        // ExchangeThread and TimeoutTask.
        if (workHandler != null) {
            workHandler.removeMessages(0);
            workHandler.getLooper().quit();
            workHandler = null;
            ctrlThread = null;
        }
        // A setup thread that is still running is cancelled and interrupted before the exchange
        // socket is closed.
        if (setupConnectionThread != null) {
            setupConnectionThread.cancel();
            SetupConnectionThread thread_temp = setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupConnectionThread = null;
        }

        // Closing the exchange socket ends ExchangeThread's blocking read with an IOException,
        // which it does not report because closeRequested is set.
        if (dataSender != null) {
            dataSender.cancel();
            dataSender = null;
        }

        long tempTime1 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_raw", "close--wait ACL disconnect broadcast");
        // Waits for connectStateReceiver to report the ACL disconnect of currentDevice, for up to
        // 3 s or 500 ms with closeNoWaitAcl. The 100 ms pause and close() then reset the condition
        // for the next close.
        if (!closeNoWaitAcl) {
            aclCondition.block(3000);
        } else {
            aclCondition.block(500);
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        aclCondition.close();

        // The ACL receiver's thread is quit and the receiver unregistered only after the wait,
        // since that receiver is what ends the wait.
        if (connectThread != null) {
            connectThread.quit();
            connectThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
        }

        LogUtil2.warn("BluetoothCommManager_raw", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
        if (connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--55--");
            }
        }

        pinSet = false;

        // resetState clears opened and returns state to 0 with the default timeout.
        resetState();

        commMode = -1;
        exchangeActive = false;
        connectFlag = false;
        currentDevice = null;

        downloading = false;

        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--7");
            scanTimer.cancel();
            scanTimer = null;
        }

        long tempTime2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_raw", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // Example: the broadcast came 300 ms into the wait, so tempTime2 - tempTime1 is about 400
        // ms, which is under 2000, and the method sleeps another second. After a full 3 s timeout
        // it returns at once. closeNoWaitAcl skips this pause.
        if (!closeNoWaitAcl && ((tempTime2 - tempTime1) < (2000))) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The short wait applies to one close only.
        closeNoWaitAcl = false;

        // The next open creates its own new exchangeLock.
        exchangeLock = null;
        connLock.unlock();

        LogUtil2.warn("BluetoothCommManager_raw", "closing device end");
    }

    /**
     * Back to connected after a reply, timeout or error: default timeout, state 2 and the exchange
     * flag cleared, while opened is kept.
     */
    final void resetToConnected() {
        exchangeTimeout = 5000L;
        setState(2);
        exchanging = false;
    }

    /**
     * Full reset to the closed state, including opened.
     */
    private void resetState() {
        exchangeTimeout = 5000L;
        setState(0);
        exchanging = false;
        opened = false;
    }

    /**
     * Same teardown as closeDevice. CtrlHandler calls it when the link is lost, and downLoad calls
     * it after each transfer. Only the order of resetState and the pinSet reset differs.
     */
    @Override
    public synchronized void closeResource() {
        connLock.lock();

        if (!opened) {
            LogUtil2.warn("BluetoothCommManager_raw", "closeResource--not open");
            connLock.unlock();
            return;
        }
        LogUtil2.warn("BluetoothCommManager_raw", "closing Resource");
        closing = true;
        closeRequested = true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Ends a running download before its socket is closed.
        if (downloading && fileDownloader != null) fileDownloader.endDownload();
        closeCondition.open();

        if (exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }

        // Drops queued messages and stops the callback thread's looper.
        if (unpackHandler != null) {
            unpackHandler.removeMessages(0);
            unpackHandler.getLooper().quit();
            unpackHandler = null;
            unpackThread = null;
        }

        if (workHandler != null) {
            workHandler.removeMessages(0);
            workHandler.getLooper().quit();
            workHandler = null;
            ctrlThread = null;
        }
        if (setupConnectionThread != null) {
            setupConnectionThread.cancel();
            SetupConnectionThread thread_temp = setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupConnectionThread = null;
        }

        if (dataSender != null) {
            dataSender.cancel();
            dataSender = null;
        }

        // ACL wait of 3 s, or 500 ms when closeNoWaitAcl is set.
        long tempTime1 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_raw", "close--wait ACL disconnect broadcast");
        if (!closeNoWaitAcl) {
            aclCondition.block(3000);
        } else {
            aclCondition.block(500);
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        aclCondition.close();

        if (connectThread != null) {
            connectThread.quit();
            connectThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
        }

        LogUtil2.warn("BluetoothCommManager_raw", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
        if (connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--57--");
            }
        }

        // opened becomes false here, so a second closeResource, for example one from CtrlHandler
        // after a download, returns at once.
        resetState();

        pinSet = false;

        commMode = -1;
        exchangeActive = false;
        connectFlag = false;
        currentDevice = null;

        downloading = false;

        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--9");
            scanTimer.cancel();
            scanTimer = null;
        }

        long tempTime2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_raw", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // Under 2 s spent since the wait began adds a 1 s pause, unless closeNoWaitAcl is set.
        if (!closeNoWaitAcl && ((tempTime2 - tempTime1) < (2000))) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The short-wait setting is used up by this close.
        closeNoWaitAcl = false;

        exchangeLock = null;
        connLock.unlock();

        LogUtil2.warn("BluetoothCommManager_raw", "closing Resource end");
    }

    /**
     * Teardown used while connLock is already held by an open that was broken off after
     * connecting, and from the helper thread of sendBytes. It does not check opened, which is
     * still false in the open case, and does not end a download. It always waits up to 3 s for the
     * ACL broadcast and leaves closeNoWaitAcl unchanged.
     */
    private void closeInternal() {
        LogUtil2.warn("BluetoothCommManager_raw", "closeResourceInner");
        closing = true;
        closeRequested = true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Opened here, as in the public close methods.
        closeCondition.open();

        if (exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }

        if (unpackHandler != null) {
            unpackHandler.removeMessages(0);
            unpackHandler.getLooper().quit();
            unpackHandler = null;
            unpackThread = null;
        }

        if (workHandler != null) {
            workHandler.removeMessages(0);
            workHandler.getLooper().quit();
            workHandler = null;
            ctrlThread = null;
        }
        // A setup thread still present is cancelled and interrupted before the exchange socket is
        // closed.
        if (setupConnectionThread != null) {
            setupConnectionThread.cancel();
            SetupConnectionThread thread_temp = setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupConnectionThread = null;
        }

        if (dataSender != null) {
            dataSender.cancel();
            dataSender = null;
        }

        long tempTime1 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_raw", "close--wait ACL disconnect broadcast");
        // Always the full 3 s limit; closeNoWaitAcl is not consulted here.
        aclCondition.block(3000);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        aclCondition.close();

        if (connectThread != null) {
            connectThread.quit();
            connectThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "broadcastThreadConnect=null");
        }

        LogUtil2.warn("BluetoothCommManager_raw", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
        if (connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_raw", "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_raw", "--unknown Exception catched--58--");
            }
        }

        // Returns the manager to state 0 with opened false.
        resetState();

        pinSet = false;

        commMode = -1;
        exchangeActive = false;
        connectFlag = false;
        currentDevice = null;

        downloading = false;

        if (scanTimer != null) {
            LogUtil2.warn("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--9");
            scanTimer.cancel();
            scanTimer = null;
        }

        long tempTime2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager_raw", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // Same rule as the public closes: a wait shorter than 2 s adds a 1 s pause.
        if ((tempTime2 - tempTime1) < (2000)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The next open creates a fresh exchangeLock.
        exchangeLock = null;

        LogUtil2.warn("BluetoothCommManager_raw", "closeResourceInner done");
    }

    /**
     * Writes params through BluetoothConfig to btCommParams.xml in the btCommParam folder under
     * filesDir. Returns whether saveConfig succeeded, and false when the file cannot be created.
     */
    private boolean saveParams(Context context, ModeConfig params) {
        boolean result = false;
        BluetoothConfig btComParams = new BluetoothConfig(params);

        LogUtil2.warn("BluetoothCommManager_raw", "save par to filesystem,BluetoothCommParam.rfCommMethod=" + params.getRfCommMethod() + ",BluetoothCommParam.sleepTime=" + params.getSleepTime() + ",BluetoothCommParam.needPair=" + params.getNeedPair());

        File filesDir = context.getFilesDir();
        File btComParFolder = new File(filesDir.getPath() + File.separator
                + "btCommParam");
        File file = new File(filesDir.getPath() + File.separator
                + "btCommParam" + File.separator + "btCommParams.xml");

        // The folder and an empty file are created only when the folder is missing; an existing
        // folder is used as it is.
        if (!btComParFolder.exists()) {
            btComParFolder.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil2.warn("BluetoothCommManager_raw", "save--btComParFile.createNewFile() failure!---IOException");
                return result;
            }
        }

        File btComParFile = file;

        LogUtil2.warn("BluetoothCommManager_raw", "save path = " + btComParFile.getAbsolutePath());

        // saveConfig's result becomes the return value.
        if (btComParams.saveConfig(btComParFile.getAbsolutePath())) {
            LogUtil2.warn("BluetoothCommManager_raw", "save path success!");
            result = true;
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "save path failure!");
        }

        return result;
    }

    /**
     * Reads the saved config from the same path that saveParams writes. Returns null when the file
     * does not exist or loadConfig fails, and SetupConnectionThread then falls back to commParam.
     */
    final ModeConfig loadParams(Context context) {
        ModeConfig commParams = null;
        BluetoothConfig btComParams = new BluetoothConfig();

        File btComParFile = null;

        File filesDir = context.getFilesDir();
        File btComParFolder = new File(filesDir.getPath() + File.separator
                + "btCommParam");
        File file = new File(filesDir.getPath() + File.separator
                + "btCommParam" + File.separator + "btCommParams.xml");

        // A missing file is the normal case before the first successful connection.
        if (!file.exists()) {
            LogUtil2.warn("BluetoothCommManager_raw", "load-- " + file.toString() + ",not exist ");
        } else {
            btComParFile = file;
            LogUtil2.warn("BluetoothCommManager_raw", "Load path = " + btComParFile.getAbsolutePath());
            if (btComParams.loadConfig(btComParFile.getAbsolutePath())) {
                LogUtil2.warn("BluetoothCommManager_raw", "load path success!");
                LogUtil2.warn("BluetoothCommManager_raw", "load--commparams = " + btComParams.getConfig().toString());
                commParams = btComParams.getConfig();
            } else {
                LogUtil2.warn("BluetoothCommManager_raw", "load--load path failure!");
            }
        }

        return commParams;
    }

    /**
     * The flag is read at the top of each calibration step, so a step in progress (a 3 s pause
     * plus an open of up to 60 s) runs to its end first.
     */
    @Override
    public void stopCalibrate() {
        LogUtil2.warn("BluetoothCommManager_raw", "stopCalibrate()");
        calibrateStopped = true;
    }

    /**
     * Tries parameter sets 0 to 12 in order on the calling thread, which it blocks. Each step
     * closes any link, removes the bond so pairing runs afresh, waits 3 s and calls openWithParam.
     * The first set that opens is closed again and returned through onSuccess, with true as the
     * result; otherwise the result is false. Each callback runs on its own new thread. Because
     * calibrating is true, the setup thread does not fall back to other methods during a step.
     */
    @Override
    public boolean calibrateCommParameter(String mac, CalibrateParamCallback cb) {
        boolean result = false;
        LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter begin!!");
        this.calibrateCallback = cb;
        // A null address is reported through onFailed and clears calibrating.
        if (mac == null) {
            if (cb != null) {
                LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--identifiers==null");
                this.calibrateMessage = "identifiers==null";
                final String message = this.calibrateMessage;
                new Thread() {
                    public void run() {
                        calibrateCallback.onFailed(message);
                    }
                }.start();
            }
            calibrating = false;
        } else {
            // calibrating is set before the loop and cleared on each way out of it.
            if (!calibrating) {
                calibrating = true;
                calibrateStopped = false;
                // total = 0+1+...+12 = 78.
                double total = 0.0;
                for (int i = 0; i <= 12; i++) {
                    total += (double) i;
                }
                double progress = 0.0;
                for (int i = 0; i <= 12; i++) {
                    // A stop request is honoured only here, between steps, and reported through
                    // onFailed.
                    if (calibrateStopped) {
                        LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--exit beacuse stopCalibrate()");
                        if (cb != null) {
                            this.calibrateMessage = "stopCalibrate successful";
                            final String message = this.calibrateMessage;
                            new Thread() {
                                public void run() {
                                    calibrateCallback.onFailed(message);
                                }
                            }.start();
                        }
                        calibrating = false;
                        return result;
                    }
                    // The ModeConfig built from the loop index is what openWithParam uses for this
                    // step.
                    calibrateParam = new ModeConfig((short) (i + 0));
                    LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--try use PARAMETER_NUMBER_" + calibrateParam.getModeIndex());
                    // progress is the sum of the indices so far: 0 after step 0, 10 after step 4,
                    // 78 after step 12.
                    progress += (double) i;
                    if (cb != null) {
                        if (i == 0) {
                            this.calibrateMessage = "try use PARAMETER_NUMBER_DEFAULT to open";
                        } else {
                            this.calibrateMessage = "try use PARAMETER_NUMBER_" + calibrateParam.getModeIndex() + " to open";
                        }
                        calibrateProgress = progress;
                        calibrateTotal = total;
                        final String message = this.calibrateMessage;
                        new Thread() {
                            public void run() {
                                calibrateCallback.onProgress(calibrateProgress, calibrateTotal, message);
                            }
                        }.start();
                    }
                    // Any link from the previous step is closed first; closeResource returns at
                    // once when nothing is open.
                    closeResource();
                    BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(mac);
                    // Removing an existing bond makes every step go through createBond and the
                    // pairing wait in openWithParam.
                    if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        try {
                            if (!BluetoothReflect.removeBond(remoteDevice.getClass(), remoteDevice)) {
                                LogUtil2.warn("BluetoothCommManager_raw", "cancel pair failed");
                            } else {
                                LogUtil2.warn("BluetoothCommManager_raw", "cancel pair Success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil2.warn("BluetoothCommManager_raw", "cancel pair Exception");
                        }
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "not paired");
                    }
                    // 3 s pause between removing the bond and opening again.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // openWithParam feeds calibrateParam's modeIndex to setTestParameter, so each
                    // step's SetupConnectionThread uses that step's test values.
                    if (openWithParam(mac, calibrateParam) == 0) {
                        LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--PARAMETER_NUMBER_" + calibrateParam.getModeIndex() + " is ok");
                        closeResource();
                        if (cb != null) {
                            if (i == 0) {
                                // For step 0 the reported config is rebuilt from the test fields.
                                // The SetupConnectionThread constructor filled them with the
                                // values it used, and a successful connect updated them with the
                                // method that worked.
                                calibrateParam = new ModeConfig(testRfCommMethod, testSleepTime, testNeedPair);
                                this.calibrateMessage = "PARAMETER_NUMBER_DEFAULT is ok";
                            } else {
                                this.calibrateMessage = "PARAMETER_NUMBER_" + calibrateParam.getModeIndex() + " is ok";
                            }
                            final String message = this.calibrateMessage;
                            new Thread() {
                                public void run() {
                                    calibrateCallback.onSuccess(calibrateParam, message);
                                }
                            }.start();
                            calibrating = false;
                            return true;
                        }
                        LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--cpcb=null,return directly");
                        calibrating = false;
                        return true;
                    }
                    // A failed step is reported through onProgress with the progress of that step,
                    // and the loop goes on.
                    LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--PARAMETER_NUMBER_" + calibrateParam.getModeIndex() + " is failed");
                    if (cb != null) {
                        if (i == 0) {
                            this.calibrateMessage = "PARAMETER_NUMBER_DEFAULT is failed";
                        } else {
                            this.calibrateMessage = "PARAMETER_NUMBER_" + calibrateParam.getModeIndex() + " is failed";
                        }
                        final String message = this.calibrateMessage;
                        new Thread() {
                            public void run() {
                                calibrateCallback.onProgress(calibrateProgress, calibrateTotal, message);
                            }
                        }.start();
                    }
                }
                // All 13 steps failed.
                LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--sorry...all para is failed,");
                if (cb != null) {
                    this.calibrateMessage = "all PARAMETER_NUMBER failed";
                    final String message = this.calibrateMessage;
                    new Thread() {
                        public void run() {
                            calibrateCallback.onFailed(message);
                        }
                    }.start();
                }
                calibrating = false;
                return result;
            }
            // Reached only while a calibration is already running: onFailed is called, false is
            // returned and calibrating is left as it is.
            if (cb != null) {
                LogUtil2.warn("BluetoothCommManager_raw", "calibrateCommParameter--is Calibrating now, can't calibrate again!");
                this.calibrateMessage = "is Calibrating now, can't calibrate again!";
                final String message = this.calibrateMessage;
                new Thread() {
                    public void run() {
                        calibrateCallback.onFailed(message);
                    }
                }.start();
            }
        }
        return result;
    }

    /**
     * Reports opened, which is true only after a completed open and before the next close.
     */
    @Override
    public boolean isConnected() {
        return opened;
    }

    /**
     * Only sets a flag. The setup thread reads it before its first attempt and before each retry,
     * not during a sleep or a blocking connect, so the open may keep waiting until that attempt
     * ends. A link that came up anyway is closed, and the open returns -2. The next open clears
     * the flag.
     */
    @Override
    public void breakOpenProcess() {
        LogUtil2.warn("BluetoothCommManager_raw", "breakOpenProcess");
        breakRequested = true;
    }

    /**
     * Delegates to openWithParam with the Bluetooth part of parameter.
     */
    @Override
    public int openDevice(String mac, CommParameter parameter) {
        LogUtil2.warn("BluetoothCommManager_raw", "openDevice(identifier, param) begin!");
        return openWithParam(mac, parameter.getBluetoothCommParam());
    }

    /**
     * Delegates to openWithParamCallback with the Bluetooth part of parameter.
     */
    @Override
    public int openDevice(String mac, CommParameter parameter, CommunicationCallBack cb, CommunicationMode mode) {
        LogUtil2.warn("BluetoothCommManager_raw", "openDevice(identifier,param, cb, mode) begin!");
        return openWithParamCallback(mac, parameter.getBluetoothCommParam(), cb, mode);
    }

    @Override
    public void cancelDownload() {
    }

    @Override
    public void newDownload(String path, CommCallback dw) {
    }

    /**
     * Sends a file over the open link and blocks until sendFile returns. Refusals (not open, or
     * already downloading) go to onTransFailed on a new thread. After the transfer, whatever its
     * result, the link is closed with the short ACL wait and the downloader is ended and dropped,
     * so the device must be opened again afterwards.
     */
    @Override
    public void downLoad(String localPath, CommCallback callback, String remotePath) {
        // Stored first so the refusal threads below can read it.
        downloadListener = callback;
        if (!this.opened) {
            LogUtil2.error("BluetoothCommManager_raw", "downLoad-1-: Device is not open");
            new Thread() {
                public void run() {
                    if (downloadListener != null) downloadListener.onTransFailed("Bluetooth Device is not be opened");
                }
            }.start();
        } else if (this.downloading) {
            LogUtil2.error("BluetoothCommManager_raw", "downLoad-2-: is downloading state,you cann't download again");
            new Thread() {
                public void run() {
                    if (downloadListener != null) downloadListener.onTransFailed("it is downloading currently, it can not download now");
                }
            }.start();
        } else {
            // downloading makes ExchangeThread hand received bytes to
            // fileDownloader.downloadHandler, and makes exchangeData return -3.
            this.downloading = true;
            // The downloader works on the same socket that ExchangeThread reads.
            this.fileDownloader = new BluetoothDownloader(this.socket, localPath);
            int ret = this.fileDownloader.sendFile(localPath, callback, remotePath);
            if (ret != 0) {
                DownloadLog.error("BluetoothCommManager_raw", "landi_download.downLoad failed,ret=" + ret);
                // Only logs a text for each failure code; the method itself returns nothing.
                switch (ret) {
                    case -8:
                        LogUtil2.warn("BluetoothCommManager_raw", "unknown error");
                        break;
                    case -7:
                        LogUtil2.warn("BluetoothCommManager_raw", "it is downloading currently, it can not download now.");
                        break;
                    case -5:
                        LogUtil2.warn("BluetoothCommManager_raw", "file transmit error");
                        break;
                    case -4:
                        LogUtil2.warn("BluetoothCommManager_raw", "Failed to operate the file");
                        break;
                    case -3:
                        LogUtil2.warn("BluetoothCommManager_raw", "file path error");
                        break;
                    case -2:
                        LogUtil2.warn("BluetoothCommManager_raw", "handshark error");
                        break;
                    case -1:
                        LogUtil2.warn("BluetoothCommManager_raw", "unsurpported file error");
                        break;
                    default:
                        LogUtil2.warn("BluetoothCommManager_raw", "unknown error");
                        break;
                }
            } else {
                LogUtil2.warn("BluetoothCommManager_raw", "tmsSend successful");
            }
            // closeNoWaitAcl shortens this closeResource's ACL wait to 500 ms and skips its extra
            // pause.
            setCloseNoWaitAclDisconnect(true);
            closeResource();
            this.fileDownloader.endDownload();
            this.downloading = false;
            this.fileDownloader = null;
        }
    }

    @Override
    public void downLoad(String localPath, CommCallback callback) {
        // Same as the three-argument downLoad, without a remote path.
        downloadListener = callback;
        if (!this.opened) {
            LogUtil2.error("BluetoothCommManager_raw", "downLoad-1-: Device is not open");
            new Thread() {
                public void run() {
                    if (downloadListener != null) downloadListener.onTransFailed("Bluetooth Device is not be opened");
                }
            }.start();
        } else if (this.downloading) {
            LogUtil2.error("BluetoothCommManager_raw", "downLoad-2-: is downloading state,you cann't download again");
            new Thread() {
                public void run() {
                    if (downloadListener != null) downloadListener.onTransFailed("it is downloading currently, it can not download now");
                }
            }.start();
        } else {
            // Marks the download as running before the downloader starts, so received bytes go to
            // it.
            this.downloading = true;
            this.fileDownloader = new BluetoothDownloader(this.socket, localPath);
            int ret = this.fileDownloader.sendFile(localPath, callback);
            if (ret != 0) {
                DownloadLog.error("BluetoothCommManager_raw", "landi_download.downLoad failed,ret=" + ret);
                switch (ret) {
                    case -8:
                        LogUtil2.warn("BluetoothCommManager_raw", "unknown error");
                        break;
                    case -7:
                        LogUtil2.warn("BluetoothCommManager_raw", "it is downloading currently, it can not download now.");
                        break;
                    case -5:
                        LogUtil2.warn("BluetoothCommManager_raw", "file transmit error");
                        break;
                    case -4:
                        LogUtil2.warn("BluetoothCommManager_raw", "Failed to operate the file");
                        break;
                    case -3:
                        LogUtil2.warn("BluetoothCommManager_raw", "file path error");
                        break;
                    case -2:
                        LogUtil2.warn("BluetoothCommManager_raw", "handshark error");
                        break;
                    case -1:
                        LogUtil2.warn("BluetoothCommManager_raw", "unsurpported file error");
                        break;
                    default:
                        LogUtil2.warn("BluetoothCommManager_raw", "unknown error");
                        break;
                }
            } else {
                LogUtil2.warn("BluetoothCommManager_raw", "tmsSend successful");
            }
            // The link is always closed after a transfer, with the short ACL wait.
            setCloseNoWaitAclDisconnect(true);
            closeResource();
            this.fileDownloader.endDownload();
            this.downloading = false;
            this.fileDownloader = null;
        }
    }

    @Override
    public int getCommunicationMode() {
        return 0;
    }

    /**
     * Identifies this manager as the raw Bluetooth channel.
     */
    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_RAW;
    }

    @Override
    public int openDevice(String mac, CommunicationCallBack cb, CommunicationMode mode, int i, int i1) {
        return 0;
    }

    /**
     * Creates an RFCOMM socket in its constructor and connects it in run(). The configured method
     * is tried first, with one delayed retry when the saved delay was 1000 ms, and then each
     * untried method in the order 1, 3, 2. The outcome is reported through setupSuccess and
     * connectCondition, unless the open has already given up (connectFailed); then the thread
     * returns quietly. A combination that connects is saved for the next open.
     */
    static class SetupConnectionThread extends Thread {

        private BluetoothSocket socket;
        private final BluetoothDevice device;
        final BluetoothRawCommManager manager;
        // Set to 1 once the socket has been created with RfComm method 1, 2 or 3
        private int triedMethod1;
        /**
         * run() skips a fallback whose flag is already 1, so no method is tried twice. After a
         * connect, the first flag that is 1 decides which method is recorded in testRfCommMethod.
         */
        private int triedMethod2;
        private int triedMethod3;

        /**
         * Chooses this open's parameters and writes them into the manager: the saved file first,
         * the bundled defaults when there is none, and the test values when testMode is on. It
         * then clears testMode, copies the chosen values back to the test fields, forces method 3
         * below API level 10 and creates the socket. A creation failure is only logged and leaves
         * socket null, and run() then goes straight to the fallbacks.
         */
        @SuppressLint({"NewApi"})
        public SetupConnectionThread(BluetoothRawCommManager manager, BluetoothDevice device) {
            this.manager = manager;
            this.triedMethod1 = 0;
            this.triedMethod2 = 0;
            this.triedMethod3 = 0;
            this.device = device;
            // loadParams returns null when no saved file exists or it cannot be read.
            ModeConfig config = manager.loadParams(BluetoothRawCommManager.appContext);
            if (config == null) {
                LogUtil2.warn("BluetoothCommManager_raw", "load par from FileSystem failed, load it from base table");
                manager.rfCommMethod = manager.commParam.getRfCommMethod();
                manager.sleepTime = manager.commParam.getSleepTime();
                manager.noPairAllowed = manager.commParam.getNeedPair();
                LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL + ",RfCommMethod=" + manager.rfCommMethod + ",sleepTime=" + manager.sleepTime + ",needPair=" + manager.noPairAllowed);
            } else {
                LogUtil2.warn("BluetoothCommManager_raw", "load par from FileSystem successful");
                manager.rfCommMethod = config.getRfCommMethod();
                manager.sleepTime = config.getSleepTime();
                manager.noPairAllowed = config.getNeedPair();
                LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL + ",RfCommMethod=" + manager.rfCommMethod + ",sleepTime=" + manager.sleepTime + ",needPair=" + manager.noPairAllowed);
            }
            // Test values override both the saved and the default config.
            if (BluetoothRawCommManager.testMode) {
                LogUtil2.warn("BluetoothCommManager_raw", "isTestMode-user parameter:needPair=" + BluetoothRawCommManager.testNeedPair + ",rfCommMethod=" + BluetoothRawCommManager.testRfCommMethod + ",sleepTime=" + BluetoothRawCommManager.testSleepTime);
                manager.noPairAllowed = BluetoothRawCommManager.testNeedPair;
                manager.rfCommMethod = BluetoothRawCommManager.testRfCommMethod;
                manager.sleepTime = BluetoothRawCommManager.testSleepTime;
            } else {
                LogUtil2.warn("BluetoothCommManager_raw", "is not in TestMode");
            }
            // testMode lasts for one setup thread. The test fields now describe what this attempt
            // uses, and calibration reads them back after a success.
            BluetoothRawCommManager.testMode = false;
            BluetoothRawCommManager.testNeedPair = manager.noPairAllowed;
            BluetoothRawCommManager.testSleepTime = manager.sleepTime;
            BluetoothRawCommManager.testRfCommMethod = manager.rfCommMethod;
            LogUtil2.warn("BluetoothCommManager_raw", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            // The insecure socket calls exist only from API level 10, so lower levels use method
            // 3.
            if (Build.VERSION.SDK_INT < 10) {
                LogUtil2.warn("BluetoothCommManager_raw", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
                manager.rfCommMethod = (byte) 3;
            }
            BluetoothSocket tmp = null;
            try {
                // Method 1 is an insecure service-record socket with the SPP UUID, created through
                // reflection. Method 2 is an insecure socket on RFCOMM channel 6, also through
                // reflection. Method 3 and any unknown value use the standard secure
                // service-record socket, and unknown values are rewritten to 3.
                if (manager.rfCommMethod == 1) {
                    LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=1,phone model=" + Build.MODEL);
                    this.triedMethod1 = 1;
                    tmp = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothRawCommManager.sppUuid);
                } else if (manager.rfCommMethod == 2) {
                    LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=2,phone model=" + Build.MODEL);
                    this.triedMethod2 = 1;
                    tmp = BluetoothReflect.createInsecureRfcommSocket(device.getClass(), device, 6);
                } else if (manager.rfCommMethod == 3) {
                    LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=3,phone model=" + Build.MODEL);
                    this.triedMethod3 = 1;
                    tmp = device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
                } else {
                    LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod is default,phone model=" + Build.MODEL);
                    this.triedMethod3 = 1;
                    manager.rfCommMethod = (byte) 3;
                    tmp = device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
                }
            } catch (IOException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "create() failed", e);
            } catch (IllegalArgumentException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalArgumentException-", e);
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "NoSuchMethodException-", e);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalAccessException-", e);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "InvocationTargetException-", e);
                e.printStackTrace();
            }
            // May be null if creation threw; run() then skips the first attempt.
            this.socket = tmp;
        }

        /**
         * Carries out the attempts described on the class. Before each retry it sleeps 1 s and
         * reports failure and stops if a break was requested, a calibration or parameter-driven
         * open is running, or bonding is in progress. An IOException whose message contains "Host
         * is down" ends all attempts at once. A socket that fails to connect is closed through
         * cancel() before the next one is made.
         */
        @Override
        @SuppressLint({"NewApi"})
        public void run() {
            boolean result = false;
            LogUtil2.warn("BluetoothCommManager_raw", "BEGIN ConnectThread ");
            // Break requested before anything started: report failure and stop.
            if (this.manager.breakRequested) {
                LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--1");
                if (this.manager.setupConnectionThread != null) {
                    this.manager.setupConnectionThread = null;
                }
                this.manager.setupSuccess = false;
                this.manager.connectCondition.open();
                return;
            }
            // A null socket skips straight to the fallback methods.
            if (this.socket != null) {
                // Saved delay 1000 ms: the first try comes after a short delay. There is none with
                // noDelayMode; in pairing mode 1 it is 3 s when the device was not bonded before
                // this open and 1 s otherwise; in other cases 1 s. After a failure, the same
                // method is retried once after 3 s.
                if (this.manager.sleepTime == (short) 1000) {
                    try {
                        LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
                        if (BluetoothRawCommManager.noDelayMode) {
                            LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--1");
                        } else if (this.manager.noPairAllowed == (byte) 1) {
                            if (this.manager.bondedLastTime) {
                                LogUtil2.warn("BluetoothCommManager_raw", "par file indicate need pair,bonded Last Time,so sleep 1s");
                                Thread.sleep(1000);
                            } else {
                                LogUtil2.warn("BluetoothCommManager_raw", "par file indicate need pair,not bonded Last Time,so sleep 3s");
                                Thread.sleep(3000);
                            }
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "par file indicate need not pair,so sleep 1s");
                            Thread.sleep(1000);
                        }
                        LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()");
                        // connect() blocks until the link is up or fails with IOException; closing
                        // the socket from another thread also ends it.
                        this.socket.connect();
                        // Records the method that connected in testRfCommMethod, so calibration
                        // can report it.
                        if (this.triedMethod1 == 1) {
                            BluetoothRawCommManager.testRfCommMethod = 1;
                        } else if (this.triedMethod2 == 1) {
                            BluetoothRawCommManager.testRfCommMethod = 2;
                        } else if (this.triedMethod3 == 1) {
                            BluetoothRawCommManager.testRfCommMethod = 3;
                        }
                        // The delay that worked is saved. When this open connected without a bond,
                        // pairResult 0 is saved as the pairing mode too. The next open starts from
                        // this combination.
                        this.manager.sleepTime = (short) 1000;
                        if (this.manager.pairResult == (byte) 0) {
                            this.manager.noPairAllowed = this.manager.pairResult;
                        }
                        ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                        if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                            LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                        }
                        result = true;
                    } catch (IOException e) {
                        LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread.cancel();
                        }
                        // "Host is down": no retry is made, and failure is reported now.
                        if (e.getMessage().contains("Host is down")) {
                            this.manager.setupConnectionThread = null;
                            this.manager.setupSuccess = false;
                            this.manager.connectCondition.open();
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread.cancel();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--NullPointerException");
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread.cancel();
                        }
                    }
                    // The open has already given up: return without signalling.
                    if (this.manager.connectFailed) {
                        LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--1");
                        BluetoothRawCommManager.testSeq++;
                        return;
                    } else if (!result) {
                        // With noDelayMode there is no retry of the same method; the fallbacks
                        // below still run.
                        if (BluetoothRawCommManager.noDelayMode) {
                            LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no try delay 3s--1");
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Any of these stops the attempts. scanTimeoutEnabled and calibrating
                            // mark a parameter-driven open that must test only its own
                            // combination.
                            if (this.manager.breakRequested || this.manager.calibrating || this.manager.scanTimeoutEnabled || this.manager.pairing) {
                                LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--2");
                                LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread = null;
                                }
                                this.manager.setupSuccess = false;
                                this.manager.connectCondition.open();
                                return;
                            }
                            // Recreates the socket with the same method, since a failed socket has
                            // been closed by cancel().
                            try {
                                if (this.manager.rfCommMethod == 1) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=1");
                                    this.triedMethod1 = 1;
                                    this.socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(this.device.getClass(), this.device, BluetoothRawCommManager.sppUuid);
                                } else if (this.manager.rfCommMethod == 2) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=2");
                                    this.triedMethod2 = 1;
                                    this.socket = BluetoothReflect.createInsecureRfcommSocket(this.device.getClass(), this.device, 6);
                                } else if (this.manager.rfCommMethod == 3) {
                                    LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=3");
                                    this.triedMethod3 = 1;
                                    this.socket = this.device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
                                } else {
                                    LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod is default");
                                    this.triedMethod1 = 1;
                                    this.socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(this.device.getClass(), this.device, BluetoothRawCommManager.sppUuid);
                                }
                                // A null socket skips the connect and leaves result false.
                                if (this.socket == null) {
                                    LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--1--");
                                } else {
                                    Thread.sleep(3000);
                                    LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
                                    this.socket.connect();
                                    if (this.triedMethod1 == 1) {
                                        BluetoothRawCommManager.testRfCommMethod = 1;
                                    } else if (this.triedMethod2 == 1) {
                                        BluetoothRawCommManager.testRfCommMethod = 2;
                                    } else if (this.triedMethod3 == 1) {
                                        BluetoothRawCommManager.testRfCommMethod = 3;
                                    }
                                    // A success on the 3 s retry saves 3000 as the delay.
                                    this.manager.sleepTime = (short) 3000;
                                    if (this.manager.pairResult == (byte) 0) {
                                        this.manager.noPairAllowed = this.manager.pairResult;
                                    }
                                    ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                    if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                        LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                    }
                                    result = true;
                                }
                            } catch (IOException e) {
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                                if (e.getMessage().contains("Host is down")) {
                                    this.manager.setupConnectionThread = null;
                                    this.manager.setupSuccess = false;
                                    this.manager.connectCondition.open();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--2--NullPointerException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            }
                        }
                    }
                } else {
                    // Saved delay other than 1000: one try after 3 s (no delay with noDelayMode),
                    // saved as 3000 on success.
                    try {
                        if (BluetoothRawCommManager.noDelayMode) {
                            LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--2");
                        } else {
                            Thread.sleep(3000);
                        }
                        LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
                        this.socket.connect();
                        if (this.triedMethod1 == 1) {
                            BluetoothRawCommManager.testRfCommMethod = 1;
                        } else if (this.triedMethod2 == 1) {
                            BluetoothRawCommManager.testRfCommMethod = 2;
                        } else if (this.triedMethod3 == 1) {
                            BluetoothRawCommManager.testRfCommMethod = 3;
                        }
                        this.manager.sleepTime = (short) 3000;
                        if (this.manager.pairResult == (byte) 0) {
                            this.manager.noPairAllowed = this.manager.pairResult;
                        }
                        ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                        if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                            LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                        }
                        result = true;
                    } catch (IOException e) {
                        LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread.cancel();
                        }
                        if (e.getMessage().contains("Host is down")) {
                            this.manager.setupConnectionThread = null;
                            this.manager.setupSuccess = false;
                            this.manager.connectCondition.open();
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread.cancel();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        LogUtil2.error("BluetoothCommManager_raw", "connect failed--3--NullPointerException");
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread.cancel();
                        }
                    }
                }
            } else {
                // No socket was created in the constructor; the fallbacks below may still make
                // one.
                LogUtil2.warn("BluetoothCommManager_raw", "mmSocket=null--0--");
            }
            // From here on come the fallback methods. Each runs only if it has not been tried yet,
            // only while there is no result, and only while none of the stop conditions holds.
            if (this.manager.connectFailed) {
                LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--2");
                BluetoothRawCommManager.testSeq++;
            } else {
                LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
                // First fallback, method 1, on API level 10 and above only, after 1 s and then 3
                // s.
                if (!result && !this.manager.connectFlag && Build.VERSION.SDK_INT >= 10) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Stop conditions: a break, a calibration, a parameter-driven open or bonding
                    // in progress. With noDelayMode on, one specific Build.MODEL value also stops
                    // the fallbacks.
                    if (!this.manager.breakRequested && !this.manager.calibrating && !this.manager.scanTimeoutEnabled && !this.manager.pairing && (!Build.MODEL.equals("MX4") || !BluetoothRawCommManager.noDelayMode)) {
                        // Skipped when method 1 was already the configured method.
                        if (this.triedMethod1 == 0) {
                            LogUtil2.warn("BluetoothCommManager_raw", "try connect--RfCommMethod=1--sleep 3s ");
                            try {
                                this.socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(this.device.getClass(), this.device, BluetoothRawCommManager.sppUuid);
                                this.triedMethod1 = 1;
                                try {
                                    if (this.socket == null) {
                                        LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--2--");
                                    } else {
                                        if (BluetoothRawCommManager.noDelayMode) {
                                            LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--3");
                                        } else {
                                            Thread.sleep(3000);
                                        }
                                        LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---1 ");
                                        this.socket.connect();
                                        if (this.triedMethod1 == 1) {
                                            BluetoothRawCommManager.testRfCommMethod = 1;
                                        }
                                        this.manager.rfCommMethod = 1;
                                        // Method 1 is saved, with delay 3000 if the bundled
                                        // defaults say 3000 and 1000 otherwise.
                                        if (this.manager.commParam.getSleepTime() == 3000) {
                                            LogUtil2.warn("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
                                            this.manager.sleepTime = (short) 3000;
                                        } else {
                                            this.manager.sleepTime = (short) 1000;
                                        }
                                        if (this.manager.pairResult == (byte) 0) {
                                            this.manager.noPairAllowed = this.manager.pairResult;
                                        }
                                        ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                        if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                            LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                        }
                                        result = true;
                                    }
                                } catch (IOException e) {
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--2--IOException--message=" + e.getMessage());
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                    if (e.getMessage().contains("Host is down")) {
                                        this.manager.setupConnectionThread = null;
                                        this.manager.setupSuccess = false;
                                        this.manager.connectCondition.open();
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--2--InterruptedException");
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--4--NullPointerException");
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalArgumentException-", e);
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "NoSuchMethodException-", e);
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalAccessException-", e);
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "InvocationTargetException-", e);
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Stop condition met: report failure.
                        LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--4");
                        LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread = null;
                        }
                        this.manager.setupSuccess = false;
                        this.manager.connectCondition.open();
                        return;
                    }
                }
                // The open gave up during the first fallback: the thread ends without signalling.
                if (this.manager.connectFailed) {
                    LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--3");
                    BluetoothRawCommManager.testSeq++;
                } else {
                    // Second fallback, method 3 (the standard socket), after 1 s and then 3 s.
                    if (!result && !this.manager.connectFlag) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Same stop conditions as before the first fallback.
                        if (this.manager.breakRequested || this.manager.calibrating || this.manager.scanTimeoutEnabled || this.manager.pairing || (Build.MODEL.equals("MX4") && BluetoothRawCommManager.noDelayMode)) {
                            LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                            LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--5");
                            if (this.manager.setupConnectionThread != null) {
                                this.manager.setupConnectionThread = null;
                            }
                            this.manager.setupSuccess = false;
                            this.manager.connectCondition.open();
                            return;
                        }
                        // Skipped when method 3 was already tried.
                        if (this.triedMethod3 == 0) {
                            LogUtil2.warn("BluetoothCommManager_raw", "try connect--RfCommMethod=3--sleep 3s ");
                            try {
                                LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=3 ");
                                this.socket = this.device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
                                this.triedMethod3 = 1;
                                try {
                                    if (this.socket == null) {
                                        LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--3--");
                                    } else {
                                        if (BluetoothRawCommManager.noDelayMode) {
                                            LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--4");
                                        } else {
                                            Thread.sleep(3000);
                                        }
                                        LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---3 ");
                                        this.socket.connect();
                                        if (this.triedMethod3 == 1) {
                                            BluetoothRawCommManager.testRfCommMethod = 3;
                                        }
                                        // Saves method 3 with the delay taken from the bundled
                                        // defaults, 3000 or 1000.
                                        this.manager.rfCommMethod = 3;
                                        if (this.manager.commParam.getSleepTime() == 3000) {
                                            LogUtil2.warn("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
                                            this.manager.sleepTime = (short) 3000;
                                        } else {
                                            this.manager.sleepTime = (short) 1000;
                                        }
                                        if (this.manager.pairResult == (byte) 0) {
                                            this.manager.noPairAllowed = this.manager.pairResult;
                                        }
                                        ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                        if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                            LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                        }
                                        result = true;
                                    }
                                } catch (IOException e) {
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--4--IOException--message=" + e.getMessage());
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                    if (e.getMessage().contains("Host is down")) {
                                        this.manager.setupConnectionThread = null;
                                        this.manager.setupSuccess = false;
                                        this.manager.connectCondition.open();
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--6--NullPointerException");
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalArgumentException-", e);
                                e.printStackTrace();
                            }
                        }
                    }
                    // The open gave up: return without signalling.
                    if (this.manager.connectFailed) {
                        LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--4");
                        BluetoothRawCommManager.testSeq++;
                        return;
                    }
                    // Third fallback: method 2 on channel 6, after 1 s and then 3 s.
                    if (!result && !this.manager.connectFlag) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (this.manager.breakRequested || this.manager.calibrating || this.manager.scanTimeoutEnabled || this.manager.pairing || (Build.MODEL.equals("MX4") && BluetoothRawCommManager.noDelayMode)) {
                            LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--6");
                            LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                            if (this.manager.setupConnectionThread != null) {
                                this.manager.setupConnectionThread = null;
                            }
                            this.manager.setupSuccess = false;
                            this.manager.connectCondition.open();
                            return;
                        }
                        // Skipped when method 2 was already tried.
                        if (this.triedMethod2 == 0) {
                            LogUtil2.warn("BluetoothCommManager_raw", "try connect--RfCommMethod=2--sleep 3s ");
                            try {
                                LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=2 ");
                                this.socket = BluetoothReflect.createInsecureRfcommSocket(this.device.getClass(), this.device, 6);
                                this.triedMethod2 = 1;
                                try {
                                    if (this.socket == null) {
                                        LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--4--");
                                    } else {
                                        if (BluetoothRawCommManager.noDelayMode) {
                                            LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--5");
                                        } else {
                                            Thread.sleep(3000);
                                        }
                                        LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---2 ");
                                        this.socket.connect();
                                        if (this.triedMethod2 == 1) {
                                            BluetoothRawCommManager.testRfCommMethod = 2;
                                        }
                                        // The config is saved only when this open connected
                                        // without a bond (pairResult 0).
                                        if (this.manager.pairResult == (byte) 0) {
                                            this.manager.noPairAllowed = this.manager.pairResult;
                                            this.manager.rfCommMethod = 1;
                                            if (this.manager.commParam.getSleepTime() == 3000) {
                                                LogUtil2.warn("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---3 ");
                                                this.manager.sleepTime = (short) 3000;
                                            } else {
                                                this.manager.sleepTime = (short) 1000;
                                            }
                                            ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                            if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                                LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                            }
                                        }
                                        result = true;
                                    }
                                } catch (IOException e) {
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--3--IOException--message=" + e.getMessage());
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                    if (e.getMessage().contains("Host is down")) {
                                        this.manager.setupConnectionThread = null;
                                        this.manager.setupSuccess = false;
                                        this.manager.connectCondition.open();
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--3--InterruptedException");
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--7--NullPointerException");
                                    if (this.manager.setupConnectionThread != null) {
                                        this.manager.setupConnectionThread.cancel();
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Success: the socket becomes the manager's, and this thread clears the
                    // manager's reference to itself so the close paths do not cancel it. Any old
                    // ExchangeThread is cancelled and a new one starts reading.
                    if (result) {
                        LogUtil2.warn("BluetoothCommManager_raw", "connect ok");
                        this.manager.socket = this.socket;
                        this.manager.setupConnectionThread = null;
                        if (this.manager.dataSender != null) {
                            this.manager.dataSender.cancel();
                            this.manager.dataSender = null;
                        }
                        // The new ExchangeThread reads this socket until the link is closed.
                        this.manager.dataSender = new ExchangeThread(this.manager, this.socket);
                        this.manager.dataSender.start();
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The 50 ms pause above lets the reader start before the open is woken;
                        // the result is written before the signal.
                        this.manager.setupSuccess = true;
                        this.manager.connectCondition.open();
                        return;
                    }
                    // Nothing connected: report failure.
                    LogUtil2.error("BluetoothCommManager_raw", "connect failed");
                    this.manager.setupConnectionThread = null;
                    this.manager.setupSuccess = false;
                    this.manager.connectCondition.open();
                }
            }
        }

        /**
         * Closes this thread's socket, which also ends a connect() blocked in another thread with
         * IOException. When a read is in progress (scanFinished), it closes at once, because
         * ExchangeThread holds exchangeLock while reading. Otherwise it waits up to 1 s for
         * exchangeLock so the close does not fall inside a read step, and closes even if the lock
         * was not obtained.
         */
        public final void cancel() {
            try {
                boolean gotLock;
                LogUtil2.warn("BluetoothCommManager_raw", "SetupConnectionThread--cancel()");
                // A read is blocked while holding exchangeLock, so the lock is not tried.
                if (BluetoothRawCommManager.scanFinished) {
                    LogUtil2.warn("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--readBlockFlag=" + BluetoothRawCommManager.scanFinished);
                    if (this.socket != null) {
                        this.socket.close();
                        this.socket = null;
                        return;
                    }
                    return;
                }
                try {
                    // The lock is released below only if it was obtained.
                    gotLock = this.manager.exchangeLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    gotLock = false;
                }
                LogUtil2.warn("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--get socketObjectLock");
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
                if (gotLock) {
                    this.manager.exchangeLock.unlock();
                }
            } catch (IOException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "unable to close socket,socket during connection failure", e);
            }
        }
    }

    /* 
     * 无论接收到什么数据，都将不需要拆包，一次性发过去进行处理
     */
    static class ExchangeThread extends Thread 
    {
    	/**
    	 * Created by SetupConnectionThread after a successful connect, with the manager and the
    	 * connected socket; run() reads, and write() sends for sendBytes.
    	 */
    	final BluetoothRawCommManager outer;
    	/**
    	 * Streams are taken once from the socket. If that throws, they stay null; run() then ends
    	 * on a NullPointerException it catches, and write() passes it on to sendBytes, which
    	 * starts closeInternal.
    	 */
    	private final InputStream inputStream;
    	private final OutputStream outputStream;
    	/**
    	 * Own reference to the socket. cancel() closes it and sets it to null, and run() exits at
    	 * its next loop pass.
    	 */
    	private BluetoothSocket socket;

    	public ExchangeThread(final BluetoothRawCommManager outer, BluetoothSocket socketTemp) 
    	{
    		this.outer = outer;
    		LogUtil2.warn("BluetoothCommManager_raw", "create ExchangeThread");
    		socket = socketTemp;
    		InputStream tmpIn = null;
    		OutputStream tmpOut = null;

    		// Get the BluetoothSocket input and output streams
    		try 
    		{
    			tmpIn = socketTemp.getInputStream();
    			tmpOut = socketTemp.getOutputStream();
    		} 
    		catch (IOException e) 
    		{
    			LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "temp sockets not created", e);
    		}

    		inputStream = tmpIn;
    		outputStream = tmpOut;
    	}

    	/**
    	 * Polls the socket while no close is requested. Each pass takes exchangeLock and leaves if
    	 * the adapter was switched off (posting a disconnect) or the socket is gone. Otherwise it
    	 * reads only when available() reports bytes, so the blocking read starts with data already
    	 * there. Bytes go to the downloader while downloading, else to workHandler with arg1 0. An
    	 * IOException posts a disconnect (arg1 20) unless a close was requested.
    	 */
    	@Override
    	public void run() 
    	{
    		byte[] buffer = new byte[4096];
    		try {
    			// closeRequested is checked once per pass; a close also closes the socket, which
    			// ends a read in progress.
    			while (!outer.closeRequested) {
    				outer.exchangeLock.lock();
    				// Adapter switched off: the link is gone, so CtrlHandler is told with arg1 20
    				// and this thread ends.
    				if (!outer.defaultAdapter.isEnabled()) {
    					LogUtil2.warn("BluetoothCommManager_raw", "BluetoothAdapter is disabled");
    					if (outer.exchangeLock != null) 
    					{
    						try {
    							outer.exchangeLock.unlock();
    						} catch (IllegalMonitorStateException ex) {
    							LogUtil2.error("BluetoothCommManager_raw", 
    									"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
    						}
    					}
    					// No notice when the close was requested by the manager itself.
    					if (!outer.closeRequested && BluetoothRawCommManager.workHandler != null) {
    						Message rxNotify = BluetoothRawCommManager.workHandler.obtainMessage();
    						rxNotify.arg1 = 20;
    						rxNotify.obj = null;
    						rxNotify.sendToTarget();
    					}
    					return;
    				}

    				// cancel() has closed the socket: leave the loop.
    				if (socket == null) {
    					outer.exchangeLock.unlock();
    					return;
    				}
    				// No data yet: release the lock and poll again at once, giving cancel() a
    				// chance to take the lock between passes.
    				if (inputStream.available() == 0) {
    					outer.exchangeLock.unlock();
    					continue;
    				}
				
    				LogUtil2.warn("BluetoothCommManager_raw", "begin read");
    				// Tells the cancel methods that this thread is inside read() holding
    				// exchangeLock, so they must close the socket without waiting for the lock.
    				BluetoothRawCommManager.scanFinished = true;
    				LogUtil2.warn("BluetoothCommManager_raw", "begin read------22222");

    				// The 4096-byte buffer is cleared before each read; only readLen bytes are
    				// copied out.
    				for (int i = 0; i < 4096; ++i) {
    					buffer[i] = 0;
    				}

    				// 读取数据，阻塞直到有数据返回
    				int readLen = inputStream.read(buffer);
    				// Cleared right after read returns, so a cancel from this point waits for the
    				// lock again.
    				BluetoothRawCommManager.scanFinished = false;

    				// A read of 0 or -1 delivers nothing, and the loop continues.
    				if (readLen > 0) {
    					byte[] recvCommData = new byte[readLen];
    					System.arraycopy(buffer, 0, recvCommData, 0, readLen);
    					LogUtil2.error("BluetoothCommManager_raw", "read thread readLen=" + readLen);
    					if (outer.downloading) {
    						// 传递下载数据到下载线程
    						if ((outer.fileDownloader != null) 
    								&& (outer.fileDownloader.downloadHandler != null)) {
    							// what 2, with the byte count in arg1, carries the bytes to the
    							// download thread.
    							outer.fileDownloader.downloadHandler.obtainMessage(
    									2,
    									readLen, -1, recvCommData).sendToTarget();
    						}
    					} else {
    						// 传递非下载数据到通信管理上层
    						outer.connLock.lock();

    						// connLock keeps this state change and post from interleaving with
    						// exchangeData and CtrlHandler.
    						if (BluetoothRawCommManager.workHandler != null) {
    							// 检查当前状态，并记录
    							if (outer.getState() == 2) {
    								// Data arriving while idle in state 2 is moved to state 4, so
    								// CtrlHandler forwards it like a reply; in any other state the
    								// handler drops it unless the state is already 4.
    								outer.setState(4);
    							}

    							// arg1 0 marks received data; obj is a fresh copy the handler can
    							// keep.
    							Message rxNotify = BluetoothRawCommManager.workHandler.obtainMessage();
    							rxNotify.arg1 = 0;
    							rxNotify.obj = recvCommData;
    							rxNotify.sendToTarget();
    						}
						
    						outer.connLock.unlock();
    					}
    				}
    				// Released after the read and the hand-off, so a cancel that waited for the
    				// lock closes the socket between reads.
    				outer.exchangeLock.unlock();
    			}
    			LogUtil2.warn("BluetoothCommManager_raw", "user close device, so exit ExchangeThread");
    		}
			
    		catch (IOException e)
    		{
    			// An IOException ends the thread. It is thrown for a lost link and also when a
    			// close closes the socket; closeRequested tells the two apart.
    			LogUtil2.error("BluetoothCommManager_raw", "IOException in ExchangeThread run()");
    			if (outer.exchangeLock != null) {
    				try {
    					// The lock may not be held by this thread here, for instance after a new
    					// open replaced exchangeLock, so IllegalMonitorStateException is caught.
    					outer.exchangeLock.unlock();
    				} catch (IllegalMonitorStateException ex) {
    					LogUtil2.error("BluetoothCommManager_raw", 
    							"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
    				}
    			}
    			if (!outer.closeRequested && BluetoothRawCommManager.workHandler != null) {
    				Message rxNotify = BluetoothRawCommManager.workHandler.obtainMessage();
    				rxNotify.arg1 = 20;
    				rxNotify.obj = null;
    				rxNotify.sendToTarget();
    			}
    		}
    		catch (NullPointerException e)
    		{
    			// A NullPointerException or any other error ends the thread without a disconnect
    			// notice.
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_raw",
    					"NullPointerException in ExchangeThread run()");
    			if (outer.exchangeLock != null) {
    				try {
    					outer.exchangeLock.unlock();
    				} catch (IllegalMonitorStateException ex) {
    					LogUtil2.error("BluetoothCommManager_raw",
    							"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_raw","unknown Exception in ExchangeThread run()");
    			if (outer.exchangeLock != null) {
    				try {
    					outer.exchangeLock.unlock();
    				} catch (IllegalMonitorStateException ex) {
    					LogUtil2.error("BluetoothCommManager_raw",
    							"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
    				}
    			}
    		}
    	}

    	/* Sends data to the remote device */
    	public final void write(byte[] buffer) {
    		try {
    			outputStream.write(buffer);
    		} catch (IOException e) {
    			// A failed write is treated as a lost link: arg1 20 makes CtrlHandler close the
    			// resource.
    			LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "Exception during write", e);
    			if (BluetoothRawCommManager.workHandler != null) {
    				Message txNotify = BluetoothRawCommManager.workHandler.obtainMessage();
    				txNotify.arg1 = 20;
    				txNotify.obj = null;
    				txNotify.sendToTarget();
    			}
    		}
    	}

    	/* Closes the connection socket */
    	public final void cancel() 
    	{
    		try {	
    			LogUtil2.warn("BluetoothCommManager_raw", "ExchangeThread--cancel()");
    			// Same lock rule as SetupConnectionThread.cancel(): during a read the reader owns
    			// exchangeLock, so the socket is closed without waiting. Otherwise the lock is
    			// tried for 1 s, and the socket is closed either way.
    			if (BluetoothRawCommManager.scanFinished == true) {
    				LogUtil2.warn("BluetoothCommManager_raw", "ExchangeThread--cancel()--readBlockFlag=" + BluetoothRawCommManager.scanFinished);
    				if (socket != null) {
    					socket.close();
    					socket = null;
    				}
    			} else {
    				boolean lockSuccess = false;
    				try {
    					lockSuccess = outer.exchangeLock.tryLock(1, TimeUnit.SECONDS);
    				} catch (InterruptedException e1) {
    					e1.printStackTrace();
    				}

    				LogUtil2.warn("BluetoothCommManager_raw", "ExchangeThread--cancel()--get socketObjectLock");
    				if (socket != null) {
    					socket.close();
    					socket = null;
    				}
    				if (lockSuccess) {
    					outer.exchangeLock.unlock();
    				}
    			}
    		} catch (IOException e) {
    			LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "close() of connect socket failed", e);
    		}
    	}
    }

    /**
     * Main-looper handler that fetches the default adapter for a constructor running on another
     * thread. It notifies under mainLock, which the constructor holds until it waits.
     */
    static class AdapterHandler extends Handler 
    {
    	final BluetoothRawCommManager outer;
	
    	public AdapterHandler(final BluetoothRawCommManager outer, Looper looper) 
    	{
    		super(looper);
    		this.outer = outer;
    	}
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		synchronized (outer.mainLock) {
    			// what 1 is the only message the constructor sends.
    			if (msg.what == 1) {
    				outer.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
    				outer.mainLock.notify();
    			}
    		}
    	}
    }

    /* 应用层（通信管理上层）数据操作线程 */
    static class CtrlThread extends Thread 
    {
    	/**
    	 * Started on each successful open; its run() publishes the static workHandler that
    	 * ExchangeThread, write failures and TimeoutTask post to.
    	 */
    	final BluetoothRawCommManager outer;
	
    	CtrlThread(final BluetoothRawCommManager outerTag)
    	{
    		outer = outerTag;
    	}
	
    	@Override
    	public void run() 
    	{
    		// The looper must exist before CtrlHandler is made, because Handler's no-argument
    		// constructor binds to the current thread's looper.
    		Looper.prepare();
		
    		//----------- 应用层（通信管理上层）数据操作线程
    		BluetoothRawCommManager.workHandler = new CtrlHandler(this);
		
    		//挂起等待其它线程提供数据
    		Looper.loop();
    	}
    }

    /* 应用层（通信管理上层）数据操作线程 */
    static class CtrlHandler extends Handler 
    {
    	/**
    	 * Bound to CtrlThread's looper; reaches the manager through outer.outer.
    	 */
    	final CtrlThread outer;

    	CtrlHandler(final CtrlThread outer)
    	{
    		this.outer = outer;
    	}
	
    	/**
    	 * Handles every notice on the control thread under connLock, and each handled state
    	 * releases it. arg1 0 is received data, 20 a lost link, and any other value an error,
    	 * where 14 is the exchange timeout from TimeoutTask. Data is used only in state 4; in the
    	 * other states the handler just releases the lock.
    	 */
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		LogUtil2.error("BluetoothCommManager_raw", "CtrlThread handleMessage result:" + msg.arg1);
		
    		outer.outer.connLock.lock();
		
    		LogUtil2.error("BluetoothCommManager_raw", "CtrlThread  lock 1");
    		if (msg.arg1 == 0)	
    		{
    			// obj is the copy made by ExchangeThread.
    			byte[] recvCommData = (byte[]) msg.obj;
    			if (recvCommData == null) {
    				LogUtil2.error("BluetoothCommManager_raw", "recvCommData==null");
    			}
		
    			LogUtil2.error("BluetoothCommManager_raw", "Device state:" + outer.outer.getState());
    			switch(outer.outer.getState())
    			{
    				case 0:
    					outer.outer.connLock.unlock();
    					break;
    				case 1:
    					outer.outer.connLock.unlock();
    					break;
    				case 2:
    					outer.outer.connLock.unlock();
    					break;
    				case 3:
    					outer.outer.connLock.unlock();
    					break;
    				case 4:
    				{
    					if (recvCommData == null) {
    						LogUtil2.warn("BluetoothCommManager_raw", "recvCommData==null in ctrl thread");
    					}
					
    					// The bytes are copied again for unpackHandler. The state goes back to 2
    					// with the default timeout, and the timer is cancelled so the reply is not
    					// followed by a timeout.
    					byte [] readBuf = new byte[recvCommData.length];
    					for(int i = 0; i < recvCommData.length; i++)
    					{
    						readBuf[i] = recvCommData[i];
    					}
					
    					outer.outer.resetToConnected();
    					if (outer.outer.exchangeTimer != null) {
    						outer.outer.exchangeTimer.cancel();
    						outer.outer.exchangeTimer = null;
    					}
    					if (outer.outer.unpackHandler != null) {
    						outer.outer.unpackHandler.obtainMessage(1,
    								recvCommData.length, -1, readBuf).sendToTarget();
    					}
    					outer.outer.connLock.unlock();
    				}
    				break;
    				case 5:
    					outer.outer.connLock.unlock();
    					break;
    				case 6:
    					outer.outer.connLock.unlock();
    					break;
    			}
    		} else if (msg.arg1 == 20)
    		{
    			Log.e("BluetoothCommManager_raw", "ctrl thread--disconnect");
			
    			// connLock is released before closeResource, which takes it again on this thread,
    			// and before the notify thread starts.
    			outer.outer.connLock.unlock();
    			// A DisconnectDownloadThread or a DisconnectThread starts depending on
    			// downloading, and then the link is torn down on this thread. closeResource quits
    			// this thread's own looper, which ends the thread once this message returns.
    			if (outer.outer.downloading)
    			{
    				LogUtil2.error("BluetoothCommManager_raw", "ctrl thread--disconnect,is download");
    				new DisconnectDownloadThread(this).start();
    			}else
    			{
    				LogUtil2.error("BluetoothCommManager_raw", "ctrl thread--disconnect,is not download");
    				new DisconnectThread(this).start();
    			}
			
    			//调用closeResource()，进行资源回收
    			outer.outer.closeResource();
    		}
    		else
    	    {	
    			// 其他情况
    			AudioErrorInfo errInfo = new AudioErrorInfo(8, "Unknown Error, call closeResource and open device again.");
    			errInfo.setErrorCode(msg.arg1);	//外设的具体错误码
			
    			//此处根据外设的错误码来填写
    			errInfo.applyCode(msg.arg1);
			
    			Log.w("BluetoothCommManager_raw","DeviceState="+outer.outer.getState());
			
    			switch(outer.outer.getState())
    			{
    				case 0:
    					outer.outer.connLock.unlock();
    					break;
    				case 1:
    					outer.outer.connLock.unlock();
    					break;
    				case 2:
    					outer.outer.connLock.unlock();
    					break;
    				case 3:
    					// In state 3, a master-slave timeout of an active exchange starts
    					// CommTimeoutThread; other errors are ignored.
    					if (msg.arg1 == 14
    							&& outer.outer.commMode == 0
    							&& outer.outer.exchangeActive)
    					{
    						outer.outer.exchangeActive = false;
    						new CommTimeoutThread(this).start();
    					}
    					outer.outer.connLock.unlock();	
    					break;
	
    				case 4:
    					// State 4 (awaiting data): back to connected, and the timer is dropped.
    					outer.outer.resetToConnected();
    					if (outer.outer.exchangeTimer != null) {
    						outer.outer.exchangeTimer.cancel();
    						outer.outer.exchangeTimer = null;
    					}
					
    					//---------- 回调
    					outer.outer.connLock.unlock();	
    					// A timeout (14) is reported only for an active master-slave exchange; in
    					// duplex mode it just ends the wait. Any other code clears exchangeActive
    					// and goes to ErrorNotifyThread with errInfo. Example: exchangeData(cmd,
    					// 3000) in master-slave mode with no reply leads, after 3 s, to
    					// TimeoutTask posting 14, the state moving from 4 to 2, and
    					// CtrlTimeoutThread starting.
    					if (msg.arg1 == 14)
    					{						
    						new StringBuilder("ctrlThead:timeout,commMode=" + outer.outer.commMode + ",isExchanging=" + outer.outer.exchangeActive);
    						if (outer.outer.commMode == 0
    								&& outer.outer.exchangeActive)
    						{
    							//超时的情况也要返回timeOut
    							outer.outer.exchangeActive = false;
    							new CtrlTimeoutThread(this).start();
    						}
    					}
    					else
    					{
    						if (outer.outer.exchangeActive)
    						{
    							outer.outer.exchangeActive = false;
    						}
    						new ErrorNotifyThread(this, errInfo).start();
    					}
    					break;
    				case 5:
    					Log.e("BluetoothCommManager_raw","cancel failed!");
    					outer.outer.connLock.unlock();
    					break;								
    				case 6:
    					Log.e("BluetoothCommManager_raw","shutdown failed!");
    					outer.outer.connLock.unlock();
    					break;
    			}	
    		}
    	}
    }

    // 发现设备时使用，用于通知searchListener搜索结束
    static class DiscoveryHandler extends Handler 
    {
    	final BluetoothRawCommManager outer;
	
    	@SuppressLint("HandlerLeak")
    	public DiscoveryHandler(final BluetoothRawCommManager outer, Looper looper) 
    	{
    		super(looper);
    		this.outer = outer;
    	}
	
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		// discoverComplete is called only when opening is false, and opening is set
    		// afterwards, so a second what-1 message reports nothing.
    		synchronized (outer.callbackLock) {
    			if (msg.what == 1) {
    				if (outer.searchListener != null) {
    					LogUtil2.warn("BluetoothCommManager_raw", "complete search because stopDiscovery or timeout");
    					if (!outer.opening) {
    						outer.searchListener.discoverComplete();
    						outer.opening = true;
    					}
    				}
    			}
    		}
    	}
    }

    // 同步操作的超时处理
    static class TimeoutTask extends TimerTask 
    {
    	/**
    	 * Scheduled once per exchange by exchangeData on exchangeTimer.
    	 */
    	final BluetoothRawCommManager outer;
	
    	TimeoutTask(final BluetoothRawCommManager outerTag)
    	{
    		outer = outerTag;
    	}
	
    	/**
    	 * Runs on the Timer thread and only posts arg1 14 to workHandler. CtrlHandler decides by
    	 * the state whether a timeout still applies, so a timer that fires after the reply, once
    	 * the state is back to 2, has no effect.
    	 */
    	@Override
    	public void run() 
    	{		
    		synchronized (outer.lock) 
    		{
    			// Taking connLock orders the post after any exchangeData still in progress.
    			outer.connLock.lock();
    			if (BluetoothRawCommManager.workHandler != null) {
    				Message timoutMsg = BluetoothRawCommManager.workHandler.obtainMessage();
    				timoutMsg.arg1 = 14;
    				timoutMsg.obj = null;
    				timoutMsg.sendToTarget();
    			}
    			outer.connLock.unlock();
    		}
    	}
    }
}
