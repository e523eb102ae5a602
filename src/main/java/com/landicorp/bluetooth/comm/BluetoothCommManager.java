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
import android.os.Looper;
import android.util.Log;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.utils.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase
{
  private boolean abroadVersion = false;

  private static String versionName = "1.5.27.0220";

  static ConditionVariable aclDisconnectCondition = new ConditionVariable();
  final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  static  Context appContext;
  static boolean connectStateReceiverRegistered = false;
  static boolean bondReceiverRegistered = false;
  static Handler connectHandler = null;
  private int stateCode;
  Lock openLock = null;
  Lock stateLock = null;
  private BluetoothAdapter bluetoothAdapter;
  boolean opened= false;
  boolean reconnecting = false;
  boolean setupSucceeded = false;
  ConditionVariable connectCondition = null;

  static boolean closing = false;
  
  private static BluetoothCommManager instance;
  
  static BluetoothDevice connectedDevice = null;
  
  static boolean testMode = false;
  static short defaultFirstParam = -1;//RfComm连接方式
  static short defaultSecondParam = -1;//0,不配对;1,配对
  static short defaultThirdParam = -1;//延时时长ms
  
   static boolean waitingForConnect = false;
    ConditionVariable pairCondition = null;

    public static StateObserver stateObserver = null;
    public static int runState = 0;
    private static boolean pendingConnect = false;
    static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();

    SetupConnectionThread setupConnectionThread;
    ExchangeThread dataThread;
    ConditionVariable responseSignal = null;
    int retryCount2 = 0;
    int failCount = 0;
    long ackTimeout = 1000;
    private long exchangeTimeout = 5000;
    
    static int lastError = 0;
  
    CommunicationCallBack callBack = null;
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
  
    HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    boolean setupFailed = false;
    boolean bondedLastTime = false;
    boolean frameError = false;
    boolean discoveryActive = false;
    boolean aborted = false;
    
    short sendFrameNumber = -1;
    short recvFrameNumber = -1;
    short frameLength = -1;
    short pairResult = -1;
    CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;

    Handler dataHandler = null;
    ConditionVariable dataCondition = null;
    
    ModeConfig commParams = null;
    
    int retryCount = 0;
    int readIndex = 0;
    
    ConditionVariable btOpenCondition = null;
    
    ResponseFrame frameHelper = null;
    
    private final int maxFrameSize = 4*1024;
    
  int maxBufferSize = 75536;
  int maxReadSize = 75536;
  String pinCode = "0000";
  boolean connected = false;
    boolean autoReconnect = false;
    
    String macAddress = null;
    boolean dataReady = false;
    int errorCount = 0;
    boolean closeRequested = false;
    Timer ackTimer = null;
    Timer exchangeTimer = null;
    long exchangeStartTime = 0l;
    int commMode = -1;
    
    boolean scanRequested = false;
    boolean bondRequestSent = false;
    BluetoothDevice remoteDevice = null;
    int bondAttempts = 0;
    int bondRetryCount = 0;
    boolean aborted2 = false;
    Timer scanTimeoutTimer = null;
    
    Set bondedDevices = null;

    FrameState frameState = FrameState.STX;
    ArrayList sendQueue = new ArrayList<>();
    ArrayList receiveQueue = new ArrayList<>();
    FrameData pendingFrame = null;
    byte sequenceNumber = 0;
    Object sendMonitor = new Object();
    Object receiveMonitor = new Object();
    private boolean firstRun = true;
    boolean cancelRequested = false;
    boolean exchangeBusy = false;
    int lastState = -1;
    DeviceSearchListener sDeviceSearchListener = null;
    Map sFoundDevices = null;
    boolean bondSucceeded = false;
    ConditionVariable enableCondition = null;
    Context sSearchDeviceContext = null;
    SearchState sSearchState = SearchState.NOTSTART;
    BluetoothAdapter defaultAdapter = null;
    private AdapterHandler openAdapterHandler = new AdapterHandler(Looper.getMainLooper());
    Object openAdapterLock = new Object();
    private StopSearchHandler sStopSearchHandler = new StopSearchHandler(Looper.getMainLooper());
    Object stopSearchLock = new Object();
    final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver();
    private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
    @SuppressLint("DefaultLocale")
    private BroadcastReceiver pairingReceiver = new PairingReceiver();
    private final int maxPacketSize = 1024;
    private final int flagOff = 0;
    private final int flagOn = 1;
    private int sendOffset = 0;
    private List packetList = new ArrayList<>();
    ConditionVariable downloadCondition = null;
    byte[] recvBuffer = new byte[512];
    int recvLength = 0;
    boolean downloading = false;
    boolean downloadCancelled = false;
    CommTask currentTask = null;
    CommTask pendingTask = null;
    int downloadIndex = 0;
    private int downloadTotal = 0;
    private boolean downloadFailed = false;
    int sentBytes = 0;
    int totalBytes = 0;
    private boolean calibrating = false;
    private boolean calibrated = false;
    private byte[] wakeupBytes = new byte[]{96, 85, 85, 85, 85};
    DownloadState downloadState = DownloadState.DOWNLOAD_START;
    private short downloadFrameNo = 0;
    private int downloadRetry = 0;
    CalibrateParamCallback calibrateCallback = null;
    private String calibrateParams = null;
    double calibrateGain = 0.0;
    double calibrateOffset = 0.0;
    ModeConfig calibrateConfig = null;
    boolean calibrateDone = false;
    private boolean calibrateRunning = false;

    private BluetoothCommManager(Context context)
    {
      Log.w("BluetoothCommManager", "BluetoothManager version=" + versionName);
      // appContext is static, so this context is shared by every use of the class, not only this
      // instance.
      this.appContext = context;
      this.openLock = new ReentrantLock();
      this.enableCondition = new ConditionVariable();
      connectCondition = new ConditionVariable();
      this.dataCondition = new ConditionVariable();
      this.responseSignal = new ConditionVariable();
      this.bondSucceeded = false;
      this.opened = false;
      this.reconnecting = false;
      this.frameState = FrameState.STX;
      this.sendQueue.clear();
      this.receiveQueue.clear();
      this.sequenceNumber = 0;
      
      CommParamLoader2 loader = new CommParamLoader2("bluetooth");
      
      // All later connection tuning, such as the RfComm method, sleep time and pairing flag, comes
      // from this loaded config.
      this.commParams = ((ModeConfig)loader.load("com/landicorp/liu/comm/api/BluetoothCommParams.xml"));
      
      LogUtil2.warn("BluetoothCommManager", "phone model="+Build.MODEL+",rfCommMethod="+
              this.commParams.getRfCommMethod()+",SleepTime="+this.commParams.getSleepTime()+",needPair="+this.commParams.getNeedPair());
        
      this.btOpenCondition = new ConditionVariable();
      try {
          // The fixed seed gives the same sequence on every run, so framNum comes out the same
          // each time the manager is created. nextInt() % 256 lies in -255..255, and the byte cast
          // keeps only the low 8 bits. For example, -200 becomes 56.
          Random r = new Random(256);
          byte framNum = (byte) (r.nextInt() % 256);
          LogUtil2.warn("BluetoothCommManager", "creator fun--framNum ="+framNum);
          // This sets up FrameUtil with 2 KB frames and the derived starting frame number. If it
          // fails, the exception is only printed and construction goes on.
          FrameUtil.init(2 * 1024, (short) framNum, (short) 0, (byte) 1);
      } catch (Exception e) {
	      e.printStackTrace();
      }
      
      // 非主线程时交给主线程获取蓝牙适配器,并等待其完成
      if (Looper.myLooper() == Looper.getMainLooper()) {
	      this.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
      }else {
	      synchronized (this.openAdapterLock) {
	    	  this.openAdapterHandler.obtainMessage(1).sendToTarget();
	    	  try {
	    		  // This wait has no timeout. An interrupt is only logged, so defaultAdapter may
	    		  // still be null afterwards.
	    		  this.openAdapterLock.wait();
	    	  } catch (InterruptedException e) {
	    		  e.printStackTrace();
	    	  }
	      }
      }
    }
    
    private void setContext(Context context)
    {
      this.appContext = context;
    }

    private Context getContext()
    {
      return this.appContext;
    }

  /**
   * There is a single instance for the whole process. The first context passed creates it. A later
   * call with a different context replaces the stored one.
   */
  public static synchronized BluetoothCommManager getInstance2(Context context) {
      LogUtil2.warn("BluetoothCommManager", "getInstance(Context ctx) begin!Context="+context);
      Log.w("BluetoothCommManager", "BluetoothManager version="+versionName);
      if (instance == null) {
          LogUtil2.warn("BluetoothCommManager", "mBtCommManager == null, creat a new mBtCommManager!");
          instance = new BluetoothCommManager(context);
      }else {
	  if (context != instance.getContext()) {
	      LogUtil2.warn("BluetoothCommManager","context is not equal last, refresh it!");
	      LogUtil2.warn("BluetoothCommManager","getInstance()--ConnectStateReceiverRegistered="+BluetoothCommManager.connectStateReceiverRegistered);
	      // The connect-state receiver was registered on the old context, so it has to be
	      // unregistered there before the context is swapped. Otherwise it could no longer be
	      // removed through appContext. If it was never registered, the exception is only logged.
	      if (BluetoothCommManager.connectStateReceiverRegistered && BluetoothCommManager.connectStateReceiver!=null) {
		  LogUtil2.warn("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
		  try{
                                                appContext.unregisterReceiver(connectStateReceiver);
                                                BluetoothCommManager.connectStateReceiverRegistered = false;
		  }catch (IllegalArgumentException ie) {
		      LogUtil2.warn("BluetoothCommManager", "Receiver not registered--1--");
		  }catch (Exception e) {
		      LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--1--");
		  }
	      }
	      instance.setContext(context);
	  }
      }
      return instance;
  }
    /**
     * This returns null until getInstance2(Context) has created the instance. It never creates
     * one.
     */
    public static BluetoothCommManager getInstance2() {
	LogUtil2.warn("BluetoothCommManager", "getInstance() begin!");
	Log.w("BluetoothCommManager", "BluetoothManager version="+versionName);
	if (instance == null) {
	    return null;
	}
	return instance;
    }
  //设置蓝牙测试参数
    public static void setTestBluetoothParameter(boolean testModel,short para){
	LogUtil2.warn("BluetoothCommManager", "setTestBluetoothParameter:testMode="+testModel+",para="+para);
	// testMode is set before the switch, so the switch can clear it. Values set by earlier calls
	// are kept when a later call turns test mode off.
	testMode = testModel;
	if(testMode){
	    // The para values work as follows. For 1..12, the first param takes 3, 1 or 2 for each
	    // group of four cases (1-4, 5-8, 9-12). The second param cycles 0,0,1,1, and the third
	    // param alternates 3000 and 1000 ms. For example, para 7 gives the first param 1, the
	    // second param 1 and 3000 ms. The values 0, 13 and anything else switch test mode off
	    // again.
	    switch(para){
            case 0://close test mode
	testMode = false;
	break;
            case 1:
	defaultSecondParam = 0;
	defaultFirstParam = 3;
	defaultThirdParam = 3000;
		break;
            case 2:
	defaultSecondParam = 0;
		    defaultFirstParam = 3;
		    defaultThirdParam = 1000;
		    break;
            case 3:
		    defaultSecondParam = 1;
		    defaultFirstParam = 3;
		    defaultThirdParam = 3000;
		    break;
            case 4:
	defaultSecondParam = 1;
	defaultFirstParam = 3;
		defaultThirdParam = 1000;
		break;
            case 5:
		    defaultSecondParam = 0;
		    defaultFirstParam = 1;
		    defaultThirdParam = 3000;
		    break;
            case 6:
                    defaultSecondParam = 0;
		    defaultFirstParam = 1;
		    defaultThirdParam = 1000;
		    break;
            case 7:
		    defaultSecondParam = 1;
		    defaultFirstParam = 1;
		    defaultThirdParam = 3000;
		    break;
            case 8:
                    defaultSecondParam = 1;
		    defaultFirstParam = 1;
		    defaultThirdParam = 1000;
		    break;
            case 9:
		    defaultSecondParam = 0;
		    defaultFirstParam = 2;
		    defaultThirdParam = 3000;
		    break;
            case 10:
		    defaultSecondParam = 0;
		    defaultFirstParam = 2;
		    defaultThirdParam = 1000;
	    break;
            case 11:
	    defaultSecondParam = 1;
	    defaultFirstParam = 2;
	    defaultThirdParam = 3000;
	    break;
            case 12:
	    defaultSecondParam = 1;
	    defaultFirstParam = 2;
	    defaultThirdParam = 1000;
	    break;
            // This case turns test mode off but sets waitingForConnect. The defaults from earlier
            // calls are left as they were.
            case 13:
	testMode = false;
	waitingForConnect = true;
        		LogUtil2.warn("BluetoothCommManager", "setTestBluetoothParameter--user set no delay");
	break;
	default:
	    testMode = false;
	    break;
	}
	// This is logged only when the switch started with testMode true, including cases that then
	// cleared it.
	LogUtil2.warn("BluetoothCommManager", "user set btParameter:needPair="+defaultSecondParam+",RfCommMethodNum="
		+defaultFirstParam+",SleepTime="+defaultThirdParam);
	}
    }
    final int getStateCode()
    {
      return stateCode;	
    }

    private void setStateCode(int stateCode)
    {
      this.stateCode = stateCode;
    }
    
    @Override
    public synchronized ArrayList<DeviceInfo> getBondedDevices() {
      LogUtil2.warn("BluetoothCommManager", "getBondedDevices() begin!");
      if (appContext == null) {
    	  LogUtil2.warn("BluetoothCommManager", "ctx==null");
    	  return null;
      }
      // If Bluetooth is off, it is turned on first. The state receiver runs on its own
      // HandlerThread so its broadcast can still be delivered while this thread blocks on
      // enableCondition.
      if (!this.defaultAdapter.isEnabled()) {
    	  LogUtil2.error("BluetoothCommManager", "Bluetooth is not open,opening now!");
    	  HandlerThread sBTOpenThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
    	  sBTOpenThread.start();
    	  Handler sBTHandler = new Handler(sBTOpenThread.getLooper());
    	  try {
	  // This short pause gives the new handler thread time to start its looper before the receiver
	  // is bound to it.
	  Thread.sleep(200L);
      } catch (InterruptedException e1) {
	e1.printStackTrace();
      }
      try {
	  appContext.registerReceiver(this.bluetoothStateReceiver,
		new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"),null,
		sBTHandler);
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	    LogUtil2.error("BluetoothCommManager", "getBondedDevices-IllegalStateException--4-1-");
	    sBTOpenThread.quit();
	    return null;
	}catch (Exception e) {
	    LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--1--");
	    sBTOpenThread.quit();
	    return null;
	}
      if (!this.defaultAdapter.enable()) {
	  LogUtil2.error("BluetoothCommManager", "Bluetooth is opening failed !");
	  try {
	      appContext.unregisterReceiver(this.bluetoothStateReceiver);
	  }catch(IllegalArgumentException e) {
	      LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
	  }catch (Exception e) {
	      LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--3--");
	  }
	  sBTOpenThread.quit();
	  return null;
      }
      
      // The wait is at most 10 s. close() resets the condition so the next enable attempt blocks
      // again, rather than passing on this signal.
      this.enableCondition.block(10000L);
      this.enableCondition.close();
      
      sBTOpenThread.quit();
      try {
	  appContext.unregisterReceiver(this.bluetoothStateReceiver);
      }catch(IllegalArgumentException e) {
	  LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
      }catch (Exception e) {
	  LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--4--");
      }
      // bondSucceeded is read here as the result of the enable attempt. If it is still false after
      // the wait or the timeout, the method returns null instead of a list.
      if (!bondSucceeded) {
	  return null;
      }
    }
      // An empty list means the adapter reported no bonded devices. A null result means a missing
      // context, a failed enable, or a null set from the system.
      ArrayList<DeviceInfo> pairedDevices = new ArrayList<DeviceInfo>();
      Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
      if( bondedDevices != null)
      {
        for(BluetoothDevice device:bondedDevices)
        {
          LogUtil2.warn("BluetoothCommManager", "bondedDevice:name="+device.getName()+",address="+device.getAddress());
          DeviceInfo deviceInfo = new DeviceInfo();
          deviceInfo.setName(device.getName());
          deviceInfo.setIdentifier(device.getAddress());
          deviceInfo.setBtPairedStatus(true);
          deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
          pairedDevices.add(deviceInfo);
        }
        return pairedDevices;
      }
      else
      {
        LogUtil2.warn("BluetoothCommManager", "system method getBondedDevices() return is null");
        return null;
      }
    }
    /**
     * The return codes are: 0 when discovery started, -1 when there is no adapter, -2 when
     * Bluetooth could not be turned on, -3 when registering the receiver or starting discovery
     * failed, and -4 when context or listener is null.
     */
    public synchronized int startDeviceSearch(DeviceSearchListener listener, long timeout, Context context) {
	new StringBuilder(String.valueOf(Util.getMethodLine())).append("begin");
	
	int state = -2;//0,成功,-1,蓝牙适配器为空,-2,蓝牙打开失败,-3,系统异常,-4,入参为null
	if(context==null||listener == null) {
	    Log.e("BluetoothCommManager", "startDiscovery--ctx==null||dsl==null");
	    return -4;
	}
	// A search that was still marked active is reset first. Its receiver is removed from the
	// context it was registered on, before that context is replaced below.
	if(sSearchState!=SearchState.NOTSTART) {
	    sSearchState = SearchState.NOTSTART;
	    
		if(sSearchDeviceContext==null) {
			LogUtil2.error("BluetoothCommManager", "startDiscovery()-1-sSearchDeviceContext==null");
		}else{
			try {
				sSearchDeviceContext.unregisterReceiver(discoveryReceiver);
			} catch (IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--2--");
			}catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--2--");
			}
		}
	}
	sSearchDeviceContext = context;
	sDeviceSearchListener = listener;
	    
	// Each search starts with an empty found-device map.
	this.sFoundDevices = new HashMap<String, Object>();
	this.discoveryActive = false;

	if (defaultAdapter != null) {
	    if (!defaultAdapter.isEnabled()) {
		LogUtil2.error("BluetoothCommManager", "Bluetooth is not open,opening now!");
    	  HandlerThread sBTOpenThread = new HandlerThread("BluetoothOPThread");
    	  sBTOpenThread.start();
    	  Handler sBTHandler = new Handler(sBTOpenThread.getLooper());
    	  try {
				Thread.sleep(200L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}try {
			sSearchDeviceContext.registerReceiver(bluetoothStateReceiver,
		  new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"),null,
		  sBTHandler);
       }catch (IllegalStateException e) {
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager", "startDiscovery-IllegalStateException--4-1-");
			sBTOpenThread.quit();
			return -3;
       }catch (Exception e) {
			LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--1--");
			sBTOpenThread.quit();
			return -3;
       }
    if (!defaultAdapter.enable()) {
	    LogUtil2.error("BluetoothCommManager", "Bluetooth is opening failed !");
	    try {
			sSearchDeviceContext.unregisterReceiver(this.bluetoothStateReceiver);
		}catch(IllegalArgumentException e) {
			LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
		}catch (Exception e) {
		LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--3--");
		}
		sBTOpenThread.quit();
		return state;
	    }
  // This uses the same enable handshake as getBondedDevices: wait up to 10 s, then close so the
  // condition can be reused.
  enableCondition.block(10000L);
  enableCondition.close();
	  
  sBTOpenThread.quit();
  try {
	  sSearchDeviceContext.unregisterReceiver(this.bluetoothStateReceiver);
  }catch(IllegalArgumentException e) {
		LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
	  }catch (Exception e) {
		  LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--4--");
	  }
  // A failed enable returns -2, because state has not been changed from its initial value.
  if(!bondSucceeded){
	return state;
      }
	  }
	  
    this.bondedDevices = this.defaultAdapter
		.getBondedDevices();
    
    
    // This loop only logs the bonded devices. The set itself is kept in bondedDevices.
    for (BluetoothDevice localBluetoothDevice : (Set<BluetoothDevice>) this.bondedDevices) {
	    LogUtil2.warn("BluetoothCommManager", 
		    new StringBuilder("bondedDevice:name=")
		    .append(localBluetoothDevice.getName())
		    .append(",address=")
		    .append(localBluetoothDevice.getAddress())
		    .toString());
	}
    
    // A discovery that is still running is cancelled before a new one is started.
    if (this.defaultAdapter.isDiscovering()) {
	LogUtil2.error("BluetoothCommManager","startDiscovery()--is discovering, cancelDisCovery");
	this.defaultAdapter.cancelDiscovery(); 
    }

    // The discovery receiver is removed before it is registered again, so repeated calls do not
    // register it twice. The "not registered" exception is expected on a first search.
    try{
        sSearchDeviceContext.unregisterReceiver(this.discoveryReceiver);
    } catch (IllegalArgumentException e) {
	LogUtil2.warn("BluetoothCommManager", "Receiver not registered--3--");
    }catch (Exception e) {
	LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--5--");
    }
    try {
	// The same receiver is registered once for each of the three actions: found, started and
	// finished.
	sSearchDeviceContext.registerReceiver(discoveryReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
	sSearchDeviceContext.registerReceiver(discoveryReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_STARTED"));
        sSearchDeviceContext.registerReceiver(discoveryReceiver, new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
    } catch (IllegalStateException e) {
		e.printStackTrace();
		LogUtil2.error("BluetoothCommManager", "startDiscovery-IllegalStateException--4-2-");
		return -3;
    }catch (Exception e) {
		LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--2--");
		return -3;
    }
    
    
    try {
			Thread.sleep(100L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
    LogUtil2.warn("BluetoothCommManager", "Scanning timeout="+timeout);
    // The timeout has a floor of 2000 ms. For example, a request of 500 ms scans for 2000 ms.
    if(timeout<2000){
		timeout=2000;
    }
    // Any earlier scan timer is cancelled so only one ScanTimeoutTask is pending.
    if(scanTimeoutTimer!=null){
   	    LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--1");
    	   scanTimeoutTimer.cancel();
    	   scanTimeoutTimer = null;
    }
    scanTimeoutTimer = new Timer();
    scanTimeoutTimer.schedule(new ScanTimeoutTask(), timeout);
    
    // When startDiscovery fails, the receiver is removed again. The timeout timer that was already
    // scheduled is left running.
    if (!this.defaultAdapter.startDiscovery()) {
		LogUtil2.error("BluetoothCommManager", "mBluetoothAdapter.startDiscovery() failed");
		if(sSearchDeviceContext==null) {
			LogUtil2.error("BluetoothCommManager", "startDiscovery()-2-sSearchDeviceContext==null");
		}else{
			try {
		    sSearchDeviceContext.unregisterReceiver(discoveryReceiver);
		} catch (IllegalArgumentException e) {
	    	LogUtil2.warn("BluetoothCommManager", "Receiver not registered--4--");
		}catch (Exception e) {
	    	LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--6--");
		}
		}
		 return -3;
    }
    return 0;
	}
	return -1;
  }

    /**
     * This does nothing unless a search is marked as started, so calling it twice is harmless.
     * Otherwise it cancels discovery, removes the receiver and posts message 1 to the main-looper
     * stop handler.
     */
    public synchronized void stopDeviceSearch() {
	LogUtil2.warn("BluetoothCommManager", "stopDiscovery()--begin--");
	LogUtil2.warn("BluetoothCommManager", "sSearchState="+sSearchState);
	if(sSearchState!=SearchState.NOTSTART) {
	    if (defaultAdapter != null) {
		    if (defaultAdapter.isDiscovering()) {
			LogUtil2.error("BluetoothCommManager","stopDiscovery()--is discovering, cancelDisCovery");
			this.defaultAdapter.cancelDiscovery();
		    }
		}
	    sSearchState = SearchState.NOTSTART;
		if(sSearchDeviceContext==null) {
			LogUtil2.error("BluetoothCommManager", "stopDiscovery()--sSearchDeviceContext==null");
		}else {
			try {
			    sSearchDeviceContext.unregisterReceiver(this.discoveryReceiver);
			}catch(IllegalArgumentException e){
		    	LogUtil2.warn("BluetoothCommManager", "Receiver not registered--5--");
			}catch (Exception e) {
		    	LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--7--");
			}
		}
	    // The stop notification is handed to the main looper, so it runs there and not on the
	    // calling thread.
	    sStopSearchHandler.obtainMessage(1).sendToTarget();
	}
  }

}
