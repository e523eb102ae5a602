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
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import java.io.File;
import java.io.IOException;
import java.util.List;
import android.os.Message;
import com.landicorp.protocol.DownloadLog;
import com.landicorp.robert.comm.adapter.CommParameter;
import android.annotation.SuppressLint;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;
import java.io.InputStream;
import java.io.OutputStream;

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

	private static BroadcastReceiver connectStateReceiver;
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
    int currentFrameNumber = 0;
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
    private AdapterHandler adapterHandler = new AdapterHandler(this, Looper.getMainLooper());
    Object adapterLock = new Object();
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
    Object mainLock = new Object();
    final BroadcastReceiver deviceStateReceiver = new DeviceStateReceiver();
	private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
				bondSucceeded = true;
				adapterEnabled = true;
				enableCondition.open();
			}
		}
	};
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
	boolean connectFlag = false;
	
	static {
		connectStateReceiver = new StateChangeReceiver();
	}
	private BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null || !device.equals(remoteDevice)) {
				return;
			}
			if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
				pairing = true;
				if (intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR) == BluetoothDevice.PAIRING_VARIANT_PIN) {
					BluetoothReflect.setPin(device.getClass(), device, pinCode);
				}
			} else if (device.getBondState() == BluetoothDevice.BOND_NONE && !pairing && createBondCount < 6) {
				// The bond failed before any pairing request: bonding is asked again, up to 6 times.
				createBondCount++;
				try {
					BluetoothReflect.createBond(device.getClass(), device);
				} catch (Exception e) {
					LogUtil2.error("BluetoothCommManager_noAck", "pairingReceiver--createBond Exception");
				}
			} else if (device.getBondState() != BluetoothDevice.BOND_BONDING) {
				ConditionVariable condition = pairCondition;
				if (condition != null) {
					condition.open();
				}
			}
		}
	};
	/**
	 * Returns 0 when opened or already open, -1 for a malformed MAC address, -3 when the connect
	 * wait ran past 59 s, and -2 for every other failure. Every return path unlocks openLock
	 * first, so any new early return must do the same or later opens will block forever.
	 */
	public synchronized int openDevice2(String paramString, final ModeConfig ParamModeConfig){
		openLock.lock();
		if(!opened){
			LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)");
			LogUtil2.warn("BluetoothCommManager_noAck", "mac=" + paramString);
			LogUtil2.warn("BluetoothCommManager_noAck", "commMode = MODE_MASTERSLAVE");
			opening = true;
			stopSearchDevices();
			macAddress = paramString;
			bondRequested = false;
			retryCount = 0;
			// 0 marks the master/slave mode named in the log line above.
			commMode = 0;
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
			pairingRequested = false;
			connectFlag =false;
 
			connectAttempts = 0;
			pairResult = -1;
			active = true;

			if (this.scanTimeoutTimer != null)
			{
				LogUtil2.warn( "BluetoothCommManager_noAck", "tryOpenDevice--cancel mScanTimeoutTimer--2");
				this.scanTimeoutTimer.cancel();
				this.scanTimeoutTimer = null;
			}
			
			// The frame parser state and both queues are reset under queueLock, so the worker
			// threads never see a half-reset parser.
			synchronized(queueLock)
			{
				state = FrameState.STX;

				this.sendQueue.clear();
				this.receiveQueue.clear();

				this.frameBuffer = new CommandPacket();

				this.sequence = 0;
			}
			
			
			// Only a syntactically valid MAC address is accepted. getRemoteDevice would throw on
			// anything else.
			if (BluetoothAdapter.checkBluetoothAddress(paramString)) {
				bluetoothAdapter = defaultAdapter;

				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(paramString);
				remoteDevice = device;
				currentDevice = device;
				if(!bluetoothAdapter.isEnabled()){
					LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--Bluetooth is not open,opening now!");
					final HandlerThread thread = new HandlerThread("BluetoothOPThread");
					thread.start();
					
					Handler handler = new Handler(thread.getLooper());
					try {
						// Short pause after starting the handler thread, before the receiver is
						// registered on its looper.
						Thread.sleep((long)200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					IntentFilter iteSet  = new IntentFilter();
					iteSet.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
					try{
						// The receiver runs on its own handler thread, so that the
						// enableCondition.block below, which holds this thread, cannot stop the
						// broadcast from being delivered.
						context.registerReceiver(adapterStateReceiver, iteSet,null,handler);
					}catch(IllegalStateException IllegalStateException){
						IllegalStateException.printStackTrace();

						LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--IllegalStateException--1-1-");
						
						thread.quit();
						openLock.unlock();

						return -2;
					}catch(Exception e){
						e.printStackTrace();

						LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--registerReceiver-unknow Exception catched--3--");
						
						thread.quit();
						openLock.unlock();

						return -2;
					}
					boolean bool = bluetoothAdapter.enable();
					if(!bool){
						LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--Bluetooth is opening failed !");
						try{
						context.unregisterReceiver(adapterStateReceiver);
						}catch(IllegalArgumentException IllegalArgumentException ){
							LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--IllegalArgumentException");
						}catch(Exception e){
							LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--9--");
						}
						thread.quit();
						openLock.unlock();

						return -2;
					}
					
					// Waits up to 10 s for the adapter-state receiver to open the condition. On
					// timeout it falls through, and the bondSucceeded check below decides the
					// result.
					enableCondition.block(10000);
					enableCondition.close();

					try {
						context.unregisterReceiver(adapterStateReceiver);
					}catch(IllegalArgumentException IllegalArgumentException) {
						LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--IllegalArgumentException");
					}catch (Exception e){
						LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--10--");
					}
					thread.quit();
					// This flag is read as the result of the enable wait. Its setter is not in
					// this method, so a false value here means the adapter never reported ready
					// and the open fails with -2.
					if(!bondSucceeded){
						openLock.unlock();
						return -2;
					}
				}

				// Discovery is cancelled before connecting, since an active scan competes with the
				// connection attempt.
				if(bluetoothAdapter.isDiscovering()){
					LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--is discovering, cancelDisCovery");
					bluetoothAdapter.cancelDiscovery();
				}
				pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
				pairingThread.start();
				
				pairingHandler = new Handler(pairingThread.getLooper());
				
				IntentFilter iteSet  = new IntentFilter();
				iteSet.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
				iteSet.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				// The highest priority lets the pairing receiver see the request before other
				// receivers.
				iteSet.setPriority(Integer.MAX_VALUE);
				try{
					context.registerReceiver(pairingReceiver, iteSet,null,pairingHandler);
				}catch(IllegalStateException IllegalStateException){
					IllegalStateException.printStackTrace();

					LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--IllegalStateException--2-1-");
					
					pairingThread.quit();
					openLock.unlock();

					return -2;

				}catch(Exception e){
					e.printStackTrace();
					LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--registerReceiver-unknow Exception catched--4--");
					
					pairingThread.quit();
					openLock.unlock();
					return -2;
				}
				receiverReady = false;
				LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----ConnectStateReceiverRegistered="+connectReceiverRegistered);
				// The static flag skips this block when an earlier open left the link receiver
				// registered. The unregister attempt here clears any stale registration before the
				// new one, and its failure is only logged.
				if(!connectReceiverRegistered){
					try
					{
						context.unregisterReceiver(connectStateReceiver);
						connectReceiverRegistered = false;
					}
					catch(IllegalArgumentException IllegalArgumentException){
						LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--7--");
					}
					catch(Exception e){
						LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--11--");
					}
					connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
					connectBroadcastThread.start();
					
					connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
					
					IntentFilter iteSet1  = new IntentFilter();
					iteSet1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
					iteSet1.setPriority(Integer.MAX_VALUE); //set priority
					try
					{
						context.registerReceiver(connectStateReceiver, iteSet1,null,connectBroadcastHandler);
					}
					catch(IllegalStateException IllegalStateException){
						IllegalStateException.printStackTrace();
						LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--IllegalStateException--3-1-");
						pairingThread.quit();
						try{
							context.unregisterReceiver(pairingReceiver);
						}catch(IllegalArgumentException e){
							LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
						}catch(Exception e){
							LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--12--");
						}
						connectBroadcastThread.quit();
						openLock.unlock();
						
						return -2;
					}
					catch(Exception e){
						e.printStackTrace();
						LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--registerReceiver-unknow Exception catched--5--");
						
						pairingThread.quit();
						try{
							context.unregisterReceiver(pairingReceiver);
						}catch(IllegalArgumentException e1){
							LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
						}catch(Exception e1){
							LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--12--");
						}
						connectBroadcastThread.quit();
						openLock.unlock();
						return -2;
					}
                    
					connectReceiverRegistered = true;
				}

				setTestBluetoothParameter(true, ParamModeConfig.modeIndex);
				setupSuccess = false;
				setupConnectionThread = new SetupConnectionThread(this, device);

				LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----cancelDiscovery");
				bluetoothAdapter.cancelDiscovery();
				LogUtil2.warn("BluetoothCommManager_noAck", "phone model=" + Build.MODEL);

				// A policy of 0 skips bonding and starts the setup thread at once. -1, the value
				// set at construction, goes through the normal bond check below.
				if(pairPolicy == 0){
					LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--par file indicate this phone can not pair here.");
					setupConnectionThread.setDaemon(true);
					setupConnectionThread.start();
					setCurrentFrameNumber(1);
				}else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					
					bondedLastTime = false;
					try {
						if (!ClsUtils.createBond(device.getClass(), device)) {
							LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--ClsUtils.createBond fail.");
							setupConnectionThread.setDaemon(true);
							setupConnectionThread.start();
							setCurrentFrameNumber(1);
						} else {
							LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----wait pair");
							
							// Waits up to 40 s for the pairing receiver to signal. The bond state
							// is then read again from the device, because a timed-out wait and a
							// finished pairing both return here.
							pairCondition.block(40000);
							pairCondition.close();
							// Cleared so that a signal arriving after the wait has nothing left to
							// open.
							pairCondition = null;

							// A device that is still not bonded means pairing timed out or the PIN
							// was rejected. Everything registered so far is torn down before
							// returning -2.
							if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
								pairingThread.quit();
								try{
									context.unregisterReceiver(pairingReceiver);
								}catch(IllegalArgumentException e){
									LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
								}catch(Exception e){
									LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--13--");
								}
								if(connectBroadcastThread!=null)
								{
									connectBroadcastThread.quit();
									connectBroadcastThread=null;
								}
								else
									LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--broadcastThreadConnect=null");						
								try{
									context.unregisterReceiver(connectStateReceiver);
									connectReceiverRegistered = false;
								}catch(IllegalArgumentException e){
									LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--133--");
								}catch(Exception ex){
									LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--14--");
								}
								setCurrentFrameNumber(0);
								if(setupConnectionThread != null){
									setupConnectionThread.cancel5();
									try {
										setupConnectionThread.interrupt();
									} catch (Exception e) {
										LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
									}
									setupConnectionThread = null;
								}
								try {
									Thread.sleep((long)100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice----pair timeout or pinCode wrong");
								openLock.unlock();
								return -2;
							}else{
								setupConnectionThread.setDaemon(true);
								setupConnectionThread.start();
								setCurrentFrameNumber(1);
							}
						}
						
					}catch (Exception e) {
						e.printStackTrace();
						LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--Exception e--ClsUtils.createBond fail.");
						// The setup thread is created before createBond, so this null branch is
						// reached only if that thread was cleared elsewhere. Otherwise the
						// exception is treated like a failed createBond and the connection is
						// still attempted.
						if(setupConnectionThread==null)
						{
							LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--mSetupConnectionThread=null--1--");
							pairingThread.quit();
							try{
								context.unregisterReceiver(pairingReceiver);
							}catch(IllegalArgumentException e1){
								LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							}catch(Exception e1){
								LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--13--");
							}
							if(connectBroadcastThread!=null)
							{
								connectBroadcastThread.quit();
								connectBroadcastThread=null;
							}
							else
								LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--broadcastThreadConnect=null");						
							try{
								context.unregisterReceiver(connectStateReceiver);
								connectReceiverRegistered = false;
							}catch(IllegalArgumentException e1){
								LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--133--");
							}catch(Exception ex){
								LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--14--");
							}
							setCurrentFrameNumber(0);
							if(setupConnectionThread != null){
								setupConnectionThread.cancel5();
								try {
									setupConnectionThread.interrupt();
								} catch (Exception e1) {
									LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e1);
								}
								setupConnectionThread = null;
							}
							try {
								Thread.sleep((long)100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice----mSetupConnectionThread=null,return -2");
							openLock.unlock();
							return -2;
						}
						setupConnectionThread.setDaemon(true);
						setupConnectionThread.start();
						setCurrentFrameNumber(1);
					}
				} else {
					bondedLastTime = true;
					LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--bonded last time, connect directly");
					setupConnectionThread.setDaemon(true);
					setupConnectionThread.start();
					setCurrentFrameNumber(1);
				}


				long currentTime = System.currentTimeMillis();
				// Waits up to 60 s for the setup thread to report. succeedTime is measured so that
				// a wait longer than 59 s, which is taken as a timeout, can be told apart from an
				// early failure.
				connectCondition.block(60000);
				connectCondition.close();
				
				long succeedTime = System.currentTimeMillis() - currentTime;
				
				// The pairing receiver is only needed until the connect wait ends, so it is
				// removed here on both the success and the failure path.
				pairingThread.quit();
				
				try{
					context.unregisterReceiver(pairingReceiver);
				}catch(IllegalArgumentException e){
					LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
				}catch(Exception e){
					LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--15--");
				}
				// On failure the link receiver and its thread are dropped, so the next open
				// registers them afresh.
				if(!setupSuccess){
					 LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--mSetupConnectionSuccess="+setupSuccess);
					
					if(connectBroadcastThread!=null)
					{
						connectBroadcastThread.quit();
						connectBroadcastThread=null;
					}
					else
						LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--broadcastThreadConnect=null");						
					try{
						context.unregisterReceiver(connectStateReceiver);
						connectReceiverRegistered = false;
					}catch(IllegalArgumentException e){
						LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice--Receiver not registered--133--");
					}catch(Exception ex){
						LogUtil2.warn("BluetoothCommManager_noAck", "tryOpenDevice----unknown Exception catched--16--");
					}
					connectFailed = true;
					setCurrentFrameNumber(0);
					if(setupConnectionThread != null){
						// The abort is run on its own thread. This method then waits up to 10 s on
						// failCondition before interrupting the setup thread, which gives the
						// abort a chance to finish first.
						ConnectAbortThread connectAbortThread = new ConnectAbortThread(this);
						connectAbortThread.start();
						failCondition.block(10000);
						failCondition.close();

						try {
							setupConnectionThread.interrupt();
						} catch (Exception e) {
							LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
						}
						setupConnectionThread = null;
					}
					try {
						Thread.sleep((long)100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					LogUtil2.error( "BluetoothCommManager_noAck", "tryOpenDevice--connecting bluetooth failed");
					openLock.unlock();
					
					// For example, a wait that returned after 60000 ms gives -3 (timeout), and one
					// that returned after 3000 ms gives -2.
					if(succeedTime>59000){
						return -3;
					}else{
						return -2;
					}
				}else{
					// The connection may have succeeded while the user cancelled. In that case the
					// resources are released rather than the worker threads started.
					if(userBreak){
						LogUtil2.error( "BluetoothCommManager_noAck", "tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
						closeResourceInner();
						openLock.unlock();
						return -2;
					}
					LogUtil2.error( "BluetoothCommManager_noAck", "tryOpenDevice--creat CtrlThread");
					ctrlThread = new CtrlThread(this);
					ctrlThread.start();
					
					LogUtil2.error( "BluetoothCommManager_noAck", "tryOpenDevice--creat UnpackDataThread");
					unpackThread = new UnpackThread(this);
					unpackThread.start();
					
					try {
						// A short pause after the control and unpack threads start, before the
						// manager is marked opened.
						Thread.sleep((long)100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}


					// opened is set only after both worker threads are running. Any later call
					// then skips the whole sequence and returns 0.
					this.opened = true;
					this.closing = false;

					setCurrentFrameNumber(2);
					LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--connecting bluetooth success");
					openLock.unlock();
					return 0;
				}
			} else {
				LogUtil2.error("BluetoothCommManager_noAck", "tryOpenDevice--bluetooth device is not legal,"+paramString);
				openLock.unlock();
				return -1;
			}
		}
		openLock.unlock();
		return 0;
	
	}
    static boolean openResetFlag = false;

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
	private final BroadcastReceiver bluetoothStateChangeReceiver = adapterStateReceiver;
	
/**
 * Returns 0 when connected or already open, -1 for a malformed MAC address, and -2 for any setup
 * failure. It returns -3 when the connection failed only after waiting out almost the full 60 s
 * window.
 */
@Override
	public synchronized int openDevice(String identifiers) {
		int ret = -2;
		
		this.openLock.lock();
		// A second call on an open device succeeds at once, without touching any state.
		if(this.opened){			
			this.openLock.unlock();
			return 0;
		}
		
    	this.opening = true;
		
        LogUtil2.warn("BluetoothCommManager_noAck","openDevice(String identifiers)");	
        LogUtil2.warn("BluetoothCommManager_noAck","mac="+identifiers);
        LogUtil2.warn("BluetoothCommManager_noAck","commMode = MODE_MASTERSLAVE");

    	//通知取消搜索设备
    	CommunicationManagerBase.stopSearchDevices();
		// All per-attempt state is reset before the address is checked, so even a call that
		// returns -1 clears the queues and flags.
		this.macAddress = identifiers;
		this.bondRequested = false;
		this.retryCount = 0;
		this.commMode = 0;

		this.currentFrameNumber = -1;

		this.pairingInProgress = false;
		this.pairCondition = new ConditionVariable();
        createBondCount=0;
        userBreak=false;
        
        setupInProgress = false;
		this.pairing = false;
        
        stateLock = new ReentrantLock();
        ackPending = false;
        connectFailed = false;
        pairingRequested = false;

        connectFlagF = false;
        connectAttempts=0;
      
        pairResult = -1;
        active = false;
        if(this.scanTimeoutTimer != null)
        {
        	LogUtil2.warn("BluetoothCommManager_noAck","cancel mScanTimeoutTimer--2");
        	this.scanTimeoutTimer.cancel();
        	this.scanTimeoutTimer = null;
        }
        
        // The framing state, both queues, the packet buffer and the sequence counter are reset
        // together under queueLock. This stops the ctrl and unpack threads from seeing a
        // half-cleared state.
        synchronized (this.queueLock) {
        	this.state = FrameState.STX;
        	this.sendQueue.clear();
        	this.receiveQueue.clear();
        	this.frameBuffer = new CommandPacket();
        	
        	this.sequence = 0;
        }
        
       	// The address is checked before getRemoteDevice, which rejects malformed addresses.
       	if (!BluetoothAdapter.checkBluetoothAddress(identifiers))
    	{
    		LogUtil2.error("BluetoothCommManager_noAck", "bluetooth device is not legal,"+identifiers);
    		this.openLock.unlock();
    		return -1;
    	}           

        
		this.bluetoothAdapter = this.defaultAdapter;
        
        //获取远程设备
        this.remoteDevice = this.bluetoothAdapter.getRemoteDevice(identifiers);
		// The static copy lets the static connectStateReceiver tell which device a disconnect
		// belongs to.
		currentDevice = remoteDevice;

       	//蓝牙未打开
        if(!this.bluetoothAdapter.isEnabled())
        {
        	LogUtil2.error("BluetoothCommManager_noAck","Bluetooth is not open,opening now!");
        	//打开蓝牙
        	HandlerThread bluetoothOpenThread = new HandlerThread("BluetoothOPThread");
        	bluetoothOpenThread.start();
        	Handler BluetoothOpenHandler = new Handler(bluetoothOpenThread.getLooper());
        	try
        	{
        		Thread.sleep(200);
        	} catch (InterruptedException e1)
    		{
    			e1.printStackTrace();
    		}
        	
        	try
        	{
	            IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
	            // Broadcasts are delivered on the temporary BluetoothOPThread handler rather than
	            // the main looper, because this thread is about to block.
	            context.registerReceiver(bluetoothStateChangeReceiver, filter2,null,BluetoothOpenHandler);
        	} catch (java.lang.IllegalStateException e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--1-1-");
    			bluetoothOpenThread.quit();
    			this.openLock.unlock();
    			return -2;
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--3--");
    			bluetoothOpenThread.quit();
    			this.openLock.unlock();
    			return -2;
    		}
            
            // If enable() refuses, the receiver is removed and the temporary thread stopped before
            // returning -2.
            if( !this.bluetoothAdapter.enable() ){
            	LogUtil2.error("BluetoothCommManager_noAck","Bluetooth is opening failed !");        			
        		try
        		{
					context.unregisterReceiver(bluetoothStateChangeReceiver);
				} catch (java.lang.IllegalArgumentException e)
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e)
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--9--");
				}
            	bluetoothOpenThread.quit();
            	this.openLock.unlock();
            	return -2;
            }
            //发起打开请求后，阻塞，确保打开完成，也等待够多的时间；
            this.enableCondition.block(10000);
            this.enableCondition.close();
    		try
    		{
				context.unregisterReceiver(bluetoothStateChangeReceiver);
			} catch (java.lang.IllegalArgumentException e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--10--");
			}
    		bluetoothOpenThread.quit();
            // Opening continues only if bondSucceeded is true by the time the wait ends, whether
            // or not the wait timed out.
            if(!this.bondSucceeded){
            	this.openLock.unlock();
            	return -2;
            }
        }

        
        // Discovery is cancelled before any bond or connect attempt.
        if(this.bluetoothAdapter.isDiscovering())
        {
        	LogUtil2.error("BluetoothCommManager_noAck","is discovering, cancelDisCovery");

        	this.bluetoothAdapter.cancelDiscovery();
        }

        
        this.pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        this.pairingThread.start();
        this.pairingHandler = new Handler(this.pairingThread.getLooper());
        //用于匹配蓝牙
    	IntentFilter bluetoothPairingRequest=new IntentFilter();
    	//监听事件的action
        bluetoothPairingRequest.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bluetoothPairingRequest.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //设置优先级
        bluetoothPairingRequest.setPriority(Integer.MAX_VALUE);
        //注册监听器
        try
        {
        	// The pairing and bond-state broadcasts run on pairingThread. They can signal
        	// pairCondition while this thread is blocked in the 40 s wait.
        	context.registerReceiver(this.pairingReceiver,bluetoothPairingRequest,null,this.pairingHandler);
        } catch (java.lang.IllegalStateException e)
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--2-1-");
			this.pairingThread.quit();
			this.openLock.unlock();
			return -2;
		} catch (Exception e)
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--4--");
			this.pairingThread.quit();
			this.openLock.unlock();
			return -2;
		}            

        this.receiverReady = false;
        
        
		LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--ConnectStateReceiverRegistered="+BluetoothCommManager2.connectReceiverRegistered);
        // The static receiver is registered only once across instances. Any earlier registration
        // is unregistered first, and "not registered" errors are ignored.
        if(!BluetoothCommManager2.connectReceiverRegistered)
        {
        	try
        	{
				context.unregisterReceiver(connectStateReceiver);
				BluetoothCommManager2.connectReceiverRegistered = false;
			} catch (IllegalArgumentException e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--7--");
			} catch (Exception e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--11--");
			}
        	
            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());
            //用于侦听蓝牙断开连接
        	IntentFilter bluetoothStateChange=new IntentFilter();
        	//监听事件的action
        	bluetoothStateChange.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            //设置优先级
        	bluetoothStateChange.setPriority(Integer.MAX_VALUE);
            //注册监听器
            try
            {
                // If this registration fails, the pairing receiver and both handler threads
                // registered so far are torn down before returning -2.
                context.registerReceiver(connectStateReceiver,bluetoothStateChange,null,this.connectBroadcastHandler);
            } catch (java.lang.IllegalStateException e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--3-1-");
    			this.pairingThread.quit();
        		try
        		{
    				context.unregisterReceiver(this.pairingReceiver);
    			} catch (java.lang.IllegalArgumentException e2)
    			{
    				LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
    			} catch (Exception e2)
    			{
    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
    			}
    			this.connectBroadcastThread.quit();
    			this.openLock.unlock();
    			return -2;
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--5--");
    			this.pairingThread.quit();
        		try
        		{
    				context.unregisterReceiver(this.pairingReceiver);
    			} catch (java.lang.IllegalArgumentException e2)
    			{
    				LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
    			} catch (Exception e2)
    			{
    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
    			}
    			this.connectBroadcastThread.quit();
    			this.openLock.unlock();
    			return -2;
    		}            
        	BluetoothCommManager2.connectReceiverRegistered = true;
        }

 
        this.setupSuccess = false;
        // The thread is created here but started only on one of the branches below, each followed
        // by setCurrentFrameNumber(1).
        this.setupConnectionThread = new SetupConnectionThread(this,this.remoteDevice);
        
        LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--cancelDiscovery");
        this.bluetoothAdapter.cancelDiscovery();
        LogUtil2.warn("BluetoothCommManager_noAck","phone model="+Build.MODEL);
        
        //是否可以pair？
        if(this.pairPolicy == 0)
        {
        	 LogUtil2.warn("BluetoothCommManager_noAck","par file indicate this phone can not pair here.");
             this.setupConnectionThread.setDaemon(true);
        	this.setupConnectionThread.start();
        	this.setCurrentFrameNumber(1);
        }
        else{
        	//创建时，未配对
            if(this.remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            	this.bondedLastTime =false;
            	
	            try {
	                // If createBond returns false, the code still tries to connect without
	                // pairing.
	                if(!ClsUtils.createBond(this.remoteDevice.getClass(), this.remoteDevice)){
	                    //绑定失败；主动发起链接
	                	LogUtil2.error("BluetoothCommManager_noAck","ClsUtils.createBond fail.");

	                    this.setupConnectionThread.setDaemon(true);
	                    this.setupConnectionThread.start();
	                    this.setCurrentFrameNumber(1);
	                }else {
	                	LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--wait pair");
	                    //绑定请求已发起；阻塞等待：40s；bluetoothPairingRequest广播通知完成阻塞等待；主要用来进行pin匹配的
	                    boolean blockRet = this.pairCondition.block(40000);
	                    this.pairCondition.close();
	                	this.pairCondition = null;
	                	
	    	        	//PAIR成功
	                    if(this.remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {  
	                        this.setupConnectionThread.setDaemon(true);
	                        this.setupConnectionThread.start();
	                        this.setCurrentFrameNumber(1);
	    	        	}
	    	        	else{
	                        LogUtil2.debug("BluetoothCommManager_noAck","pairing="+this.pairing+",block ret="+blockRet+",creabBondCount="+this.createBondCount);
	    	        		//返回等待异常；
	                        if(!this.pairing && !blockRet)
	                        {
	                            this.pairResult = 0;
	                            this.setupConnectionThread.setDaemon(true);
	                            this.setupConnectionThread.start();
	                            this.setCurrentFrameNumber(1);
	                        }
	                        else{
	                            // If pairing did start but no bond exists, or fewer than 6
	                            // createBond attempts were counted, everything is torn down and -2
	                            // is returned. At 6 or more attempts, it falls through and
	                            // connects anyway.
	                            if(this.pairing || this.createBondCount < 6){
	                                this.pairingThread.quit();
	                                try
	                                {
	                                    context.unregisterReceiver(this.pairingReceiver);
	                                } catch (java.lang.IllegalArgumentException e1)
	                                {
	                                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
	                                } catch (Exception e1)
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
	                                }
	                                if(this.connectBroadcastThread != null)
	                                {
	                                    this.connectBroadcastThread.quit();
	                                    this.connectBroadcastThread = null;
	                                }
	                                else
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck","broadcastThreadConnect=null");
	                                }
	                                try
	                                {
	                                    context.unregisterReceiver(connectStateReceiver);
	                                    BluetoothCommManager2.connectReceiverRegistered = false;
	                                } catch (IllegalArgumentException e1)
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
	                                } catch (Exception e1)
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
	                                }
	                                // A frame number of 0 marks the failed state. 1 marks
	                                // connecting and 2 marks opened.
	                                this.setCurrentFrameNumber(0);
	
	             	        		if(this.setupConnectionThread != null)
	             	        		{
	             	        			// The RFCOMM socket is closed before the interrupt, so the
	             	        			// interrupt cannot leave a blocked connect waiting.
	             	        			this.setupConnectionThread.cancel5();//关闭RFCOMM SOCKET
	                                    SetupConnectionThread threadTmp = this.setupConnectionThread;
	    	    						try{
	    	     		        			threadTmp.interrupt();
	    	     		        		} catch ( Exception e )
	    	     		        		{
	    	     		        			LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
	    	     		        		}
	    	    						this.setupConnectionThread = null;
	             	        		}
	                                try {
	                                    Thread.sleep(100);
	                                } catch (InterruptedException e) {
	                                    e.printStackTrace();
	                                }
	                                LogUtil2.error("BluetoothCommManager_noAck","opendevice--pair timeout or pinCode wrong");
	                                this.openLock.unlock();
	                                return -2;
	                            }
	
	                            this.pairResult = 0;
	                            this.setupConnectionThread.setDaemon(true);
	                            this.setupConnectionThread.start();
	                            this.setCurrentFrameNumber(1);
	                        }
	    	        	}
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                LogUtil2.error("BluetoothCommManager_noAck","Exception e--ClsUtils.createBond fail.");
	                // On an exception from the bond path, teardown happens only if there is no
	                // setup thread. Otherwise the connection is attempted as usual.
	                if(this.setupConnectionThread == null)
	        		{
	        			LogUtil2.error("BluetoothCommManager_noAck","mSetupConnectionThread=null--1--");
	                	
	            		this.pairingThread.quit();
		        		try
		        		{
		    				context.unregisterReceiver(this.pairingReceiver);
		    			} catch (java.lang.IllegalArgumentException e1)
		    			{
		    				LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
		    			} catch (Exception e1)
		    			{
		    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
		    			}            
		    			if(this.connectBroadcastThread != null)
		    			{
		    				this.connectBroadcastThread.quit();
		    				this.connectBroadcastThread = null;
		    			}
		    			else
		    			{
		                	LogUtil2.warn("BluetoothCommManager_noAck","broadcastThreadConnect=null");
		    			}
		    			
		    			try
		    			{
		    				context.unregisterReceiver(connectStateReceiver);
		    				BluetoothCommManager2.connectReceiverRegistered = false;
		    			} catch (IllegalArgumentException e1)
		    			{
		    				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
		    			} catch (Exception e1)
		    			{
		    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
		    			}		    			
		    			this.setCurrentFrameNumber(0);
		                	
	 	        		if(this.setupConnectionThread != null){
	 	        			this.setupConnectionThread.cancel5();//关闭RFCOMM SOCKET
	                        SetupConnectionThread threadTmp = this.setupConnectionThread;
							try{
	     		        			threadTmp.interrupt();
	     		        		} catch ( Exception e1 )
	     		        		{
	     		        			LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e1);
	     		        		}
	
							this.setupConnectionThread = null;
	 	        		}
	                    try {
	                        Thread.sleep(100);
	                    } catch (InterruptedException e1) {
	                        e1.printStackTrace();
	                    }
	                    
	                    LogUtil2.error("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
		        		this.openLock.unlock();
	                    return -2;
	        		}
	        		this.setupConnectionThread.setDaemon(true);
	        		this.setupConnectionThread.start();
	        		this.setCurrentFrameNumber(1);
	            }
            }else {
            	//创建时，已配对
            	this.bondedLastTime =true;
            	LogUtil2.warn("BluetoothCommManager_noAck","bonded last time, connect directly");
                this.setupConnectionThread.setDaemon(true);
            	this.setupConnectionThread.start();
            	this.setCurrentFrameNumber(1);
            }
        }   
        
        long time_1 = System.currentTimeMillis();
        // Waits up to 60 s for SetupConnectionThread to open connectCondition. The elapsed time is
        // kept to tell a timeout from an early failure.
        this.connectCondition.block(60000);
        this.connectCondition.close();
        long retTimes = System.currentTimeMillis()-time_1;
        // Cleared after every wait so an abort does not carry over into the next open.
        connectAborted = false;

        // Pairing broadcasts are no longer needed once the connect phase ends, whether it
        // succeeded or failed.
        this.pairingThread.quit();
		try
		{
			context.unregisterReceiver(this.pairingReceiver);
		} catch (java.lang.IllegalArgumentException e)
		{
			LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e)
		{
			LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--15--");
		}                       
        
        if(this.setupSuccess){
            // A user break that arrives during connecting wins over a successful setup: resources
            // are released and -2 is returned.
            if(this.userBreak)
            {
            	LogUtil2.error("BluetoothCommManager_noAck","connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
            	this.openLock.unlock();
            	ret = -2;
            }else
            {
            	ret = 0;

                LogUtil2.error("BluetoothCommManager_noAck","creat CtrlThread");

                // The ctrl and unpack threads are started only after the link exists. The 100 ms
                // pause comes before opened is set.
                this.ctrlThread = new CtrlThread(this);
                this.ctrlThread.start();

                LogUtil2.error("BluetoothCommManager_noAck","creat UnpackDataThread");
                this.unpackThread = new UnpackThread(this);
                this.unpackThread.start();
                
                try
				{
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
        		
                // opened is set last, so a concurrent openDevice returns 0 only after both worker
                // threads have been started.
                this.opened = true;
                this.closing = false;

                this.setCurrentFrameNumber(2);
            	LogUtil2.error("BluetoothCommManager_noAck","connecting bluetooth success");
            	this.openLock.unlock();            	
            }
        }else{
        	LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionSuccess="+this.setupSuccess);

    		//handler:connectStateReceiver 注销
            if(this.connectBroadcastThread != null)
			{
				this.connectBroadcastThread.quit();
				this.connectBroadcastThread = null;
			}
			else
			{
	        	LogUtil2.warn("BluetoothCommManager_noAck","broadcastThreadConnect=null");
			}
			
			try
			{
				context.unregisterReceiver(connectStateReceiver);
				BluetoothCommManager2.connectReceiverRegistered = false;
			} catch (IllegalArgumentException e1)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
			} catch (Exception e1)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--16--");
			}

			this.connectFailed = true;
			this.setCurrentFrameNumber(0);

	        if(this.setupConnectionThread!=null) {
	            // The failure notification runs on its own thread. This thread waits up to 10 s on
	            // failCondition before interrupting the setup thread.
	            new ConnectFailNotifyThread(this).start();
	            
	            this.failCondition.block(10000);
	            this.failCondition.close();

        		SetupConnectionThread threadTmp = this.setupConnectionThread;
 				try{
     		        			threadTmp.interrupt();
     		        		} catch ( Exception e )
     		        		{
     		        			LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
     		        		}			        			
 				
        		this.setupConnectionThread = null;

	        }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed");
        	this.openLock.unlock();

        	// A result of -3 reports a timeout. For example, if connectCondition.block returns
        	// after 60000 ms, retTimes exceeds 59000 and the result is -3; a failure signalled
        	// after 5000 ms keeps -2.
        	if(retTimes > 59000)
            	ret = -3;
        }

        return  ret;
	}

    /**
     * receives ACL disconnect broadcasts of the connected device
     */
    private static BroadcastReceiver connectReceiver = connectStateReceiver;
    boolean sessionFlag = false;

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


    /**
     * Opens a duplex Bluetooth link to the device at mac, pairing with pin first if needed. It
     * blocks the caller for up to 10 s while the adapter turns on, 40 s while pairing and 60 s
     * while connecting. It returns 0 on success or when already open, -1 for a malformed address,
     * -2 for any setup, pairing or connect failure, and -3 when the connect wait ran out.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String mac, String pin, CommunicationCallBack communicationCallBack) {
        // Every return path below must call openLock.unlock() itself, since there is no finally
        // block. Any new early return has to unlock too, or later opens will hang.
        openLock.lock();
        // A second open on an open link is a no-op that reports success. None of the state below
        // is reset in that case.
        if (opened) {
            openLock.unlock();

            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_noAck", "openDeviceWithSetpin(identifiers,pinCode,cb)");
        LogUtil2.warn("BluetoothCommManager_noAck", "mac="+mac);
        LogUtil2.warn("BluetoothCommManager_noAck", "commMode = MODE_DUPLEX");

        opening = true;

        CommunicationManagerBase.stopSearchDevices();

        connectStarted = true;

        pinCode = pin;

        macAddress = mac;

        callBack = communicationCallBack;

        bondRequested = false;
        retryCount = 0;
        //生会用的是 只有蓝牙duplex 模式
        commMode = 1;

        // Per-attempt state is reset before the address is checked, so even a rejected call (-1)
        // leaves these fields cleared.
        currentFrameNumber = -1;
        pairingInProgress = false;
        pairCondition = new ConditionVariable();
        createBondCount = 0;
        userBreak = false;
        setupInProgress = false;
        pairing = false;
        // A fresh lock is made on every open, so no lock held from an earlier attempt carries
        // over.
        stateLock = new ReentrantLock();
        ackPending = false;
        connectFailed = false;
        pairingRequested = false;

        connectFlagF = false;
        connectAttempts = 0;
        pairResult = -1;
        active = false;
        if (scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--4");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        // The framing state and both queues are reset under queueLock so they change together. The
        // parser then restarts at STX with sequence 0 and empty buffers.
        synchronized (queueLock) {
            state = FrameState.STX;
            sendQueue.clear();
            receiveQueue.clear();
            frameBuffer = new CommandPacket();
            sequence = 0;
        }

        // A malformed address is rejected before getRemoteDevice, which would otherwise throw on
        // it.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_noAck", "bluetooth device is not legal,"+mac);
            openLock.unlock();
            return -1;
        }

        // step-1
        // 判断系统是否开启蓝牙，未开启则开启
        bluetoothAdapter = defaultAdapter;
        // Stored in both the instance field and the static currentDevice, which the static
        // receivers can reach.
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(mac);
        this.remoteDevice = remoteDevice;
        currentDevice = remoteDevice;

        if (!bluetoothAdapter.isEnabled()) {
            LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
            HandlerThread handlerThread = new HandlerThread("BluetoothOPThread");
            handlerThread.start();
            // Receivers registered with this handler run on BluetoothOPThread, not the main
            // thread, so enableCondition can be signalled while this thread blocks.
            Handler handler = new Handler(handlerThread.getLooper());


            // Short pause after starting the handler thread, before registering the state
            // receiver.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                // The state receiver must be registered before enable() is called, or the on-state
                // broadcast could be missed.
                context.registerReceiver(adapterStateReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null , handler);
            }catch(IllegalStateException e2){
                e2.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--1-3-");
                handlerThread.quit();
                openLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--9--");
                handlerThread.quit();
                openLock.unlock();
                return -2;
            }
            // enable() returning false means the request was not even started. The receiver and
            // thread are torn down and the call fails.
            if(!bluetoothAdapter.enable()){
                LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e1) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                } catch (Exception e2) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--25--");
                }
                handlerThread.quit();
                openLock.unlock();
                return -2;
            }else{
                // Returns early if the adapter turns on sooner. After a timeout, execution still
                // continues here, and the bondSucceeded check below decides the outcome.
                enableCondition.block(10000);		// wait up to 10 seconds for the adapter to turn on
                // Closed again so the next open waits afresh instead of passing straight through.
                enableCondition.close();
                try {
                    context.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e1) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                } catch (Exception e2) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--26--");
                }
                handlerThread.quit();
                // Continues only if bondSucceeded was set during the wait; otherwise the open
                // fails with -2.
                if(!bondSucceeded){
                    openLock.unlock();
                    return -2;
                }
            }
        }

        // An active discovery is cancelled before bonding and connecting.
        if (bluetoothAdapter.isDiscovering()) {
            LogUtil2.error("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");									// step-2
            bluetoothAdapter.cancelDiscovery();	// 取消搜索

        }

        // setp-3

        // 针对蓝牙的广播接收器
        pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        pairingThread.start();
        pairingHandler = new Handler(pairingThread.getLooper());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);		// 蓝牙配对请求
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);	// 绑定状态改变事件
        // The highest priority makes this receiver see pairing requests before lower-priority
        // receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);	// 设置最高优先级
        try {
            context.registerReceiver(pairingReceiver,intentFilter,null,pairingHandler);
        }catch(IllegalStateException e){
            e.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--2-3-");
            pairingThread.quit();
            openLock.unlock();
            return -2;
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--10--");
            pairingThread.quit();
            openLock.unlock();
            return -2;
        }
        // Cleared here, before the connect thread exists.
        receiverReady = false;

        LogUtil2.warn("BluetoothCommManager_noAck", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
        // The static receiver is shared by all instances and is registered only once. The flag is
        // false here, yet the receiver is first unregistered to drop any stale registration.
        // IllegalArgumentException just means nothing was registered.
        if(!connectReceiverRegistered){

            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered=false;
            } catch (IllegalArgumentException e1) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--9--");
            } catch (Exception e2) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--27--");
            }

            // thread that receives the ACL disconnect broadcast
            connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            connectBroadcastThread.start();
            connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
            IntentFilter intentConnectFilter = new IntentFilter();
            intentConnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentConnectFilter.setPriority(Integer.MAX_VALUE);
            try {
            context.registerReceiver(connectStateReceiver,intentConnectFilter,null,connectBroadcastHandler);
            }catch(IllegalStateException e3){
                e3.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--3-3-");
                // If this registration fails, the pairing receiver and its thread from step 3 are
                // undone as well, so nothing stays registered.
                pairingThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e4) {
                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                }catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return -2;

            } catch (Exception e4) {
                e4.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--11--");
                pairingThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e5) {
                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                }catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return -2;
            }



            // Set only after registration succeeded, so a failed attempt retries registration next
            // time.
            connectReceiverRegistered = true;
        }



        setupSuccess = false;

        // 启动连接蓝牙设备线程，并等待异步回调
        setupConnectionThread = new SetupConnectionThread(this,remoteDevice);



        LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");

        // Discovery is cancelled again right before connecting, in case it restarted after the
        // earlier check.
        bluetoothAdapter.cancelDiscovery();

        // step-4
        LogUtil2.warn("BluetoothCommManager_noAck", "phone model="+Build.MODEL);
        // 先判断是否已经配对
        if(pairPolicy == 0){
            LogUtil2.warn("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
            setupConnectionThread.setDaemon(true);
            setupConnectionThread.start();
            setCurrentFrameNumber(1);

        }else if(remoteDevice.getBondState() == BluetoothDevice.BOND_NONE){
            boolean rt = false;
            bondedLastTime = false;
            try {
                // createBond is called through reflection. A false result does not end the
                // attempt; connecting is still tried unbonded.
                rt = BluetoothReflect.createBond(remoteDevice.getClass(),remoteDevice);
                if(!rt){
                    LogUtil2.error("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setCurrentFrameNumber(1);

                }else{
                    LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--wait pair");
                    // Waits up to 40 s for the pairing receiver to signal. ret is false on
                    // timeout. The field is then nulled, so late signals no longer have a
                    // condition to open.
                    boolean ret =  pairCondition.block(40000);
                    pairCondition.close();
                    pairCondition=null;
                    // The bond state, not ret, decides success. A bond completed just after the
                    // timeout still connects.
                    if(remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setCurrentFrameNumber(1);
                    }else{
                        LogUtil2.debug("BluetoothCommManager_noAck", "pairing="+pairing+",block ret="+ret+",creabBondCount="+createBondCount);
                        // Gives up when the pairing flag is still set, or when the wait was
                        // signalled with fewer than 6 bond attempts counted. Any other unbonded
                        // outcome falls to the else branch and connects anyway.
                        if(pairing || (ret && createBondCount<6)){
                            pairingThread.quit();
                            try {
                                context.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException e) {
                                LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                            }catch (Exception e) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
                            }

                            if(connectBroadcastThread!=null){
                                connectBroadcastThread.quit();
                                connectBroadcastThread=null;
                            }else{
                                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                            }
                            try {
                                context.unregisterReceiver(connectStateReceiver);
                                connectReceiverRegistered=false;
                            } catch (IllegalArgumentException e) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                            }catch (Exception e) {
                                 LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
                            }

                            // Frame number 0 marks the attempt as failed or idle.
                            setCurrentFrameNumber(0);

                            // 退出动作
                            if(setupConnectionThread!=null){
                                // The thread was never started on this path. cancel5 and interrupt
                                // run only so no thread object is left behind.
                                setupConnectionThread.cancel5();
                                Thread thread_temp=setupConnectionThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception e) {
                                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
                                }
                                setupConnectionThread = null;

                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }

                            LogUtil2.error("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
                            openLock.unlock();
                            return -2;
                        }else{
                            // pairResult 0 records that pairing ended without a bond before the
                            // unbonded connect.
                            pairResult = 0;
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setCurrentFrameNumber(1);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");

                // setupConnectionThread was assigned above, so this null branch is reached only if
                // another thread cleared the field.
                if(setupConnectionThread!=null){
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setCurrentFrameNumber(1);
                }else{

                    LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionThread=null--3--");

                    pairingThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                    }catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
                    }
                    if(connectBroadcastThread!=null){
                        connectBroadcastThread.quit();
                        connectBroadcastThread=null;
                    }else{
                        LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                    }
                    try {
                        context.unregisterReceiver(connectStateReceiver);
                        connectReceiverRegistered=false;
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                    }catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
                    }

                    setCurrentFrameNumber(0);

                    if(setupConnectionThread!=null){
                        setupConnectionThread.cancel5();
                        Thread thread_temp=setupConnectionThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e) {
                            LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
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
        }else{
            // 已经配对过
            bondedLastTime = true;
            LogUtil2.warn("BluetoothCommManager_noAck", "bonded last time, connect directly");

            setupConnectionThread.setDaemon(true);
            setupConnectionThread.start();
            setCurrentFrameNumber(1);


        }
        long startTime = System.currentTimeMillis();
        // The connect thread is expected to set setupSuccess and open connectCondition. Elapsed
        // time is measured so a full 60 s timeout can be told apart from an early failure.
        connectCondition.block(60000);
        connectCondition.close();
        long endTime =  System.currentTimeMillis();
        long past = endTime-startTime;
        // Cleared after the wait whatever the outcome, so the next attempt starts unaborted.
        connectAborted = false;
        // Pairing is over after the connect phase, so its receiver and thread are released on both
        // the success and failure paths.
        pairingThread.quit();

        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
        }catch (Exception e4) {
            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--31--");
        }

        int ret = 0;
        if(setupSuccess){


            // A user break during the connect overrides the success. Resources are released and -2
            // is returned.
            if(userBreak) {
                LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--3");

                closeResourceInner();


                ret = -2;
                openLock.unlock();
                return ret;
            }

            // start thread for receive data and send data

            LogUtil2.error("BluetoothCommManager_noAck", "creat CtrlThread");
            // The control and unpack threads are started only after a successful setup, and before
            // opened is set.
            ctrlThread = new CtrlThread(this);
            ctrlThread.start();

            LogUtil2.error("BluetoothCommManager_noAck", "creat UnpackDataThread");
            unpackThread = new UnpackThread(this);
            unpackThread.start();



            // Short pause so the worker threads are running before the caller is told the link is
            // open.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ret = 0;
            opened = true;
            closing = false;
            // Frame number 2 marks the link as open.
            setCurrentFrameNumber(2);

            LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth success");
            openLock.unlock();
            return ret;
        }else{
            LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionSuccess="+setupSuccess);
            // On failure the shared ACL-disconnect receiver is also removed, and its flag cleared,
            // so the next open registers it again.
            if(connectBroadcastThread!=null){
                connectBroadcastThread.quit();
                connectBroadcastThread=null;
            }else{
                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
            }

            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered=false;
            }catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
            }catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--32--");
            }

            // Set before cleanup starts.
            connectFailed = true;
            setCurrentFrameNumber(0);

            if(setupConnectionThread!=null){
                // Cleanup runs on its own thread. This thread waits up to 10 s on failCondition
                // before interrupting the connect thread.
                ConnectCleanupThread cct = new ConnectCleanupThread(this);
                cct.start();


                failCondition.block(10000);
                failCondition.close();
                Thread thread_temp=setupConnectionThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
                }
                setupConnectionThread = null;

            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed");
            // -3 when the whole connect wait ran out
            if(past>59000){
                openLock.unlock();
                return -3;
            }else{
                openLock.unlock();
                return -2;
            }


        }



    }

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
	BluetoothDevice targetDevice;
	boolean adapterEnabled;
	
	/**
	 * Opens a link to the device whose MAC is in identifiers. Returns 0 on success or when already
	 * opened, -1 for an invalid address, and -3 for an unsupported mode or when the connect wait
	 * ran past 59 s. Returns -2 for any other failure. Every return path must release openLock,
	 * which is taken at the top.
	 */
	@Override
	public synchronized int openDevice(String identifiers,
			CommunicationCallBack cb, CommunicationMode mode) 
	{
		// openLock is held for the whole open, so a second caller blocks until the first one
		// finishes or fails.
		openLock.lock();
		if (opened)
		{
			openLock.unlock();
			return 0;
		}
		
		LogUtil2.warn("BluetoothCommManager_noAck", "openDevice(identifiers,cb,mode)");
		LogUtil2.warn("BluetoothCommManager_noAck", "mac="+ identifiers);
		
		// Only duplex (commMode 1) and master-slave (commMode 0) are accepted. Any other mode
		// returns -3 before any state is touched.
		if(mode == CommunicationMode.MODE_DUPLEX)
		{
			commMode = 1;
			LogUtil2.warn("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_DUPLEX");
		}
		else if(mode == CommunicationMode.MODE_MASTERSLAVE)
		{
			commMode = 0;
			LogUtil2.warn("BluetoothCommManager_noAck", "opening device--CommunicationMode=MODE_MASTERSLAVE");
		}
		else 
		{
			LogUtil2.warn("BluetoothCommManager_noAck", "opening device--CommunicationMode error");
			openLock.unlock();
			return -3;
		}
		// All per-attempt state is reset here, before the address is checked, so a failed earlier
		// open cannot leak flags into this one.
		opening = true;
        CommunicationManagerBase.stopSearchDevices();
		macAddress = identifiers;
		callBack = cb;
		bondRequested = false;
		retryCount = 0;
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
		pairingRequested = false;
		connectFlag = false;
		connectAttempts = 0;
		pairResult = -1; 
        active = false;
		
		// A scan timeout left over from an earlier search must not fire during the open.
		if(scanTimeoutTimer!=null)
		{
			LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--6");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		
		// The frame parser goes back to STX with empty queues, a new packet buffer and sequence 0.
		// This happens under queueLock, which the worker threads are expected to use for these
		// fields as well.
		synchronized (queueLock) 
    	{
			state = FrameState.STX;
			sendQueue.clear();
			receiveQueue.clear();
			frameBuffer = new CommandPacket();
			sequence = 0;
		}
		//检查蓝牙地址有效性，并获取远程蓝牙
		BluetoothDevice remoteDevice;
		
		if(!BluetoothAdapter.checkBluetoothAddress(identifiers))
		{
			String errMsg = "bluetooth device is not legal,"+identifiers;
			LogUtil2.error("BluetoothCommManager_noAck", errMsg);
			openLock.unlock();
			return -1;
		}
		else
		{
			bluetoothAdapter = defaultAdapter;
			remoteDevice = bluetoothAdapter.getRemoteDevice(identifiers);
			targetDevice = remoteDevice;
			currentDevice = remoteDevice;
		}
		
		//检查蓝牙适配器状态
		if(!bluetoothAdapter.isEnabled())
		{
			LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
			//蓝牙未打开，则打开他，并注册服务监听，等待蓝牙打开广播
			
			final HandlerThread broadcastThreadBTOP = new HandlerThread("BluetoothOPThread");
			broadcastThreadBTOP.start();
			Handler mBluetoothOPBroadcastHandler = new Handler(broadcastThreadBTOP.getLooper());
			
			//启动蓝牙，加延时
			try 
			{
				// A short pause is taken before the receiver is registered and enable() is called.
				final int sleepTime = 200;
				Thread.sleep(sleepTime);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			IntentFilter filterBTOP = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			try
			{
				context.registerReceiver(adapterStateReceiver, filterBTOP,null,mBluetoothOPBroadcastHandler);
			} 
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--1-5-");
				broadcastThreadBTOP.quit();
				openLock.unlock();
				return -2;
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--15--");
				broadcastThreadBTOP.quit();
				openLock.unlock();
				return -2;
			}
			
			// On both the failure and the success path the temporary receiver is removed and its
			// thread quit. If enable() is refused, open returns -2 straight away.
			if (!bluetoothAdapter.enable())
			{
				LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
				try{
					context.unregisterReceiver(adapterStateReceiver);
				}catch(java.lang.IllegalArgumentException ex)
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
				}catch (Exception e) {
					LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--41--");
				}
				broadcastThreadBTOP.quit();
				openLock.unlock();
				return -2;
			}
			else
			{
				// Waits up to 10 s for the adapter to report it is on. close() re-arms the
				// condition for the next open. adapterEnabled decides the result, because block()
				// also returns when the wait times out.
				enableCondition.block(10000);
				enableCondition.close();
				
				try
				{
					context.unregisterReceiver(adapterStateReceiver);
				}catch(java.lang.IllegalArgumentException ex)
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
				}catch (Exception e) {
					LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--42--");
				}
				broadcastThreadBTOP.quit();
				if(!adapterEnabled)
				{
					openLock.unlock();
					return -2;
				}
			}
		}
		
		//停止搜索
		if(bluetoothAdapter.isDiscovering())
		{
			LogUtil2.error("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}
		
		//注册广播接收器
		/**============================ 注册配对监听广播接收器 ============================ */
		pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		pairingThread.start();
		pairingHandler = new Handler(pairingThread.getLooper());
		// Pairing requests and bond-state changes are caught at maximum priority, on their own
		// handler thread. The receiver is expected to open pairCondition and update pairing and
		// createBondCount.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		iFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		iFilter.setPriority(Integer.MAX_VALUE);
		try
		{
			context.registerReceiver(pairingReceiver, iFilter,null,pairingHandler);
		} catch (IllegalStateException e) 
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--2-5-");
			pairingThread.quit();
			openLock.unlock();
			return -2;
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--16--");
			pairingThread.quit();
			openLock.unlock();
			return -2;
		}
		receiverReady = false;
		
		/**================================= 注册蓝牙断开连接广播接收器 ============================================== */
		LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
		// The ACL-disconnect receiver is static and is registered only once across opens. The
		// unregister call first clears any stale registration, and its "not registered" exception
		// is expected.
		if(!connectReceiverRegistered)
		{
			try
			{
				context.unregisterReceiver(connectStateReceiver);
				connectReceiverRegistered = false;
			} catch (java.lang.IllegalArgumentException ex) 
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--8--");
			}
			catch (Exception e) 
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--43--");
			}
	
			connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			connectBroadcastThread.start();
			connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
			IntentFilter iFilterC2 = new IntentFilter();
			iFilterC2.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			iFilterC2.setPriority(Integer.MAX_VALUE);
		
			try
			{
				context.registerReceiver(connectStateReceiver, iFilterC2,null,connectBroadcastHandler);
			} catch (IllegalStateException e) 
			{
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--3-5-");
				// If the second registration fails, the pairing receiver and both threads are torn
				// down. This keeps a failed open from leaving receivers registered.
				pairingThread.quit();
				try 
				{
					context.unregisterReceiver(pairingReceiver);
					
				} catch (java.lang.IllegalArgumentException exc) 
				{
					LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				}
				catch (Exception e2) 
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--44--");
				}
				connectBroadcastThread.quit();
				openLock.unlock();
				return -2;
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--17--");
				pairingThread.quit();
				try {
					context.unregisterReceiver(pairingReceiver);
				} catch (java.lang.IllegalArgumentException exc) {
					LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				}
				catch (Exception e2) {
					LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--44--");
				}
				connectBroadcastThread.quit();
				openLock.unlock();
				return -2;
			}
			connectReceiverRegistered = true;
		}
		/**=========================================================================================================== */
		
		setupSuccess = false;
		setupConnectionThread = new SetupConnectionThread(this, remoteDevice);
		LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();
		
		//Pair
		LogUtil2.warn("BluetoothCommManager_noAck", "phone model="+Build.MODEL);
		// pairPolicy 0 skips explicit bonding and connects directly. setCurrentFrameNumber tracks
		// progress: 1 means connecting, 2 means opened and 0 means failed or reset.
		if(pairPolicy == 0)
		{
			LogUtil2.warn("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			setCurrentFrameNumber(1);
		}
		else if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE ) 
		{
			bondedLastTime = false;
			try 
			{
				// createBond is called through reflection. A false result does not abort the open;
				// the connection is tried anyway.
				boolean result = BluetoothReflect.createBond(remoteDevice.getClass(), remoteDevice);

				if(!result)
				{
					LogUtil2.error("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
					setupConnectionThread.setDaemon(true);
					setupConnectionThread.start();
					setCurrentFrameNumber(1);
				} 
				else 
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--wait pair");
					// Waits up to 40 s for the pairing outcome. The bond state afterwards decides
					// the path, not the return of block().
					boolean ret = pairCondition.block(40000);
					pairCondition.close();
					pairCondition = null;
					if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED)
					{
						setupConnectionThread.setDaemon(true);
						setupConnectionThread.start();
						setCurrentFrameNumber(1);
					}
					else
					{
						LogUtil2.info("BluetoothCommManager_noAck", "pairing=" + pairing + ",block ret=" + ret + ",creabBondCount=" + createBondCount);
						// If the wait timed out with no pairing activity, the connect is still
						// attempted and pairResult is set to 0.
						if(!pairing && !ret)
						{
							pairResult = 0;
							setupConnectionThread.setDaemon(true);
							setupConnectionThread.start();
							setCurrentFrameNumber(1);
						}
						else if (pairing || createBondCount < 6)
						{
							SetupConnectionThread thread_temp;
							pairingThread.quit();
							try
							{
								context.unregisterReceiver(pairingReceiver);
							}catch (java.lang.IllegalArgumentException exc) 
							{
								LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
							} catch (Exception e) 
							{
								LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--45--");
							}
							
							if (connectBroadcastThread != null) 
							{
								connectBroadcastThread.quit();
								connectBroadcastThread = null;
							} else
							{
								LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
							}

							try
							{
								context.unregisterReceiver(connectStateReceiver);
								connectReceiverRegistered = false;
							} catch (java.lang.IllegalArgumentException ex) 
							{
								LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
							}
							catch (Exception e) 
							{
								LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--46--");
							}
							
							setCurrentFrameNumber(0);
							if (setupConnectionThread != null) 
							{
								setupConnectionThread.cancel();
								thread_temp = setupConnectionThread;
								try
								{
									thread_temp.interrupt();
								}
								catch (Exception e) 
								{
									LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:" + e);
								}
								setupConnectionThread = null;
							}
							
							try 
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							LogUtil2.error("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
							openLock.unlock();
							return -2;
						}
						else 
						{
							pairResult = 0;
							setupConnectionThread.setDaemon(true);
							setupConnectionThread.start();
							setCurrentFrameNumber(1);
						}
					}

				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");
				SetupConnectionThread thread_temp;
				// The connection thread is created earlier in this method, so in practice this
				// branch does not run and the catch falls through to a plain connect attempt.
				if (setupConnectionThread == null)
				{
					LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionThread=null--5--");
					
					pairingThread.quit();
					try 
					{
						context.unregisterReceiver(pairingReceiver);
					} 
					catch (java.lang.IllegalArgumentException exc) 
					{
						LogUtil2.error("BluetoothCommManager_noAck","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
					}
					catch (Exception e1)
					{
						LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--45--");
					}
					
					if (connectBroadcastThread != null) 
					{
						connectBroadcastThread.quit();
						connectBroadcastThread = null;
					} else 
					{
						LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
					}
					
					try
					{
						context.unregisterReceiver(connectStateReceiver);
						connectReceiverRegistered = false;
					} catch (java.lang.IllegalArgumentException ex) 
					{
						LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
					}
					catch (Exception e1) 
					{
						LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--46--");
					}
					
					setCurrentFrameNumber(0);
					if (setupConnectionThread != null) 
					{
						setupConnectionThread.cancel();
						thread_temp = setupConnectionThread;
						try 
						{
							thread_temp.interrupt();
						} 
						catch (Exception e1) 
						{
							LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:" + e1);
						}
						setupConnectionThread = null;
					}
					
					try 
					{
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					LogUtil2.error("BluetoothCommManager_noAck","opendevice--mSetupConnectionThread=null,return -2");
					openLock.unlock();
					return -2;
				}
				setupConnectionThread.setDaemon(true);
				setupConnectionThread.start();
				setCurrentFrameNumber(1);
			}
		}
		else 
		{
			bondedLastTime = true;
			LogUtil2.warn("BluetoothCommManager_noAck", "bonded last time, connect directly");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			setCurrentFrameNumber(1);
		}

		// Waits up to 60 s for the connection thread to report a result. The elapsed time is
		// measured so that a timeout can be told apart from an early failure.
		long t = System.currentTimeMillis();
		connectCondition.block(60000);
		connectCondition.close();
		long t2 = System.currentTimeMillis();
		t2 = t2 - t;
		connectAborted = false;
		// The pairing receiver is needed only until the connect finishes, so it is removed on both
		// success and failure. The static disconnect receiver stays registered while the link is
		// open.
		pairingThread.quit();
		try 
		{
			context.unregisterReceiver(pairingReceiver);
			
		} catch (java.lang.IllegalArgumentException exc) 
		{
			LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e) 
		{
			LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--47--");
		}
		if(setupSuccess) //连接成功
		{
			// The connect can succeed and still be discarded, when the user cancelled the open
			// while it was running.
			if(userBreak)//中途取消连接
			{
				LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();
				openLock.unlock();
				return -2;
			}
			else //连接完成
			{
				LogUtil2.error("BluetoothCommManager_noAck", "creat CtrlThread");
				ctrlThread = new CtrlThread();
				ctrlThread.start();
				
				LogUtil2.error("BluetoothCommManager_noAck", "creat UnpackDataThread");
				unpackThread = new UnpackThread();
				unpackThread.start();
				try 
				{
					// The short pause gives the control and unpack threads time to start before
					// opened is set and 0 is returned.
					Thread.sleep(100);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}

				opened = true;
				closing = false;
				setCurrentFrameNumber(2);
				LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth success");
				openLock.unlock();
				return 0;
			}
		}
		else 
		{
			LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionSuccess=" + setupSuccess);
			if (connectBroadcastThread != null)
			{
				connectBroadcastThread.quit();
				connectBroadcastThread = null;
			} else 
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
			}
			
			
			try
			{
				context.unregisterReceiver(connectStateReceiver);
				connectReceiverRegistered = false;

			} catch (java.lang.IllegalArgumentException ex) 
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
			}
			catch (Exception e) 
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--48--");
			}
			
			
			// connectFailed is set before CloseWaitThread starts, which is expected to open
			// failCondition. The wait for it is bounded at 10 s, and then the connection thread is
			// interrupted.
			connectFailed = true;
			setCurrentFrameNumber(0);
			if (setupConnectionThread != null) 
			{
				new CloseWaitThread().start();
				failCondition.block(10000);
				failCondition.close();
				SetupConnectionThread thread_temp = setupConnectionThread;
				
				try 
				{
					thread_temp.interrupt();
				} 
				catch (Exception e) 
				{
					LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:" + e);
				}
				setupConnectionThread = null;
			}
			
			try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed");
			openLock.unlock();
			// Example: a connect wait of 60 000 ms is more than 59 000 ms and returns -3, taken as
			// a timeout. A failure reported after 5 000 ms returns -2.
			if (t2 > 59000)
			{
				return -3;
			}
			return -2;
		}
	}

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
    ConditionVariable openCondition = null;
    ConditionVariable closeCondition = null;


    BluetoothSocket bluetoothSocket;

    private short frameLength;





    @Override
    public void newDownload(String firmwareName, CommCallback cb){}



    /**基于连接的下载数据包的方法<br>
     * <br>
     * @param firmwareName 下载的文件<br>
     * @param cb  回调接口对象<br>
     * @param dcf   配置文件路径<br>
     */
    @Override
    public void downLoad(String firmwareName, CommCallback cb,String dcf){
        this.downloadCallback = cb;


        // Rejection is reported on a new thread so the callback never runs inside the caller's
        // stack. This overload uses codes 4 and 5, while the other downLoad uses 1 and 2.
        if(!opened)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-1-: Device is not open");
            Thread t = new Thread()
            {

                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,4);
                }

            };
            t.start();
            return;
        }

        // downloading is a plain field with no lock, so this guard does not stop two threads that
        // call at the same time.
        if(downloading)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-2-: is downloading state,you cann't download again");
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,5);
                }
            };
            t.start();
            return;
        }

        downloading = true;

        // The downloader writes over the already-open socket. It runs synchronously, so downLoad
        // blocks until the transfer ends.
        downloader = new BluetoothDownloader(bluetoothSocket,firmwareName);

        int ret = downloader.downloadFileWithConfig(firmwareName, cb,dcf);
        if(ret!=0)
        {
            DownloadLog.error("BluetoothCommManager_noAck","landi_download.downLoad failed,ret="+ret);
            switch(ret)
            {
                case  -1:
                    LogUtil2.warn("BluetoothCommManager_noAck","unsurpported file error");
                    break;
                case -2:
                    LogUtil2.warn("BluetoothCommManager_noAck","handshark error");
                    break;
                case -3:
                    LogUtil2.warn("BluetoothCommManager_noAck","file path error");
                    break;
                case -4:
                    LogUtil2.warn("BluetoothCommManager_noAck","Failed to operate the file");
                    break;
                case -5:
                    LogUtil2.warn("BluetoothCommManager_noAck","file transmit error");
                    break;
                case -7:
                    LogUtil2.warn("BluetoothCommManager_noAck","it is downloading currently, it can not download now.");
                    break;
                case -8:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
                default:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
            }
        }else
        {
            LogUtil2.warn("BluetoothCommManager_noAck","tmsSend successful");
        }
        // After any outcome, success or failure, the connection is closed without waiting for the
        // ACL disconnect broadcast. Callers must reopen the device before further use.
        setCloseNoWaitAclDisconnectBroadcast(true);
        closeResource();
        // endDownload runs after closeResource, and the download flag is cleared last.
        downloader.endDownload();
        downloading = false;
        downloader = null;
    }



    @Override
    public void cancelDownload(){}


    @Override
    public void downLoad(String firmwareName, CommCallback cb){
        this.downloadCallback = cb;


        if(!opened)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-1-: Device is not open");
            Thread t = new Thread()
            {

                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,1);
                }

            };
            t.start();
            return;
        }

        if(downloading)
        {
            LogUtil2.error("BluetoothCommManager_noAck","downLoad-2-: is downloading state,you cann't download again");
            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    if(downloadCallback!=null)
                        downloadCallback.dowloadResult(-1,2);
                }
            };
            t.start();
            return;
        }
        downloading = true;


        downloader = new BluetoothDownloader(bluetoothSocket,firmwareName);

        // Same flow as the overload that takes a config path, but without a dcf file.
        int ret = downloader.downloadFile(firmwareName, cb);
        if(ret!=0)
        {
            DownloadLog.error("BluetoothCommManager_noAck","landi_download.downLoad failed,ret="+ret);
            switch(ret)
            {
                case  -1:
                    LogUtil2.warn("BluetoothCommManager_noAck","unsurpported file error");
                    break;
                case -2:
                    LogUtil2.warn("BluetoothCommManager_noAck","handshark error");
                    break;
                case -3:
                    LogUtil2.warn("BluetoothCommManager_noAck","file path " +
                            "error");
                    break;
                case -4:
                    LogUtil2.warn("BluetoothCommManager_noAck","Failed to operate the file");
                    break;
                case -5:
                    LogUtil2.warn("BluetoothCommManager_noAck","file transmit error");
                    break;
                case -7:
                    LogUtil2.warn("BluetoothCommManager_noAck","it is downloading currently, it can not download now.");
                    break;
                case -8:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
                default:
                    LogUtil2.warn("BluetoothCommManager_noAck","unknown error");
                    break;
            }
        }else
        {
            LogUtil2.warn("BluetoothCommManager_noAck","tmsSend successful");
        }
        // Teardown after a download is unconditional, as in the other downLoad.
        setCloseNoWaitAclDisconnectBroadcast(true);
        closeResource();
        downloader.endDownload();
        downloading = false;
        downloader = null;
    }

    @Override
    public int getCommunicationMode() {
        return 0;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH_WITH_PROTOCOL_NO_ACK;
    }

    /**
     *    
     * Title:         内部线程类    
     * Description:    校准时Identifier为空时的提醒 <br>    
     *    
     */
    static class IdentifierNullThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg ;
    	IdentifierNullThread(BluetoothCommManager2 bcm2,String msg){ 
    		this.manager = bcm2;
    		this.msg = msg; 
    	}
    	@Override
    	public void run() 
    	{
            if(null!=manager.calibrateCallback){
                manager.calibrateCallback.calibrateFailed(-3, msg);
            }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:    校准停止的消息<br>    
     *    
     */
    static class StopCalibrateThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	StopCalibrateThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg = msg;
    	}
    	public void run(){
    		if(null!=manager.calibrateCallback){
    			// calibrationParams is read when the thread runs, so it reflects whatever the
    			// manager holds at that moment.
    			manager.calibrateCallback.calibrateCancel(manager.calibrationParams,msg);
    		 }
    	}
    }

    /**
     *    
     * Title:         内部线程类    
     * Description:    开始校准的消息    
     *    
     */
    static class TryParamThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	TryParamThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg = msg;
    	}
    	public void run(){
    		if(null!=manager.calibrateCallback){
    			// Progress is calibrateSum/calibrateTotal, read when the thread runs. A later
    			// attempt can already have overwritten these fields by then.
    			manager.calibrateCallback.calibrateProgressChanged(manager.calibrateSum/manager.calibrateTotal,msg); 
    		 }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:     某一组参数失败<br>    
     *    
     */
    static class ParamFailedThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	ParamFailedThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg = msg;
    	}
    	public void run(){
    		if(null!=manager.calibrateCallback){
    			manager.calibrateCallback.calibrateProgressChanged(manager.calibrateSum/manager.calibrateTotal,msg);
    		 }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:    已经在校准中<br>    
     *    
     */
    static class AlreadyCalibratingThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	AlreadyCalibratingThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg  = msg; 
    	}
    	@Override
    	public void run() 
    	{  
    	    if(null!=manager.calibrateCallback){
    	    	manager.calibrateCallback.calibrateFailed(-3, msg);
    	    }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:     所有的参数都无效<br>    
     *    
     */
    static class AllParamFailedThread extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg = null;
    	AllParamFailedThread(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg  = msg; 
    	}
    	@Override
    	public void run()
    	{  
    	    if(null!=manager.calibrateCallback){
    	    	manager.calibrateCallback.calibrateProgressChanged(manager.calibrateSum/manager.calibrateTotal,msg);
    	    }
    	}
    }
    
    /**
     *    
     * Title:         内部线程类    
     * Description:      校准完成的消息<br>    
     *    
     */
    static class CompleteNotifier extends Thread{
    	final BluetoothCommManager2 manager;
    	String msg  = null;
    	CompleteNotifier(BluetoothCommManager2 bcm2,String msg){
    		this.manager = bcm2;
    		this.msg  = msg;
    	}
    	@Override
    	public void run()
    	{    
    		if(null!=manager.calibrateCallback){
    			manager.calibrateCallback.calibrateSuccess(manager.calibrationParams,msg);
    		}		
    	}
    }

    private int frameNumber;//调试通迅参数的回调
    private String calibrateMessage;//调试通迅参数的消息
    private boolean calibrated;//调试通迅参数tag

    ModeConfig calibrationParams;


    /**
     * 解包并发送通知<br>
     * 			投递handler message 用于通知外部有数据从外设发送到手机<br>
     * <br>
     * @param rawData 外设发的原始数据<br>
     * @param length 数据长度<br>
     * @throws CommException 帧头、帧类型、长度、LRC或帧尾校验失败<br>
     */
    public void unpackFrame(byte[] rawData,int length) {
        // All parsing is done under queueLock. The byte buffer and the state machine are shared
        // instance state, so concurrent calls would interleave frames.
        synchronized(queueLock)
        {
            // Appends the first length bytes of rawData to sendQueue. length must not exceed
            // rawData.length.
            for(int i = 0; i < length;i++)
                sendQueue.add(rawData[i]);

            LogUtil2.warn("BluetoothCommManager_noAck","UnPackBluetoothFrame, rawDataList.size="+sendQueue.size()+",curUnpackState="+state);

            // Loops until every queued byte is consumed. A partial frame stays parked in the
            // current state until more bytes arrive.
            while(sendQueue.size() != 0)
            {
                switch (state) {
                    case STX:
                        LogUtil2.warn("BluetoothCommManager_noAck","STX");
                        // The frame must start with 0x02. If it does not, the byte is dropped
                        // from sendQueue, so the next call starts on the following byte.
                        if ((Byte) sendQueue.get(0) != 2)
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","STX is wrong!");
                            sendQueue.remove(0);
                            CommException ce = new CommException("STX is wrong!");
                            ce.setErrorCode(-1);
                            throw ce;
                        } else {
                            frameBuffer.setCommand((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                            state = FrameState.FRAMETYPE;
                        }
                        break;
                    case FRAMETYPE:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMETYPE");
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMETYPE="+sendQueue.get(0));
                        // Only these seven frame-type bytes are accepted. Any other value throws
                        // with error code -3.
                        if (!((Byte) sendQueue.get(0) == 80 ||
                                (Byte) sendQueue.get(0) == 83 ||
                                (Byte) sendQueue.get(0) == 65 ||
                                (Byte) sendQueue.get(0) == 78 ||
                                (Byte) sendQueue.get(0) == 77 ||
                                (Byte) sendQueue.get(0) == 68 ||
                                (Byte) sendQueue.get(0) == 67))
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","FrameType is wrong!");
                            CommException ce = new CommException("FrameType is wrong!");
                            ce.setErrorCode(-3);
                            throw ce;
                        }

                        else
                        {
                            //帧类型
                            sequence ^= (Byte) sendQueue.get(0);
                            frameBuffer.setSubCommand((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                            state = FrameState.FRAMENUMBER_HI;
                        }
                        break;
                    case FRAMENUMBER_HI:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMENUMBER_HI,FRAMENUMBER_HI="+((int) (Byte) sendQueue.get(0) & 0x0FF));
                        sequence ^= (Byte) sendQueue.get(0);;
                        frameNumber=0;
                        // Keeps only the high byte: a received 0x12 gives 0x1200. A negative byte
                        // such as 0x80 sign-extends, and the 0xFF00 mask drops those upper bits.
                        frameNumber=((Byte) sendQueue.get(0)<<8)&0xFF00;
                        sendQueue.remove(0);
                        state = FrameState.FRAMENUMBER_LO;

                        break;
                    case FRAMENUMBER_LO:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMENUMBER_LO,FRAMENUMBER_LO="+((int) (Byte) sendQueue.get(0) & 0x0FF));
                        // Masking with 0xFF stops a negative low byte from sign-extending over the
                        // high byte. For example, 0x12 then 0x80 gives frame number 0x1280 (4736).
                        frameNumber |=((Byte) sendQueue.get(0))&0xFF;
                        LogUtil2.warn("BluetoothCommManager_noAck","RcvFrameNumber="+(frameNumber));
                        sequence ^= (Byte) sendQueue.get(0);;
                        sendQueue.remove(0);
                        frameBuffer.setSequence(frameNumber);
                        state = FrameState.FRAMELENGTH_HI;
                        break;
                    case FRAMELENGTH_HI:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMELENGTH_HI");
                        sequence ^= (Byte) sendQueue.get(0);
                        //帧长度
                        frameLength=0;
                        // frameLength is a short, so a high byte of 0x80 or above makes the value
                        // negative. The range check in FRAMELENGTH_LO then rejects it.
                        frameLength=(short) (((Byte) sendQueue.get(0)<<8));
                        sendQueue.remove(0);
                        state = FrameState.FRAMELENGTH_LO;
                        break;
                    case FRAMELENGTH_LO:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMELENGTH_LO");
                        // The length is assembled from the high byte and then this masked low
                        // byte. For example, 0x01 then 0x2C gives 300 payload bytes.
                        frameLength |=((Byte) sendQueue.get(0))&0xFF;
                        LogUtil2.warn("BluetoothCommManager_noAck","frameLength="+frameLength);
                        // A short can never be above 65534, so only the negative branch can
                        // trigger here. That rules out any length of 0x8000 or more.
                        if(frameLength<0||frameLength>65534)
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","FrameLength is wrong!");
                            CommException ce = new CommException("FrameLength is wrong!");
                            ce.setErrorCode(-2);
                            throw ce;
                        }else
                        {
                            sequence ^= (Byte) sendQueue.get(0);
                            sendQueue.remove(0);
                            frameBuffer.setParam( frameLength);  //长度信息
                            state = FrameState.FRAMEDATA;
                        }
                        break;
                    case FRAMEDATA:
                        //提取数据
                        if(receiveQueue.size()<frameBuffer.getParam())
                        {
                            sequence ^= (Byte) sendQueue.get(0);
                            receiveQueue.add((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                        }
                        // This is checked separately from the block above so that a zero-length
                        // frame moves straight to FRAMELRC without consuming a byte.
                        if(receiveQueue.size()==frameBuffer.getParam())
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","FRAMEDATA--read all data="+receiveQueue.size());
                            frameBuffer.setPayload(receiveQueue);
                            state = FrameState.FRAMELRC;
                            break;
                        }

                        break;
                    case FRAMELRC:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMELRC");
                        // sequence holds the XOR of frame type, both frame-number bytes, both
                        // length bytes and every payload byte. STX is not included.
                        byte calcLRC = sequence;
                        byte compareLRC = (Byte) sendQueue.get(0);
                        sendQueue.remove(0);
                        LogUtil2.warn("BluetoothCommManager_noAck"," calcLRC:"+(calcLRC&0xff)+" compareLRC:"+(compareLRC&0xff));
                        if (calcLRC != compareLRC)
                        {
                            CommException e = new CommException("FrameLRC is wrong! calcLRC:"+(calcLRC&0xff)+" compareLRC:"+(compareLRC&0xff));
                            // A bad LRC sets pairingRequested under openLock before throwing. When
                            // any check throws, state, sequence, receiveQueue and sendQueue are
                            // all left as they were, so the next call resumes from the same state.
                            openLock.lock();
                            pairingRequested=true;
                            openLock.unlock();
                            e.setErrorCode(-4);
                            throw e;
                        }
                        frameBuffer.setSum( compareLRC);
                        // The running XOR is reset only after a good LRC, so that it starts from
                        // zero for the next frame.
                        sequence = 0x00;
                        state = FrameState.FRAMEETX;
                        break;
                    case FRAMEETX:
                        LogUtil2.warn("BluetoothCommManager_noAck","FRAMEETX");
                        // The frame must end with 0x03. Error code -5 is thrown before the
                        // response is built.
                        if ((Byte) sendQueue.get(0) != 3)
                        {
                            LogUtil2.warn("BluetoothCommManager_noAck","ETX is wrong!");
                            CommException ce = new CommException("ETX is wrong!");
                            ce.setErrorCode(-5);
                            throw ce;
                        }
                        else
                        {
                            frameBuffer.setTail((Byte) sendQueue.get(0));
                            sendQueue.remove(0);
                            LogUtil2.warn("BluetoothCommManager_noAck","rawDataList size="+sendQueue.size());
                        }
                        //RESPONSE实例化
                        ArrayList list = new ArrayList();
                        int listlen = receiveQueue.size();
                        for(int i = 0; i < listlen;i++)
                            list.add((Byte) receiveQueue.get(i));
                        ResponseFrame re = new ResponseFrame(frameBuffer.getSubCommand(),
                                list);
                        re.setStatus(frameBuffer.getSequence());
                        //reset receiveQueue
                        receiveQueue.clear();
                        state = FrameState.STX;
                        frameBuffer=new CommandPacket();
                        // Frame-number bookkeeping and the handler post are done under openLock.
                        // If connectHandler is null, the decoded frame is dropped.
                        openLock.lock();


                        if(connectHandler!=null)
                        {
                            // Moves the frame number from 2 to 4 and sets connectFlag the first
                            // time a complete frame arrives at that point.
                            if(getCurrentFrameNumber()==2){

                                this.setCurrentFrameNumber(4);
                                this.connectFlag=true;
                            }

                            LogUtil2.warn("BluetoothCommManager_noAck","UnPackBluetoothFrame-send data handle event");

                            Message m= connectHandler.obtainMessage();
                            m.arg1= 0;
                            m.obj = re;
                            m.sendToTarget();
                        }
                        openLock.unlock();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**停止调试通迅模式<br>
     */
    @Override
    public void stopCalibrate(){
    	LogUtil2.warn("BluetoothCommManager_noAck","stopCalibrate()");
    	// Raises the stop flag. calibrateCommParameter checks it at the start of each parameter
    	// set.
    	calibrated = true;
    }


    /**调试通迅模式<br>
     * 依次用各组通迅参数尝试打开设备，找出可用的参数<br>
     * <br>
     * @param identifier 设备的蓝牙地址<br>
     * @param cpcb 外部调试通迅模式回调接口，显示进度可用<br>
     * <br>
     * @return：<br>
     * boolean 找到可用参数为true，否则为false<br>
     * <br>
     * @notify: 会阻塞，不要在前台线程中调用<br>
     */
    @Override
    public boolean calibrateCommParameter(String identifier,CalibrateParamCallback cpcb){
    	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter begin!!");
    	// The callback is stored on the instance because the notifier threads read it from the
    	// manager when they run, not when they are created.
    	calibrateCallback = cpcb;
    	
        // A null identifier returns false without touching the calibrating flag, except to clear
        // it.
        if(null==identifier){
            if(null!=cpcb){
            	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--identifiers==null");
            	calibrateMessage = "identifiers==null";
            	new IdentifierNullThread(this,calibrateMessage).start();
            }
            calibrating = false;
            return false;
        }

        // This guard is a plain field check without a lock, so two threads can both pass it at the
        // same moment.
        if(calibrating){
            if( null!=cpcb){
            	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--is Calibrating now, can't calibrate again!");
            	calibrateMessage = "is Calibrating now, can't calibrate again!";
            	new AlreadyCalibratingThread(this,calibrateMessage).start();
            }
            return false;
        }
        // Every return path below clears calibrating again. Any new exit path must also do this.
        calibrating = true;//set false at return point
        calibrated = false;
        //开始校准
        double sum = 0d;
        double total = 0d;
        // Thirteen parameter sets, indexes 0 to 12, are tried in order. Index 0 is reported as
        // DEFAULT.
        for(int i = 0;i<=12;i++){
        	total = total + i;
        }

        for(int i = 0;i<=12;i++)
        {
        	// stopCalibrate only sets calibrated. It is checked once per parameter set, so a stop
        	// takes effect before the next attempt, not during the current one.
        	if(calibrated){
        		LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--exit beacuse stopCalibrate()");
        		if( null!=cpcb){
        		  calibrateMessage = "stopCalibrate successful";
        		  new StopCalibrateThread(this,calibrateMessage).start();
                }
        		calibrating = false;
        		return false;
        	}
        	// 第i组参数
        	calibrationParams = new ModeConfig((short)(0+i));

        	LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--try use PARAMETER_NUMBER_"+calibrationParams.resolveIndex());
        		
            sum = sum+i;
	        if( null!=cpcb){
	        	    if(i==0){
	        	    	calibrateMessage = "try use PARAMETER_NUMBER_DEFAULT to open";
	            	}else{
	            	  calibrateMessage = "try use PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" to open";
	            	}
	        	    calibrateSum = sum;
                    calibrateTotal = total;
	        	    new TryParamThread(this,calibrateMessage).start();
	           }
            // Closes any earlier connection before the bond is removed and this parameter set is
            // tried.
            closeResource();
            
            //先取消配对，再用本组参数连接
            BluetoothDevice device = defaultAdapter.getRemoteDevice(identifier);
			// Removes an existing bond before each attempt. Failure or an exception is only
			// logged, and the attempt still goes ahead.
			if(device.getBondState()==BluetoothDevice.BOND_BONDED)
			{
				try
				{
					boolean b = BluetoothReflect.removeBond(device.getClass(), device);
					if(!b)
					{
						LogUtil2.warn("BluetoothCommManager_noAck","cancel pair failed");
					}else
					{
						LogUtil2.warn("BluetoothCommManager_noAck","cancel pair Success");
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					LogUtil2.warn("BluetoothCommManager_noAck","cancel pair Exception");
				}
			}else
			{
				LogUtil2.warn("BluetoothCommManager_noAck","not paired");
			}
			try
			{
				// Each attempt blocks for at least 3 seconds, so a full pass over 13 sets takes 39
				// seconds or more. This method must not run on the main thread.
				Thread.sleep(3000);//刚取消配对，等待后再连接
			}catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
	           if(openDevice2( identifier, calibrationParams)==0){
	        	   
	                //该组参数可用
	        	    LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is ok");
	        	    // The device is closed even on success. Calibration only finds usable
	        	    // parameters and leaves the device disconnected.
	        	    closeResource();
	        	    if( null!=cpcb){
	        	    	if(i==0){
	        	    		// The default-set success result is rebuilt from the static defaults.
	        	    		// Note the argument order: first, third, second.
	        	    		calibrationParams = new ModeConfig(defaultParamFirst,defaultParamThird,defaultParamSecond);
	                    	calibrateMessage = "PARAMETER_NUMBER_DEFAULT is ok";
	                	}else{
	                	  calibrateMessage = "PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is ok";
	                	}
	        	    	new CompleteNotifier(this,calibrateMessage).start();
	        	    	
	                }else{
		        	    LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--cpcb=null,return directly");
	        	    }
	        	    calibrating = false;
	        	    return true;
	        	    
	           }else{
	        	    LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is failed");
	        	    if( null!=cpcb)
	                {
		        	    if(i==0){
		        	    	calibrateMessage = "PARAMETER_NUMBER_DEFAULT is failed";
		            	}else{
		            	  calibrateMessage = "PARAMETER_NUMBER_"+calibrationParams.resolveIndex()+" is failed";
		            	}
		            	new ParamFailedThread(this,calibrateMessage).start();
	                }
	           }
           
        }//end for 调试参数
        
        LogUtil2.warn("BluetoothCommManager_noAck","calibrateCommParameter--sorry...all para is failed,");
        if( null!=cpcb)
        {
	       calibrateMessage = "all PARAMETER_NUMBER failed";
	       new AllParamFailedThread(this,calibrateMessage).start();
	    }
        calibrating = false;
        return false;	
    }





    @Override
    public boolean isConnected() {
        // Reports only the opened flag. No live socket check is made.
        return opened;
    }


    @Override
    public void breakOpenProcess()
    {
        LogUtil2.warn("BluetoothCommManager_noAck","breakOpenProcess");
        // Only raises userBreak. The open routines are expected to poll this flag.
        userBreak= true;
    }




    @Override
    public int openDevice(String identifier, CommParameter parameter) {
        LogUtil2.warn("BluetoothCommManager_noAck","openDevice(identifier, param) begin!");

        // Delegates to openDevice2 with the Bluetooth-specific part of the parameter.
        return openDevice2(identifier, parameter.getBluetoothCommParam());
    }

	@Override
	public int openDevice(String identifier, CommParameter parameter, CommunicationCallBack baseCallBack,
			CommunicationMode communicationMode) {
	        LogUtil2.warn("BluetoothCommManager_noAck","openDevice(identifier,param, cb, mode) begin!");
	        return tryOpenDevice3( identifier, parameter.getBluetoothCommParam(), baseCallBack, communicationMode);
	}

    @Override
    public int openDevice(String identifier, CommunicationCallBack baseCallBack,
            CommunicationMode communicationMode, int connectTimeout,
            int retryTimesOfNotBondedOrEncrypt){
        // This overload does nothing and always returns 0.
        return 0;
    }

    /**
     * Opens an RFCOMM socket to the device, trying up to three creation methods in turn. The method
     * number, delay and pairing flag are kept in manager.txFrameNumberHi, txFrameNumberLo and
     * pairPolicy. Every exit that gives up opens manager.connectCondition so a waiting caller is
     * released with setupSuccess false. The exception is the connectFailed exits, which only bump
     * sendCount.
     */
    static class SetupConnectionThread extends Thread {
    	private static final String TAG = "BluetoothCommManager_noAck";

    	final BluetoothCommManager2 manager;
    	private BluetoothSocket socket;
    	private final BluetoothDevice device;

    	/**
    	 * Each flag becomes 1 once its method has been tried, so the fallback chain in run() skips
    	 * methods already attempted.
    	 */
    	private int method1Selected;
    	private int method2Selected;
    	private int method3Selected;

    	@SuppressLint("NewApi")
    	public SetupConnectionThread(BluetoothCommManager2 manager, BluetoothDevice device) {
    		this.manager = manager;
    		BluetoothSocket tmp = null;
    		this.device = device;
    		method1Selected = 0;
    		method2Selected = 0;
    		method3Selected = 0;
    		// Parameters saved by an earlier successful connect take precedence over the base table;
    		// test mode below overrides both.
    		ModeConfig baseConfigFromFileSystem = manager.loadCommParams(BluetoothCommManager.context);
    		if (baseConfigFromFileSystem == null) {
    			Log.warn(TAG, "load par from FileSystem failed, load it from base table");
    			// 从基础表中读取连接方式、休眠时间和是否配对
    			manager.txFrameNumberHi = manager.baseConfig.getRfCommMethod();
    			manager.txFrameNumberLo = manager.baseConfig.getSleepTime();
    			manager.pairPolicy = manager.baseConfig.getNeedPair();
    			Log.warn(TAG, "phone model="
    					+ android.os.Build.MODEL
    					+ ",RfCommMethod=" + (int) manager.txFrameNumberHi
    					+ ",sleepTime=" + (int) manager.txFrameNumberLo
    					+ ",needPair=" + (int) manager.pairPolicy);
    		} else {
    			Log.warn(TAG, "load par from FileSystem successful");
    			// 从文件系统保存的参数中读取连接方式、休眠时间和是否配对
    			manager.txFrameNumberHi = baseConfigFromFileSystem.getRfCommMethod();
    			manager.txFrameNumberLo = baseConfigFromFileSystem.getSleepTime();
    			manager.pairPolicy = baseConfigFromFileSystem.getNeedPair();
    			Log.warn(TAG, "phone model="
    					+ android.os.Build.MODEL
    					+ ",RfCommMethod=" + (int) manager.txFrameNumberHi
    					+ ",sleepTime=" + (int) manager.txFrameNumberLo
    					+ ",needPair=" + (int) manager.pairPolicy);
    		}
    		if (BluetoothCommManager.testMode) {
    			Log.warn(TAG, "isTestMode-user parameter:needPair="
    					+ (int) BluetoothCommManager.defaultParamSecond + ",rfCommMethod="
    					+ (int) BluetoothCommManager.defaultParamFirst + ",sleepTime="
    					+ (int) BluetoothCommManager.defaultParamThird);
    			manager.pairPolicy = BluetoothCommManager.defaultParamSecond;
    			manager.txFrameNumberHi = BluetoothCommManager.defaultParamFirst;
    			manager.txFrameNumberLo = BluetoothCommManager.defaultParamThird;
    		} else {
    			Log.warn(TAG, "is not in TestMode");
    		}
    		// Test mode is one-shot: it is cleared here, and the chosen values are written back into
    		// the default parameters so they reflect what this attempt will use.
    		BluetoothCommManager.testMode = false;
    		BluetoothCommManager.defaultParamSecond = manager.pairPolicy;
    		BluetoothCommManager.defaultParamThird = manager.txFrameNumberLo;
    		BluetoothCommManager.defaultParamFirst = manager.txFrameNumberHi;

    		// SDK 版本低于 10 时只使用连接方式 3
    		Log.warn(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
    		// Below SDK 10 only method 3 is used, regardless of stored or test parameters.
    		if (Build.VERSION.SDK_INT < 10) {
    			Log.warn(TAG, "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
    			manager.txFrameNumberHi = 3;
    		}
    		// create a bluetooth Socket with the connection path
    		try {
    			if (manager.txFrameNumberHi == 1) {
    				Log.warn(TAG, "RfCommMethod=1" + ",phone model=" + android.os.Build.MODEL);
    				method1Selected = 1;
    				tmp = reflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SERIAL_PORT_UUID);
    			} else if (manager.txFrameNumberHi == 2) {
    				Log.warn(TAG, "RfCommMethod=2" + ",phone model=" + android.os.Build.MODEL);
    				method2Selected = 1;
    				tmp = reflect.createInsecureRfcommSocket(device.getClass(), device, 6);
    			} else if (manager.txFrameNumberHi == 3) {
    				Log.warn(TAG, "RfCommMethod=3" + ",phone model=" + android.os.Build.MODEL);
    				method3Selected = 1;
    				tmp = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SERIAL_PORT_UUID);
    			} else {
    				Log.warn(TAG, "RfCommMethod is default" + ",phone model=" + android.os.Build.MODEL);
    				method3Selected = 1;
    				manager.txFrameNumberHi = 3;
    				tmp = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SERIAL_PORT_UUID);
    			}
    		} catch (IOException e) {
    			Log.errorWithThrowable(TAG, "create() failed", e);
    		} catch (IllegalArgumentException e2) {
    			Log.errorWithThrowable(TAG, "IllegalArgumentException-", e2);
    			e2.printStackTrace();
    		} catch (NoSuchMethodException e2) {
    			Log.errorWithThrowable(TAG, "NoSuchMethodException-", e2);
    			e2.printStackTrace();
    		} catch (IllegalAccessException e2) {
    			Log.errorWithThrowable(TAG, "IllegalAccessException-", e2);
    			e2.printStackTrace();
    		} catch (InvocationTargetException e2) {
    			Log.errorWithThrowable(TAG, "InvocationTargetException-", e2);
    			e2.printStackTrace();
    		}
    		// socket may be null here; run() checks for that before the first connect.
    		socket = tmp;
    	}

    	@Override
    	@SuppressLint("NewApi")
    	public void run() {
    		Log.warn(TAG, "BEGIN ConnectThread ");
    		boolean open_status = false;
    		if (manager.userBreak) {
    			Log.error(TAG, "user BreakOpenProcess--1");
    			if (manager.setupConnectionThread != null) {
    				manager.setupConnectionThread = null;
    			}
    			manager.setupSuccess = false;
    			manager.connectCondition.open();
    			return;
    		}
    		if (socket != null) {
    			// If connection try time is 1S
    			if (manager.txFrameNumberLo == 1000) {
    				try {
    					Log.warn(TAG, "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
    					if (BluetoothCommManager.connectAborted)
    						Log.warn(TAG, "user set no delay,so no delay--1");
    					else {
    						if (manager.pairPolicy == 1) {
    							// last time has been completed paired, sleep 1s,
    							// otherwise sleep 3s
    							if (manager.bondedLastTime) {
    								Log.warn(TAG, "par file indicate need pair,"
    										+ "bonded Last Time,so sleep 1s");
    								Thread.sleep(1000);
    							} else {
    								Log.warn(TAG, "par file indicate need pair,"
    										+ "not bonded Last Time,so sleep 3s");
    								Thread.sleep(3000);
    							}
    						} else {
    							Log.warn(TAG, "par file indicate need not pair,so sleep 1s");
    							Thread.sleep(1000);
    						}
    					}
    					Log.warn(TAG, "BEGIN mmSocket.connect()");
    					socket.connect();
    					// Only one flag is 1 on this path, so the default method records the method
    					// that actually connected.
    					if (method1Selected == 1)
    						BluetoothCommManager.defaultParamFirst = 1;
    					else if (method2Selected == 1)
    						BluetoothCommManager.defaultParamFirst = 2;
    					else if (method3Selected == 1)
    						BluetoothCommManager.defaultParamFirst = 3;
    					manager.txFrameNumberLo = 1000;
    					// pairPolicy is overwritten only when pairResult is 0, so a successful
    					// unpaired connect saves "no pairing needed".
    					if (manager.pairResult == 0)
    						manager.pairPolicy = manager.pairResult;
    					// A failed save is logged but does not fail the connection.
    					ModeConfig params = new ModeConfig(manager.txFrameNumberHi, manager.txFrameNumberLo, manager.pairPolicy);
    					if (!manager.saveParams(BluetoothCommManager.context, params)) {
    						Log.error(TAG, "saveBluetoothCommParameterToFileSystem() failed");
    					}
    					open_status = true;
    				} catch (IOException e) {
    					Log.error(TAG, "connect failed--1--IOException--message="
    							+ e.getMessage());
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread.cancel();
    					}
    					// "Host is down" is treated as final: no further methods are tried. Other
    					// IOExceptions fall through to the retry and fallback steps.
    					if (e.getMessage().contains("Host is down")) {
    						manager.setupConnectionThread = null;
    						manager.setupSuccess = false;
    						manager.connectCondition.open();
    						return;
    					}
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    					Log.error(TAG, "connect failed--1--InterruptedException");
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread.cancel();
    					}
    				} catch (NullPointerException e) {
    					e.printStackTrace();
    					Log.error(TAG, "connect failed--1--NullPointerException");
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread.cancel();
    					}
    				}
    				// If connection try failed
    				if (manager.connectFailed) {
    					Log.error(TAG, "openFailedReturned,setup thread now return--1");
    					BluetoothCommManager.sendCount++;
    					return;

    				}
    				// Retry of the same method with a fresh socket and a 3 s delay; a socket whose
    				// connect failed is not reused.
    				if (!open_status) {
    					// retry with a 3s delay
    					if (BluetoothCommManager.connectAborted)
    						Log.warn(TAG, "user set no delay,so no try delay 3s--1");
    					else {
    						try {
    							Thread.sleep(1000);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    						// Another operation (break, calibration, active open or pairing) takes
    						// precedence over further attempts.
    						if (manager.userBreak || manager.calibrating || manager.active || manager.pairing) {
    							Log.error(TAG, "user BreakOpenProcess--2");
    							Log.error(TAG, "isBreakOpenProcess=" + manager.userBreak
    									+ ",isCalibrating=" + manager.calibrating
    									+ ",isOpenWithPara=" + manager.active + ",pairing="
    									+ manager.pairing);
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread = null;
    							}
    							manager.setupSuccess = false;
    							manager.connectCondition.open();
    							return;
    						}
    						// first try failed, recreate the socket and try again
    						try {
    							if (manager.txFrameNumberHi == 1) {
    								Log.warn(TAG, "sleep 1s failed,"
    										+ "try sleep 3s--" + "RfCommMethod=1");
    								method1Selected = 1;
    								socket = reflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SERIAL_PORT_UUID);
    							} else if (manager.txFrameNumberHi == 2) {
    								Log.warn(TAG, "sleep 1s failed,"
    										+ "try sleep 3s--" + "RfCommMethod=2");
    								method2Selected = 1;
    								socket = reflect.createInsecureRfcommSocket(device.getClass(), device, 6);
    							} else if (manager.txFrameNumberHi == 3) {
    								Log.warn(TAG, "sleep 1s failed,"
    										+ "try sleep 3s--" + "RfCommMethod=3");
    								method3Selected = 1;
    								socket = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SERIAL_PORT_UUID);
    							} else {
    								Log.warn(TAG, "sleep 1s failed,"
    										+ "try sleep 3s--"
    										+ "RfCommMethod is default");
    								// The default branch here uses method 1, unlike the constructor,
    								// which defaults to method 3.
    								method1Selected = 1;
    								socket = reflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SERIAL_PORT_UUID);
    							}

    							if (socket == null) {
    								Log.error(TAG, "mmSocket == null--1--");
    							} else {
    								Thread.sleep(3000);
    								Log.warn(TAG, "BEGIN mmSocket.connect()--0--"
    										+ "sleep 1s failed,"
    										+ "try sleep 3s-- ");
    								socket.connect();
    								if (method1Selected == 1)
    									BluetoothCommManager.defaultParamFirst = 1;
    								else if (method2Selected == 1)
    									BluetoothCommManager.defaultParamFirst = 2;
    								else if (method3Selected == 1)
    									BluetoothCommManager.defaultParamFirst = 3;
    								// On success after the longer delay, 3000 is saved so the next
    								// connect starts with the 3 s path.
    								manager.txFrameNumberLo = 3000;
    								if (manager.pairResult == 0)
    									manager.pairPolicy = manager.pairResult;
    								ModeConfig params = new ModeConfig(manager.txFrameNumberHi, manager.txFrameNumberLo, manager.pairPolicy);
    								if (!manager.saveParams(BluetoothCommManager.context, params)) {
    									Log.error(TAG, "saveBluetoothCommParameterToFileSystem() failed");
    								}
    								open_status = true;
    							}
    						} catch (IOException e) {
    							Log.error(TAG, "connect failed--1--IOException--message="
    									+ e.getMessage());
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    							if (e.getMessage().contains("Host is down")) {
    								manager.setupConnectionThread = null;
    								manager.setupSuccess = false;
    								manager.connectCondition.open();
    								return;
    							}
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--1--InterruptedException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						} catch (IllegalArgumentException e2) {
    							e2.printStackTrace();
    						} catch (NoSuchMethodException e2) {
    							e2.printStackTrace();
    						} catch (IllegalAccessException e2) {
    							e2.printStackTrace();
    						} catch (InvocationTargetException e2) {
    							e2.printStackTrace();
    						} catch (NullPointerException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--2--NullPointerException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						}
    					}

    				}
    			} else {

    				// The first connection is 3S
    				try {
    					if (BluetoothCommManager.connectAborted)
    						Log.warn(TAG, "user set no delay,so no delay--2");
    					else
    						Thread.sleep(3000);
    					Log.warn(TAG, "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
    					socket.connect();
    					if (method1Selected == 1)
    						BluetoothCommManager.defaultParamFirst = 1;
    					else if (method2Selected == 1)
    						BluetoothCommManager.defaultParamFirst = 2;
    					else if (method3Selected == 1)
    						BluetoothCommManager.defaultParamFirst = 3;
    					manager.txFrameNumberLo = 3000;
    					if (manager.pairResult == 0)
    						manager.pairPolicy = manager.pairResult;
    					ModeConfig params = new ModeConfig(manager.txFrameNumberHi, manager.txFrameNumberLo, manager.pairPolicy);
    					if (!manager.saveParams(BluetoothCommManager.context, params)) {
    						Log.error(TAG, "saveBluetoothCommParameterToFileSystem() failed");
    					}
    					open_status = true;
    				} catch (IOException e) {
    					Log.error(TAG, "connect failed--1--IOException--message="
    							+ e.getMessage());
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread.cancel();
    					}
    					if (e.getMessage().contains("Host is down")) {
    						manager.setupConnectionThread = null;
    						manager.setupSuccess = false;
    						manager.connectCondition.open();
    						return;
    					}
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    					Log.error(TAG, "connect failed--1--InterruptedException");
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread.cancel();
    					}
    				} catch (NullPointerException e) {
    					e.printStackTrace();
    					Log.error(TAG, "connect failed--3--NullPointerException");
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread.cancel();
    					}
    				}
    			}
    		} else {
    			Log.warn(TAG, "mmSocket=null--0--");
    		}

    		// If connection try failed
    		if (manager.connectFailed) {
    			Log.error(TAG, "openFailedReturned,setup thread now return--2");
    			BluetoothCommManager.sendCount++;
    			return;
    		} else {
    			Log.warn(TAG, "phone model=" + android.os.Build.MODEL);
    			// Fallbacks run only when no pairing is in progress and on SDK 10 or later, matching
    			// the constructor's restriction to method 3 below 10.
    			if (!open_status && !manager.pairingInProgress
    					&& (android.os.Build.VERSION.SDK_INT >= 10)) {
    				try {
    					Thread.sleep(1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				if (manager.userBreak || manager.calibrating || manager.active
    						|| manager.pairing || (android.os.Build.MODEL.equals("MX4") && BluetoothCommManager.connectAborted)) {
    					Log.error(TAG, "user BreakOpenProcess--4");
    					Log.error(TAG,
    							"isBreakOpenProcess=" + manager.userBreak
    									+ ",isCalibrating=" + manager.calibrating
    									+ ",isOpenWithPara=" + manager.active
    									+ ",pairing=" + manager.pairing);
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread = null;
    					}
    					manager.setupSuccess = false;
    					manager.connectCondition.open();
    					return;
    				}
    				// try RfCommMethod 1 if it has not been tried yet
    				if (method1Selected == 0) {
    					Log.warn(TAG,
    							"try connect--RfCommMethod=1--sleep 3s ");

    					try {
    						socket = reflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SERIAL_PORT_UUID);
    						method1Selected = 1;
    						try {
    							if (socket == null) {
    								Log.error(TAG, "mmSocket == null--2--");
    							} else {
    								// sleep 3s
    								if (BluetoothCommManager.connectAborted)
    									Log.warn(TAG, "user set no delay,so no delay--3");
    								else
    									Thread.sleep(3000);
    								Log.warn(TAG, "BEGIN mmSocket.connect()---1 ");
    								socket.connect();
    								if (method1Selected == 1)
    									BluetoothCommManager.defaultParamFirst = 1;
    								manager.txFrameNumberHi = 1;
    								// The delay saved after a fallback success comes from the base
    								// table, not from the delay used in this attempt: 3000 only if the
    								// base table says 3000, otherwise 1000.
    								if (manager.baseConfig.getSleepTime() == 3000) {
    									Log.warn(TAG, "para file indicate sleep 3s,"
    											+ "so save sleep 3s to btCommpara.xml---1 ");
    									manager.txFrameNumberLo = 3000;
    								} else
    									manager.txFrameNumberLo = 1000;
    								if (manager.pairResult == 0)
    									manager.pairPolicy = manager.pairResult;
    								ModeConfig params = new ModeConfig(manager.txFrameNumberHi, manager.txFrameNumberLo, manager.pairPolicy);
    								if (!manager.saveParams(BluetoothCommManager.context, params)) {
    									Log.error(TAG, "saveBluetoothCommParameterToFileSystem() failed");
    								}
    								open_status = true;
    							}
    						} catch (IOException e) {
    							Log.error(TAG, "connect failed--2--IOException--message="
    									+ e.getMessage());
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    							if (e.getMessage().contains("Host is down")) {
    								manager.setupConnectionThread = null;
    								manager.setupSuccess = false;
    								manager.connectCondition.open();
    								return;
    							}
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--2--InterruptedException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						} catch (NullPointerException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--4--NullPointerException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						}
    					} catch (IllegalArgumentException e2) {
    						Log.errorWithThrowable(TAG, "IllegalArgumentException-", e2);
    						e2.printStackTrace();
    					} catch (NoSuchMethodException e2) {
    						Log.errorWithThrowable(TAG, "NoSuchMethodException-", e2);
    						e2.printStackTrace();
    					} catch (IllegalAccessException e2) {
    						Log.errorWithThrowable(TAG, "IllegalAccessException-", e2);
    						e2.printStackTrace();
    					} catch (InvocationTargetException e2) {
    						Log.errorWithThrowable(TAG, "InvocationTargetException-", e2);
    						e2.printStackTrace();
    					}
    				}

    			}

    			// If connection try failed
    			if (manager.connectFailed) {
    				Log.error(TAG, "openFailedReturned,setup thread now return--3");
    				BluetoothCommManager.sendCount++;
    				return;
    			}

    			if (!open_status && !manager.pairingInProgress) {
    				try {
    					Thread.sleep(1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				if (manager.userBreak || manager.calibrating || manager.active
    						|| manager.pairing || (android.os.Build.MODEL.equals("MX4") && BluetoothCommManager.connectAborted)) {
    					Log.error(TAG, "isBreakOpenProcess=" + manager.userBreak
    							+ ",isCalibrating=" + manager.calibrating
    							+ ",isOpenWithPara=" + manager.active + ",pairing="
    							+ manager.pairing);
    					Log.error(TAG, "user BreakOpenProcess--5");
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread = null;
    					}
    					manager.setupSuccess = false;
    					manager.connectCondition.open();
    					return;
    				}
    				if (method3Selected == 0) {
    					Log.warn(TAG,
    							"try connect--RfCommMethod=3--sleep 3s ");

    					try {
    						Log.warn(TAG, "RfCommMethod=3 ");
    						socket = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SERIAL_PORT_UUID);
    						method3Selected = 1;
    						try {
    							if (socket == null) {
    								Log.error(TAG, "mmSocket == null--3--");
    							} else {
    								// sleep 3s
    								if (BluetoothCommManager.connectAborted)
    									Log.warn(TAG, "user set no delay,so no delay--4");
    								else
    									Thread.sleep(3000);
    								Log.warn(TAG, "BEGIN mmSocket.connect()---3 ");
    								socket.connect();
    								if (method3Selected == 1)
    									BluetoothCommManager.defaultParamFirst = 3;
    								manager.txFrameNumberHi = 3;
    								if (manager.baseConfig.getSleepTime() == 3000) {
    									Log.warn(TAG, "para file indicate sleep 3s,"
    											+ "so save sleep 3s to btCommpara.xml---2 ");
    									manager.txFrameNumberLo = 3000;
    								} else
    									manager.txFrameNumberLo = 1000;
    								if (manager.pairResult == 0)
    									manager.pairPolicy = manager.pairResult;
    								ModeConfig params = new ModeConfig(manager.txFrameNumberHi, manager.txFrameNumberLo, manager.pairPolicy);
    								if (!manager.saveParams(BluetoothCommManager.context, params)) {
    									Log.error(TAG, "saveBluetoothCommParameterToFileSystem() failed");
    								}
    								open_status = true;
    							}
    						} catch (IOException e) {
    							Log.error(TAG, "connect failed--4--IOException--message="+ e.getMessage());
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    							if (e.getMessage().contains("Host is down")) {
    								manager.setupConnectionThread = null;
    								manager.setupSuccess = false;
    								manager.connectCondition.open();
    								return;
    							}
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--1--InterruptedException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						} catch (NullPointerException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--6--NullPointerException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						}
    					} catch (IOException e) {
    						e.printStackTrace();
    					} catch (IllegalArgumentException e2) {
    						Log.errorWithThrowable(TAG, "IllegalArgumentException-", e2);
    						e2.printStackTrace();
    					}
    				}
    			}

    			// If connection try failed
    			if (manager.connectFailed) {
    				Log.error(TAG, "openFailedReturned,setup thread now return--4");
    				BluetoothCommManager.sendCount++;
    				return;
    			}

    			if (!open_status && !manager.pairingInProgress) {
    				try {
    					Thread.sleep(1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				if (manager.userBreak || manager.calibrating || manager.active
    						|| manager.pairing || (android.os.Build.MODEL.equals("MX4") && BluetoothCommManager.connectAborted)) {
    					Log.error(TAG, "user BreakOpenProcess--6");
    					Log.error(TAG,
    							"isBreakOpenProcess=" + manager.userBreak
    									+ ",isCalibrating=" + manager.calibrating
    									+ ",isOpenWithPara=" + manager.active
    									+ ",pairing=" + manager.pairing);
    					if (manager.setupConnectionThread != null) {
    						manager.setupConnectionThread = null;
    					}
    					manager.setupSuccess = false;
    					manager.connectCondition.open();
    					return;
    				}
    				// 如果尝试3不成功，尝试2
    				if (method2Selected == 0) {
    					Log.warn(TAG, "try connect--RfCommMethod=2--sleep 3s ");

    					try {
    						Log.warn(TAG, "RfCommMethod=2 ");
    						socket = reflect.createInsecureRfcommSocket(device.getClass(), device, 6);
    						method2Selected = 1;
    						try {
    							if (socket == null) {
    								Log.error(TAG, "mmSocket == null--4--");
    							} else {
    								// sleep 3s
    								if (BluetoothCommManager.connectAborted)
    									Log.warn(TAG, "user set no delay,so no delay--5");
    								else
    									Thread.sleep(3000);
    								Log.warn(TAG, "BEGIN mmSocket.connect()---2 ");
    								socket.connect();
    								if (method2Selected == 1)
    									BluetoothCommManager.defaultParamFirst = 2;
    								// parameters are saved only when pairResult is 0
    								if (manager.pairResult == 0) {
    									manager.pairPolicy = manager.pairResult;
    									manager.txFrameNumberHi = 2;
    									if (manager.baseConfig.getSleepTime() == 3000) {
    										Log.warn(TAG, "para file indicate sleep 3s,"
    												+ "so save sleep 3s to btCommpara.xml---3 ");
    										manager.txFrameNumberLo = 3000;
    									} else
    										manager.txFrameNumberLo = 1000;
    									ModeConfig params = new ModeConfig(manager.txFrameNumberHi, manager.txFrameNumberLo, manager.pairPolicy);
    									if (!manager.saveParams(BluetoothCommManager.context, params)) {
    										Log.error(TAG, "saveBluetoothCommParameterToFileSystem() failed");
    									}
    								}
    								open_status = true;
    							}
    						} catch (IOException e) {
    							Log.error(TAG, "connect failed--3--IOException--message="
    									+ e.getMessage());
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    							if (e.getMessage().contains("Host is down")) {
    								manager.setupConnectionThread = null;
    								manager.setupSuccess = false;
    								manager.connectCondition.open();
    								return;
    							}
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--3--InterruptedException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						} catch (NullPointerException e) {
    							e.printStackTrace();
    							Log.error(TAG, "connect failed--7--NullPointerException");
    							if (manager.setupConnectionThread != null) {
    								manager.setupConnectionThread.cancel();
    							}
    						}
    					} catch (IllegalArgumentException e2) {
    						e2.printStackTrace();
    					} catch (NoSuchMethodException e2) {
    						e2.printStackTrace();
    					} catch (IllegalAccessException e2) {
    						e2.printStackTrace();
    					} catch (InvocationTargetException e2) {
    						e2.printStackTrace();
    					}
    				}

    			}

    			// A null socket or an exhausted chain ends here as a failure.
    			if (!open_status) {
    				Log.error(TAG, "connect failed");
    				manager.setupConnectionThread = null;
    				manager.setupSuccess = false;
    				manager.connectCondition.open();
    			} else {
    				Log.warn(TAG, "connect ok");
    				// The socket is published to the manager before the exchange thread starts; any
    				// earlier exchange thread is cancelled first so that only one reads the socket.
    				manager.bluetoothSocket = socket;
    				manager.setupConnectionThread = null;

    				if (manager.ackThread != null) {
    					manager.ackThread.cancel();
    					manager.ackThread = null;
    				}

    				manager.ackThread = new ExchangeThread(manager, socket);
    				manager.ackThread.start();
    				try {
    					// A short pause after starting the exchange thread before setupSuccess is
    					// signalled to the waiting caller.
    					Thread.sleep(100);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				manager.setupSuccess = true;
    				manager.connectCondition.open();

    			}
    		}
    	}

    	/* Closes the socket of this connection attempt */
    	public final void cancel() {
    		try {
    			Log.warn(TAG, "SetupConnectionThread--cancel()");
    			// When setup is flagged in progress the socket is closed without taking stateLock;
    			// otherwise the lock is tried for at most 1 second, and the socket is closed even if
    			// the lock was not obtained.
    			if (BluetoothCommManager.setupInProgress) {
    				Log.warn(TAG, "SetupConnectionThread--cancel()--readBlockFlag="
    						+ BluetoothCommManager.setupInProgress);
    				if (socket != null) {
    					socket.close();
    					socket = null;
    				}
    			} else {
    				boolean locked = false;
    				try {
    					locked = manager.stateLock.tryLock(1, TimeUnit.SECONDS);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				Log.warn(TAG,
    						"SetupConnectionThread--cancel()--get socketObjectLock");
    				if (socket != null) {
    					socket.close();
    					socket = null;
    				}
    				// Unlock only when tryLock succeeded; unlocking a ReentrantLock-style lock that
    				// this thread does not hold would throw.
    				if (locked)
    					manager.stateLock.unlock();
    			}
    		} catch (IOException e) {
    			Log.errorWithThrowable(TAG,
    					"unable to close socket,"
    							+ "socket during connection failure", e);
    		}
    	}

    	private void cancel5() {
    		cancel();
    	}

    	/* Routes this thread's log calls to LogUtil2 */
    	private static final class Log {
    		static void warn(String tag, String msg) {
    			LogUtil2.warn(tag, msg);
    		}

    		static void error(String tag, String msg) {
    			LogUtil2.error(tag, msg);
    		}

    		static void errorWithThrowable(String tag, String msg, Exception e) {
    			LogUtil2.errorWithThrowable(tag, msg, e);
    		}
    	}

    }

    /**
     * Reads raw bytes from one Bluetooth socket on its own thread and hands each chunk to the download
     * handler or the unpack handler; also writes to and closes that socket.
     */
    static class ExchangeThread extends Thread {
        private BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        final BluetoothCommManager2 manager;

        public ExchangeThread(BluetoothCommManager2 manager, BluetoothSocket socket) {
            this.manager = manager;
            LogUtil2.warn("BluetoothCommManager_noAck", "create ExchangeThread");
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects
            // because member streams are final
            try {
                // If either stream call throws, both streams may stay null; run() then ends through
                // the NullPointerException branch without sending the disconnect message.
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_noAck", "temp sockets not created", e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        /**
         * 循环读取蓝牙数据并分发给解析线程
         */
        @Override
        public void run() {
            // Each read is capped at 4096 bytes; longer input arrives over several loop passes, and
            // the parser must join the chunks.
            final int MAX_DATA_LEN = 4096;
            byte[] dataBuffer = new byte[MAX_DATA_LEN];
            int readLen;
            try {
                while (true) {
                    // The loop checks this flag first, so once it is set the thread leaves without
                    // taking stateLock and without any disconnect message.
                    if (manager.receiverReady) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "user close device, so exit ExchangeThread");
                        return;
                    }
                    // stateLock is held for each full pass, so cancel4() cannot close the socket
                    // halfway through an available()/read pair unless a read is blocking.
                    manager.stateLock.lock();
                    if (!manager.defaultAdapter.isEnabled()) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "BluetoothAdapter is disabled");
                        // The lock must be released before break, or cancel4() would wait out its full
                        // one-second tryLock.
                        if (manager.stateLock != null) {
                            try {
                                manager.stateLock.unlock();
                            } catch (IllegalMonitorStateException e) {
                                LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                                        + "msocketLock.unlock() in ExchangeThread run()");
                            }
                        }
                        // 通知连接异常断开
                        if (!manager.receiverReady) {
                            if (BluetoothCommManager2.connectHandler != null) {
                                Message msg = BluetoothCommManager2.connectHandler.obtainMessage();
                                // arg1 20 is the disconnect code; the same code is sent from the
                                // IOException branch and from write().
                                msg.arg1 = 20;
                                msg.obj = null;
                                msg.sendToTarget();
                            }
                        }
                        break;
                    }
                    // cancel4() nulls the socket only under stateLock or while a read is flagged as in
                    // progress, so seeing null here means the thread should stop.
                    if (socket == null) {
                        // cancel() has been called
                        manager.stateLock.unlock();
                        break;
                    }
                    // Polling available() means read() is only called once bytes are waiting, so it
                    // rarely blocks while the lock is held. With nothing available, the loop spins
                    // with no sleep.
                    int size = inputStream.available();
                    if (size != 0) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "begin read");
                        // While this flag is true, cancel4() closes the socket without taking
                        // stateLock, because the lock is held here and a blocked read would never
                        // release it.
                        BluetoothCommManager2.setupInProgress = true;
                        LogUtil2.warn("BluetoothCommManager_noAck", "begin read------22222");
                        for (int i = 0; i < MAX_DATA_LEN; i++)
                            dataBuffer[i] = 0;
                        readLen = inputStream.read(dataBuffer);
                        BluetoothCommManager2.setupInProgress = false;
                        if (readLen > 0) {
                            // The copy is sized exactly to readLen, so receivers get a fresh array
                            // that the next read cannot overwrite.
                            final byte[] readData = new byte[readLen];
                            System.arraycopy(dataBuffer, 0, readData, 0, readLen);
                            LogUtil2.error("BluetoothCommManager_noAck", "read thread readLen=" + readLen);
                            if (manager.downloading) {
                                if (manager.downloader != null) {
                                    if (manager.downloader.handler != null) {
                                        // what 2 matches the case that UnpackHandler handles; arg1
                                        // carries the length.
                                        manager.downloader.handler.obtainMessage(2, readLen, -1, readData)
                                                .sendToTarget();
                                    }
                                }
                            } else {
                                if (manager.sendHandler != null) {
                                    manager.sendHandler.obtainMessage(2, readLen, -1, readData)
                                            .sendToTarget();
                                }
                            }
                        }
                    }
                    manager.stateLock.unlock();
                }
            } catch (IOException e) {
                LogUtil2.error("BluetoothCommManager_noAck", "IOException in ExchangeThread run()");
                if (manager.stateLock != null) {
                    try {
                        manager.stateLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                                + "msocketLock.unlock() in ExchangeThread run()");
                    }
                }
                // 通知连接异常断开
                if (!manager.receiverReady) {
                    if (BluetoothCommManager2.connectHandler != null) {
                        Message msg = BluetoothCommManager2.connectHandler.obtainMessage();
                        msg.arg1 = 20;
                        msg.obj = null;
                        msg.sendToTarget();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "NullPointerException in ExchangeThread run()");
                if (manager.stateLock != null) {
                    try {
                        manager.stateLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                                + "msocketLock.unlock() in ExchangeThread run()");
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "unknown Exception in ExchangeThread run()");
                if (manager.stateLock != null) {
                    try {
                        manager.stateLock.unlock();
                    } catch (IllegalMonitorStateException e1) {
                        LogUtil2.error("BluetoothCommManager_noAck", "IllegalMonitorStateException when "
                                + "msocketLock.unlock() in ExchangeThread run()");
                    }
                }
            }
        }

        /**
         * A failed write reports the disconnect code 20 even when the device was closed on purpose,
         * because unlike run() it does not check receiverReady.
         */
        public final void write(byte[] buffer) {
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_noAck", "Exception during write", e);
                if (BluetoothCommManager2.connectHandler != null) {
                    Message msg = BluetoothCommManager2.connectHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }
        }

        /**
         * A blocking read can only be interrupted by closing the socket, so that path skips the lock.
         * Otherwise it waits at most one second for the lock and closes the socket even if it did not
         * get the lock.
         */
        public final void cancel4() {
            try {
                LogUtil2.warn("BluetoothCommManager_noAck", "ExchangeThread--cancel()");
                if (BluetoothCommManager2.setupInProgress) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "ExchangeThread--cancel()--readBlockFlag="
                            + BluetoothCommManager2.setupInProgress);
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } else {
                    boolean obtainStateLock = false;
                    try {
                        LogUtil2.warn("BluetoothCommManager_noAck", "time0=" + System.currentTimeMillis());
                        obtainStateLock = manager.stateLock.tryLock(1L, TimeUnit.SECONDS);
                        LogUtil2.warn("BluetoothCommManager_noAck", "time1=" + System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil2.warn("BluetoothCommManager_noAck", "ExchangeThread--cancel()--get socketObjectLock");
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    // Unlock only when tryLock succeeded; unlocking a lock this thread does not hold
                    // throws IllegalMonitorStateException.
                    if (obtainStateLock) {
                        manager.stateLock.unlock();
                    }
                }
            } catch (IOException e) {
                LogUtil2.errorWithThrowable("BluetoothCommManager_noAck", "close() of connect socket failed", e);
            }
        }

        private void cancel() {
            cancel4();
        }
    }

    static class AdapterHandler extends Handler {
        final BluetoothCommManager2 manager;

        public AdapterHandler(BluetoothCommManager2 manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (manager.adapterLock) {
                if (msg.what == 1) {
                    // The adapter is fetched on this handler's looper thread. notify() wakes one
                    // thread waiting on adapterLock, which must re-check defaultAdapter afterwards.
                    manager.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    manager.adapterLock.notify();
                }
            }
        }
    }
}
