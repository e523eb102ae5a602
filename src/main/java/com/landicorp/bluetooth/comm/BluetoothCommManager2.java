package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.protocol.BluetoothDownloader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*********************************************************************
 * 文件名称：BluetoothCommManager2.java
 * 使用注意：Shall be kept opened until the communication with the POS is done.
 ***********************************************************************/
public class BluetoothCommManager2 extends CommunicationManagerBase {

    private static Context context;

    private static BluetoothCommManager2 instance;

    // Serial port profile UUID
    static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static boolean connectReceiverRegistered = false;

    static boolean setupInProgress = false;
    static Handler connectHandler = null;
    static boolean ackPending = false;
    static BluetoothDevice currentDevice = null;
    static boolean testMode = false;
    static short defaultParamFirst = -1;
    static short defaultParamSecond = -1;
    static short defaultParamThird = -1;
    static boolean connectAborted = false;
    static int sendCount = 0;
    private static boolean aclReceived = false;

    private static BroadcastReceiver connectStateReceiver = new StateChangeReceiver();
    SetupConnectionThread setupConnectionThread;

    static ConditionVariable ackCondition = new ConditionVariable();

    private BluetoothCommManager2(Context ctx) {
        Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + version);
        context = ctx;
        openLock = new ReentrantLock();
        enableCondition = new ConditionVariable();
        connectCondition = new ConditionVariable();
        failCondition = new ConditionVariable();
        receiveCondition = new ConditionVariable();
        bondSucceeded = false;
        opened = false;
        closing = false;
        state = FrameState.STX;
        sendQueue.clear();
        receiveQueue.clear();
        sequence = 0;
        // modeConfig is read straight away by the log below, so the parse must return a non-null
        // ModeConfig or the constructor throws.
        modeConfig = (ModeConfig) new ConfigParser("bluetooth")
                .parse("com/landicorp/liu/comm/api/BluetoothCommParams.xml");
        LogUtil2.warn("BluetoothCommManager_noAck", "phone model=" + Build.MODEL
                + ",rfCommMethod=" + modeConfig.getRfCommMethod()
                + ",SleepTime=" + modeConfig.getSleepTime()
                + ",needPair=" + modeConfig.getNeedPair());
        try {
            // Random is seeded with a fixed 256, so frameNum is the same on every run; nextInt()
            // can be negative, and % keeps the sign, so the starting frame number falls anywhere
            // from -255 to 255 before the byte cast.
            byte frameNum = (byte) (new Random(256L).nextInt() % 256);
            LogUtil2.warn("BluetoothCommManager_noAck", "creator fun--framNum =" + frameNum);
            // A failure here is only printed; construction goes on with the codec left
            // uninitialized.
            FrameCodec.init(2048, (short) frameNum, (short) 0, (byte) 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BluetoothAdapter must be obtained on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            // Off the main thread, the adapter lookup goes to the main looper through
            // adapterHandler and this thread waits on adapterLock until it is notified; the
            // constructor then depends on the handler filling defaultAdapter and calling notify.
            synchronized (adapterLock) {
                adapterHandler.obtainMessage(1).sendToTarget();
                try {
                    // This wait has no timeout, so the constructor blocks until adapterHandler
                    // notifies. If the calling thread is interrupted, defaultAdapter may still be
                    // null when construction finishes.
                    adapterLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setContext(Context ctx) {
        context = ctx;
    }

    private Context getContext() {
        return context;
    }

    public static synchronized BluetoothCommManager2 getInstance(Context ctx) {
        LogUtil2.warn("BluetoothCommManager_noAck", "getInstance(Context ctx) begin!Context=" + ctx);
        Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + version);
        if (instance == null) {
            LogUtil2.warn("BluetoothCommManager_noAck", "mBtCommManager == null, creat a new mBtCommManager!");
            instance = new BluetoothCommManager2(ctx);
        } else if (ctx != instance.getContext()) {
            LogUtil2.warn("BluetoothCommManager_noAck", "context is not equal last, refresh it!");
            LogUtil2.warn("BluetoothCommManager_noAck",
                    "getInstance()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
            if (connectReceiverRegistered && connectStateReceiver != null) {
                LogUtil2.warn("BluetoothCommManager_noAck", "unregister bluetoothConnectStateRequest Receiver");
                try {
                    context.unregisterReceiver(connectStateReceiver);
                    // The flag is cleared only when unregistering succeeds; after an exception it
                    // stays true and the next context change will try again.
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--1--");
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--1--");
                }
            }
            instance.setContext(ctx);
        }
        return instance;
    }

    /**
     * This may return null if getInstance(Context) has never been called.
     */
    public static BluetoothCommManager2 getInstance() {
        LogUtil2.warn("BluetoothCommManager_noAck", "getInstance() begin!");
        Log.w("BluetoothCommManager_noAck", "BluetoothManager version=" + version);
        return instance;
    }

    public static void setTestBluetoothParameter(boolean testBT, short para) {
        LogUtil2.warn("BluetoothCommManager_noAck", "setTestBluetoothParameter:testMode="
                + testBT + ",para="
                + para);
        testMode = testBT;
        // When testBT is false, the three default params keep whatever values were last set. When
        // testBT is true, codes 0, 13 and unknown codes turn testMode back off; only 1 to 12 leave
        // it on with a parameter set.
        if (testBT) {
            // 1. set the default parameter according to the app-user setting:
            switch (para) {
                case 0:
                    // default
                    testMode = false;
                    break;
                case 1:
                    defaultParamSecond = 0;
                    defaultParamFirst = 3;
                    defaultParamThird = 3000;
                    break;
                case 2:
                    defaultParamSecond = 0;
                    defaultParamFirst = 3;
                    defaultParamThird = 1000;
                    break;
                case 3:
                    defaultParamSecond = 1;
                    defaultParamFirst = 3;
                    defaultParamThird = 3000;
                    break;
                case 4:
                    defaultParamSecond = 1;
                    defaultParamFirst = 3;
                    defaultParamThird = 1000;
                    break;
                case 5:
                    defaultParamSecond = 0;
                    defaultParamFirst = 1;
                    defaultParamThird = 3000;
                    break;
                case 6:
                    defaultParamSecond = 0;
                    defaultParamFirst = 1;
                    defaultParamThird = 1000;
                    break;
                case 7:
                    defaultParamSecond = 1;
                    defaultParamFirst = 1;
                    defaultParamThird = 3000;
                    break;
                case 8:
                    defaultParamSecond = 1;
                    defaultParamFirst = 1;
                    defaultParamThird = 1000;
                    break;
                case 9:
                    defaultParamSecond = 0;
                    defaultParamFirst = 2;
                    defaultParamThird = 3000;
                    break;
                case 10:
                    defaultParamSecond = 0;
                    defaultParamFirst = 2;
                    defaultParamThird = 1000;
                    break;
                case 11:
                    defaultParamSecond = 1;
                    defaultParamFirst = 2;
                    defaultParamThird = 3000;
                    break;
                case 12:
                    defaultParamSecond = 1;
                    defaultParamFirst = 2;
                    defaultParamThird = 1000;
                    break;
                case 13:
                    testMode = false;
                    // Code 13 is the only path that sets connectAborted, and nothing on this path
                    // clears it again.
                    connectAborted = true;
                    LogUtil2.warn("BluetoothCommManager_noAck",
                            "setTestBluetoothParameter--user set no delay");
                    break;
                default:
                    testMode = false;
                    break;
            }
            // The log labels show the mapping: first is RfCommMethodNum, second is needPair and
            // third is SleepTime. For example, para 4 gives needPair=0... actually 1, method 3 and
            // sleep 1000.
            LogUtil2.warn("BluetoothCommManager_noAck", "user set btParameter:needPair="
                    + defaultParamSecond + ",RfCommMethodNum="
                    + defaultParamFirst + ",SleepTime=" + defaultParamThird);
        }

    }


    /**
     * Despite the method's name, the flag is stored in aclReceived as given, without being
     * inverted.
     */
    public static void setCloseNoWaitAclDisconnectBroadcast(boolean flag) {
        LogUtil2.warn("BluetoothCommManager_noAck",
                "setCloseNoWaitAclDisconnectBroadcast--enable=" + flag);

        aclReceived = flag;
    }

    ExchangeThread ackThread;
    BluetoothSocket socket;
    private BluetoothAdapter bluetoothAdapter;
    private boolean discovering = false;
    Lock openLock = null;
    Lock stateLock = null;
    private boolean opened = false;
    private boolean closing = false;
    private boolean paused = false;
    boolean setupSuccess = false;

    ConditionVariable connectCondition = null;
    ConditionVariable pairCondition = null;
    ConditionVariable receiveCondition = null;

    int retryCount2 = 0;
    int stateCode = 0;
    long ackTimeout = 1000;
    private long exchangeTimeout = 5000;
    CommunicationCallBack callBack = null;
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;

    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    boolean connectFailed = false;
    boolean bondedLastTime = false;
    boolean pairingRequested = false;
    boolean opening = false;
    boolean connectFlagF = false;

    // two byte frameNumber buffer
    short txFrameNumberHi = -1;
    short txFrameNumberLo = -1;

    short pairPolicy = -1;
    short pairResult = -1;
    private CtrlThread ctrlThread = null;
    private UnpackThread unpackThread = null;
    Handler sendHandler = null;
    ConditionVariable failCondition = null;

    ModeConfig modeConfig = null;
    private ResponseFrame frameParser = null;
    /**
     * The two buffer sizes are 75536, not 65536.
     */
    int bufferSize = 75536;
    int writeBufferSize = 75536;
    String pinCode = "0000";
    boolean connectStarted = false;
    boolean connectedFlag = false;
    private String macAddress = null;
    private boolean bondRequested = false;
    private int retryCount = 0;
    boolean receiverReady = false;
    Timer ackTimer = null;
    private long exchangeStartTime = 0;

    int commMode = -1;

    private final int defaultMode = 0;
    private final int alternateMode = 1;

    /**
     * This version string is logged on construction and on every getInstance call.
     */
    private static String version = "btNoACK_1.1.4.0804";

    boolean deviceSearching = false;
    boolean pairingInProgress = false;
    BluetoothDevice remoteDevice = null;
    int createBondCount = 0;
    int connectAttempts = 0;
    boolean active = false;
    private Timer scanTimeoutTimer = null;
    Set pairedDevices = null;
    BluetoothDownloader downloader = null;
    CommCallback downloadCallback = null;
    boolean downloading = false;
    FrameState state = FrameState.STX;
    ArrayList sendQueue = new ArrayList();
    ArrayList receiveQueue = new ArrayList();
    CommandPacket frameBuffer = null;
    byte sequence = (byte) 0x00;
    private int currentFrameNumber;

    Object queueLock = new Object();
    Object receiveLockObject = new Object();

    private boolean aclWaitEnabled = true;

    final int getCurrentFrameNumber() {
        return currentFrameNumber;
    }

    private void setCurrentFrameNumber(int currentFrameNumber) {
        this.currentFrameNumber = currentFrameNumber;
    }

    boolean userBreak = false;
    boolean pairing = false;

    private int lastError = -1;

    DeviceSearchListener searchListener = null;
    Map foundDevices = null;
    boolean bondSucceeded = false;
    ConditionVariable enableCondition = null;
    Context searchContext = null;
    TransferState transferState = TransferState.NOTSTART;
    BluetoothAdapter defaultAdapter = null;
    /**
     * This handler and adapterLock are field initializers, so they exist before the constructor
     * body runs and can use them on the non-main-thread path.
     */
    private AdapterHandler adapterHandler = new AdapterHandler(Looper.getMainLooper());
    Object adapterLock = new Object();
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
    Object mainLock = new Object();
    final BroadcastReceiver deviceStateReceiver = new DeviceStateReceiver();
    private final BroadcastReceiver adapterStateReceiver = new AdapterStateReceiver();
    private BroadcastReceiver linkStateReceiver = new LinkStateReceiver();
    private short calibrateCount = 0;
    private int calibrateIndex = 0;
    CalibrateParamCallback calibrateCallback = null;
    private String calibrateParam = null;

    @Override
    public synchronized ArrayList getBondedDevices() {

        LogUtil2.warn("BluetoothCommManager_noAck", "getBondedDevices() begin!");

        // This returns null, not an empty list, both when there is no context and on every failure
        // path below; callers must handle null.
        if (context == null) {
            LogUtil2.warn("BluetoothCommManager_noAck", "ctx==null");
            return null;
        }

        // 1.判断蓝牙设备是否打开
        if (!defaultAdapter.isEnabled()) {
            LogUtil2.error("BluetoothCommManager_noAck",
                    "Bluetooth is not open,opening now!");
            // 创建一个线程用于接收蓝牙状态变化广播

            HandlerThread btOpenThread = new HandlerThread(
                    "getBondedDevices-BluetoothOPThread");
            btOpenThread.start();
            Handler btOpenHandler = new Handler(btOpenThread.getLooper());

            try {
                // This gives btOpenThread's looper a short moment before it is used as the
                // receiver's handler.
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // 2.1--用于获取蓝牙打开成功通知,应该放在enable()调用之前
            try {
                // The receiver is registered before enable(), so a state-change broadcast that
                // arrives quickly is not missed.
                context.registerReceiver(adapterStateReceiver, new IntentFilter(
                                BluetoothAdapter.ACTION_STATE_CHANGED),
                        null, btOpenHandler);

            } catch (java.lang.IllegalStateException ex1) {
                ex1.printStackTrace();
                LogUtil2
                        .error("BluetoothCommManager_noAck",
                                "getBondedDevices-IllegalStateException--4-1-");
                // Each early return quits the handler thread so it does not leak.
                btOpenThread.quit();
                return null;

            } catch (Exception ex) {
                LogUtil2
                        .error("BluetoothCommManager_noAck",
                                "registerReceiver-unknow Exception catched--1--");
                btOpenThread.quit();
                return null;
            }

            // 2.打开蓝牙模块
            if (!defaultAdapter.enable()) {
                LogUtil2.error("BluetoothCommManager_noAck",
                        "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                } catch (Exception e1) {
                    LogUtil2.warn("BluetoothCommManager_noAck",
                            "--unknown Exception catched--3--");
                }
                btOpenThread.quit();
                return null;
            }

            // 3.等待系统广播消息:打开或关闭
            enableCondition.block(10000);
            // Closing the condition resets it, so a later call will block again instead of passing
            // straight through.
            enableCondition.close();
            btOpenThread.quit();
            // 4.注销广播接收器
            try {
                context.unregisterReceiver(adapterStateReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
            } catch (Exception e1) {
                LogUtil2.warn("BluetoothCommManager_noAck",
                        "--unknown Exception catched--4--");
            }

            // bondSucceeded was set false in the constructor and is relied on here as the "adapter
            // turned on" signal from the receiver; if it is false, no list is returned.
            if (!bondSucceeded) {
                return null;
            }
        }

        // 1.4 获取设备名称、地址
        ArrayList array = new ArrayList();
        // Every entry comes from the system bonded set, so each one is marked paired and its
        // address is used as the identifier.
        Set bdSet = (Set) defaultAdapter.getBondedDevices();
        if (bdSet != null) {
            Iterator it = bdSet.iterator();
            while (it.hasNext()) {
                BluetoothDevice bd = (BluetoothDevice) it.next();
                LogUtil2.warn("BluetoothCommManager_noAck", "bondedDevice:name="
                        + bd.getName() + ",address=" + bd.getAddress());

                DeviceInfo dev = new DeviceInfo();
                dev.setName(bd.getName());
                dev.setIdentifier(bd.getAddress());
                dev.setBtPairedStatus(true);
                dev.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                array.add(dev);
            }
            return array;
        } else
            LogUtil2.warn("BluetoothCommManager_noAck",
                    "system method getBondedDevices() return is null");
        return null;
    }

    double calibrateSum = 0;
    double calibrateTotal = 0;
    ModeConfig calibrateConfig = null;
    boolean calibrating = false;
    private boolean calibrateFinished = false;

}
