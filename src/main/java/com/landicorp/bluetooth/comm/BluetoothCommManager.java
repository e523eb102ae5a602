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
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import android.os.Message;
import com.landicorp.robert.comm.adapter.CommParameter;
import java.io.File;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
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
	/** 配对及绑定状态的广播监听 */
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver = new PairingRequestReceiver(this);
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
    boolean mOpening = false;
    ConditionVariable setupWaitCondition = null;
    String mAddress = null;
    Timer mScanTimeoutTimer = null;
    CommandPacket frameParser = null;
    Object mTransferBufferLock = new Object();
    boolean usercancel = false;
    boolean mAborted = false;
    int lastError2 = -1;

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

                // A pinCode of "0" skips bonding and connects at once; any other value, including
                // the default "0000", goes through the bond check below.
                if ("0".equals(pinCode)) {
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
	boolean opening = false;
	short pairMode = -1;
	ConditionVariable closeCondition = null;
	boolean disconnected = false;
	Object bufferLock = new Object();
	boolean userAborted = false;
	boolean pairing = false;
	boolean adapterEnabled = false;

	/**
	 * Opens a link to the given MAC address and blocks until setup finishes. Returns 0 on success
	 * or if already open, -1 for an address the adapter rejects, -3 for an unknown mode or a
	 * connect wait that ran close to its whole 60 s limit, and -2 for every other failure. Every
	 * return path must release openLock first, or later calls will block.
	 */
	public synchronized int openBluetoothDevice(String macAddress, ModeConfig modeConfig, CommunicationCallBack callBack, CommunicationMode mode) {
		openLock.lock();

		if (opened == true) {
			openLock.unlock();
			return 0;
		}

		LogUtil2.warn("BluetoothCommManager", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");
		LogUtil2.warn("BluetoothCommManager", "mac=" + macAddress);

		if (mode == CommunicationMode.MODE_DUPLEX) {
			commMode = 1;
			LogUtil2.warn("BluetoothCommManager", "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
		} else if (mode == CommunicationMode.MODE_MASTERSLAVE) {
			commMode = 0;
			LogUtil2.warn("BluetoothCommManager", "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
		} else {
			LogUtil2.warn("BluetoothCommManager", "tryOpenDevice with callback--CommunicationMode error");
			openLock.unlock();
			return -3;
		}


		// Per-attempt state is reset before any early return below. Because of this, a rejected
		// address still leaves the fields cleared and the search stopped.
		opening = true;
		CommunicationManagerBase.stopSearchDevices();
		this.macAddress = macAddress;
		this.callBack = callBack;
		dataReady = false;
		retryCount = 0;
		errorCount = 0;
		lastError2 = -1;
		bondRequestSent = false;
		pairCondition = new ConditionVariable();
		bondAttempts = 0;
		userAborted = false;
		bondReceiverRegistered = false;
		pairing = false;
		stateLock = new ReentrantLock();
		closing = false;
		setupFailed = false;
		frameError = false;
		aborted = false;
		bondRetryCount = 0;
		pairResult = -1;
		aborted2 = true;

		if (scanTimeoutTimer != null) {
			LogUtil2.warn("BluetoothCommManager",
					"tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}

		// The framing state and both queues are reset under bufferLock. This keeps any worker
		// still holding the lock from seeing a half-cleared buffer.
		synchronized (bufferLock) {
			frameState = FrameState.STX;
			sendQueue.clear();
			receiveQueue.clear();
			frameParser = new CommandPacket();
			sequenceNumber = 0;
		}

		if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
			LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--bluetooth device is not legal,"
					+ macAddress);
			openLock.unlock();
			return -1;
		}

		// defaultAdapter must already be set. getRemoteDevice is only reached after
		// checkBluetoothAddress has accepted the string.
		bluetoothAdapter = defaultAdapter;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
		remoteDevice = device;
		connectedDevice = device;

		if (bluetoothAdapter.isEnabled() == false) {
			LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--Bluetooth is not open,opening now!");
			HandlerThread broadcastThreadBluetooth = new HandlerThread("BluetoothOPThread");
			broadcastThreadBluetooth.start();
			Handler broadcastHandlerBluetooth = new Handler(
					broadcastThreadBluetooth.getLooper());

			// Brief pause after starting the handler thread, before the receiver is registered on
			// its looper.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				appContext.registerReceiver(bluetoothStateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null,
						broadcastHandlerBluetooth);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--IllegalStateException--1-5-");
				broadcastThreadBluetooth.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager",
						"tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
				broadcastThreadBluetooth.quit();
				openLock.unlock();
				return -2;
			}

			// enable() returning false means the request was not even started. The receiver
			// registered just above is removed again so it cannot outlive this call.
			if (bluetoothAdapter.enable() == false) {
				LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--Bluetooth is opening failed !");

				try {
					appContext.unregisterReceiver(bluetoothStateReceiver);
				} catch (java.lang.IllegalArgumentException e) {
					LogUtil2.warn("BluetoothCommManager",
							"tryOpenDevice with callback--IllegalArgumentException");
				} catch (Exception e) {
					LogUtil2.warn("BluetoothCommManager",
							"tryOpenDevice with callback--unknown Exception catched--41--");
				}

				broadcastThreadBluetooth.quit();
				openLock.unlock();
				return -2;
			}

			// Wait for the adapter state receiver to report the result of enabling
			enableCondition.block(10000);
			enableCondition.close();

			try {
				appContext.unregisterReceiver(bluetoothStateReceiver);
			} catch (java.lang.IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager",
						"tryOpenDevice with callback--IllegalArgumentException");
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager",
						"tryOpenDevice with callback--unknown Exception catched--42--");
			}

			broadcastThreadBluetooth.quit();
			if (adapterEnabled == false) {
				openLock.unlock();
				return -2;
			}
		}

		if (bluetoothAdapter.isDiscovering()) {
			LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}

		pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		pairingThread.start();
		pairingHandler = new Handler(pairingThread.getLooper());

		IntentFilter bluetoothPairingRequest = new IntentFilter();
		bluetoothPairingRequest.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		bluetoothPairingRequest.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// Highest priority, so this receiver gets pairing and bond broadcasts ahead of other
		// ordered receivers.
		bluetoothPairingRequest.setPriority(Integer.MAX_VALUE);

		try {
			appContext.registerReceiver(pairingReceiver, bluetoothPairingRequest, null, pairingHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--IllegalStateException--2-5-");
			pairingThread.quit();
			openLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager",
					"tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
			pairingThread.quit();
			openLock.unlock();
			return -2;
		}

		disconnected = false;
		LogUtil2.warn("BluetoothCommManager", "tryOpenDevice with callback--ConnectStateReceiverRegistered="
				+ connectStateReceiverRegistered);

		// The connect-state receiver is static and shared across instances, so it is registered
		// only when the static flag says it is not. The unregister first clears any stale
		// registration. IllegalArgumentException here just means nothing was registered.
		if (connectStateReceiverRegistered == false) {
			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (java.lang.IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager",
						"tryOpenDevice with callback--Receiver not registered--8--");
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager",
						"tryOpenDevice with callback--unknown Exception catched--43--");
			}

			connectBroadcastThread = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");
			connectBroadcastThread.start();
			connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
			IntentFilter bluetoothConnectFilter = new IntentFilter();
			bluetoothConnectFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			bluetoothConnectFilter.setPriority(Integer.MAX_VALUE);

			try {
				appContext.registerReceiver(connectStateReceiver, bluetoothConnectFilter, null,
						connectBroadcastHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--IllegalStateException--3-5-");
				pairingThread.quit();

				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (java.lang.IllegalArgumentException e2) {
					LogUtil2.error("BluetoothCommManager",
							"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e2) {
					LogUtil2.warn("BluetoothCommManager",
							"tryOpenDevice with callback--unknown Exception catched--44--");
				}

				connectBroadcastThread.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager",
						"tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
				pairingThread.quit();

				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (java.lang.IllegalArgumentException e2) {
					LogUtil2.error("BluetoothCommManager",
							"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
				} catch (Exception e2) {
					LogUtil2.warn("BluetoothCommManager",
							"tryOpenDevice with callback--unknown Exception catched--44--");
				}

				connectBroadcastThread.quit();
				openLock.unlock();
				return -2;
			}

			connectStateReceiverRegistered = true;
		}

		LogUtil2.warn(
				"BluetoothCommManager",
				"user indicate para:RfCommMethod=" + (int) modeConfig.getRfCommMethod()
						+ ",SleepTime=" + (int) modeConfig.getSleepTime()
						+ ",NeedPair=" + (int) modeConfig.getNeedPair());
		// The mode settings are copied into a fresh ModeConfig, and only its modeIndex is passed
		// on.
		setTestBluetoothParameter(
				true,
				new ModeConfig(modeConfig.getRfCommMethod(), modeConfig.getSleepTime(),
						modeConfig.getNeedPair()).modeIndex);
		setupSucceeded = false;
		setupConnectionThread = new SetupConnectionThread(device);

		LogUtil2.warn("BluetoothCommManager", "tryOpenDevice with callback----cancelDiscovery");
		// Discovery is cancelled again just before connecting, since a scan can slow down or
		// disturb the RFCOMM connection.
		bluetoothAdapter.cancelDiscovery();

		LogUtil2.warn("BluetoothCommManager", "phone model=" + Build.MODEL);

		// pairMode 0 skips bonding entirely and connects at once.
		if (pairMode == 0) {
			LogUtil2.warn("BluetoothCommManager",
					"tryOpenDevice with callback--par file indicate this phone can not pair here.");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			setStateCode(1);
		} else {

		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			bondedLastTime = false;
			try {
				boolean returnValue = BluetoothReflect.createBond(device.getClass(),
						device);

				if (returnValue == false) {
					LogUtil2.error("BluetoothCommManager",
							"tryOpenDevice with callback--ClsUtils.createBond fail.");

					setupConnectionThread.setDaemon(true);
					setupConnectionThread.start();
					setStateCode(1);
				} else {
					LogUtil2.warn("BluetoothCommManager",
							"tryOpenDevice with callback--wait pair");
					// Waits up to 40 s for the pairing receiver to open pairCondition. The
					// condition is then nulled, so receivers must not rely on it after this point.
					boolean ret = pairCondition.block(40000);
					pairCondition.close();
					pairCondition = null;

					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						setupConnectionThread.setDaemon(true);
						setupConnectionThread.start();
						setStateCode(1);
					} else {
						LogUtil2.debug("BluetoothCommManager", "pairing=" + pairing
								+ ",block ret=" + ret + ",creabBondCount="
								+ bondAttempts);
						// A bond still missing after a wait that ran out, with no pairing in
						// progress, is treated as "no pairing possible". Connection is then tried
						// anyway with pairResult set to 0, instead of failing.
						if ((pairing == false) && (ret == false)) {
							pairResult = 0;
							setupConnectionThread.setDaemon(true);
							setupConnectionThread.start();
							setStateCode(1);
						} else {
							// After six or more bond attempts with no pairing in progress,
							// connection is also tried without a bond. Otherwise the pairing
							// counts as timed out or rejected, and everything registered so far is
							// torn down.
							if ((pairing == false)
									&& (bondAttempts >= 6)) {
								pairResult = 0;
								setupConnectionThread.setDaemon(true);
								setupConnectionThread.start();
								setStateCode(1);
							} else {
								pairingThread.quit();

								try {
									appContext.unregisterReceiver(pairingReceiver);
								} catch (java.lang.IllegalArgumentException e2) {
									LogUtil2.error("BluetoothCommManager",
											"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
								} catch (Exception e) {
									LogUtil2.warn("BluetoothCommManager",
											"tryOpenDevice with callback--unknown Exception catched--45--");
								}

								if (connectBroadcastThread != null) {
									connectBroadcastThread.quit();
									connectBroadcastThread = null;
								} else {
									LogUtil2.warn("BluetoothCommManager",
											"tryOpenDevice with callback--broadcastThreadConnect=null");
								}

								try {
									appContext.unregisterReceiver(connectStateReceiver);
									connectStateReceiverRegistered = false;
								} catch (java.lang.IllegalArgumentException e3) {
									LogUtil2.warn("BluetoothCommManager",
											"tryOpenDevice with callback--Receiver not registered--133--");
								} catch (Exception e3) {
									LogUtil2.warn("BluetoothCommManager",
											"tryOpenDevice with callback--unknown Exception catched--46--");
								}

								setStateCode(0);
								// Cancelled and interrupted before the reference is dropped, so a
								// thread that is still blocked does not keep running unseen.
								if (setupConnectionThread != null) {
									setupConnectionThread.cancel();
									Thread thread_temp = setupConnectionThread;
									try {
										thread_temp.interrupt();
									} catch (Exception e) {
										LogUtil2.warn("BluetoothCommManager",
												"Exception-1-thread_temp.interrupt Exception:"
														+ e);
									}

									setupConnectionThread = null;
								}

								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}

								LogUtil2.error("BluetoothCommManager",
										"tryOpenDevice with callback--pair timeout or pinCode wrong");
								openLock.unlock();
								return -2;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager",
						"tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");
				// When createBond throws, connection still goes ahead if the setup thread exists.
				// The teardown below runs only when the thread is null.
				if(setupConnectionThread == null) {
					LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--mSetupConnectionThread=null--5--");
					pairingThread.quit();

					try {
						appContext.unregisterReceiver(pairingReceiver);
					} catch (java.lang.IllegalArgumentException e2) {
						LogUtil2.error(
								"BluetoothCommManager",
								"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
					} catch (Exception e2) {
						LogUtil2.warn("BluetoothCommManager",
								"tryOpenDevice with callback--unknown Exception catched--45--");
					}

					if (connectBroadcastThread != null) {
						connectBroadcastThread.quit();
						connectBroadcastThread = null;
					} else {
						LogUtil2.warn("BluetoothCommManager",
								"tryOpenDevice with callback--broadcastThreadConnect=null");
					}

					try {
						appContext.unregisterReceiver(connectStateReceiver);
						connectStateReceiverRegistered = false;
					} catch (java.lang.IllegalArgumentException e2) {
						LogUtil2.warn("BluetoothCommManager",
								"tryOpenDevice with callback--Receiver not registered--133--");
					} catch (Exception e2) {
						LogUtil2.warn("BluetoothCommManager",
								"tryOpenDevice with callback--unknown Exception catched--46--");
					}

					setStateCode(0);

					if (setupConnectionThread != null) {
						setupConnectionThread.cancel();
						Thread thread_temp = setupConnectionThread;
						try {
							thread_temp.interrupt();
						} catch (Exception e1) {
							LogUtil2.warn("BluetoothCommManager",
									"Exception-1-thread_temp.interrupt Exception:"
											+ e1);
						}
						setupConnectionThread = null;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					LogUtil2
							.error(
									"BluetoothCommManager",
									"tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
					openLock.unlock();
					return -2;
				}

				setupConnectionThread.setDaemon(true);
				setupConnectionThread.start();
				setStateCode(1);
			}
		} else {
			bondedLastTime = true;
			LogUtil2.warn("BluetoothCommManager",
					"tryOpenDevice with callback--bonded last time, connect directly");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			setStateCode(1);
		}

		}

		long timeCountStart = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread to report. setupSucceeded is read only after this
		// point.
		connectCondition.block(60000);
		connectCondition.close();
		long timeCountEnd = System.currentTimeMillis();
		long timeSpent = timeCountEnd - timeCountStart;

		// The pairing receiver is only needed while the link is being set up, so it is removed
		// whether setup succeeded or not.
		pairingThread.quit();

		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (java.lang.IllegalArgumentException e2) {
			LogUtil2.error("BluetoothCommManager",
					"tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		} catch (Exception e2) {
			LogUtil2.warn("BluetoothCommManager",
					"tryOpenDevice with callback--unknown Exception catched--47--");
		}

		if (setupSucceeded) {
			// Setup may succeed while the user has aborted. In that case the new link is closed
			// rather than kept.
			if (userAborted == true) {
				LogUtil2
						.error(
								"BluetoothCommManager",
								"tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();
				openLock.unlock();
				return -2;
			}

			LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--creat CtrlThread");
			// The control and unpack threads start before opened is set. The 100 ms pause gives
			// them time to run before the success state is published.
			ctrlThread = new CtrlThread();
			ctrlThread.start();

			LogUtil2.error("BluetoothCommManager",
					"tryOpenDevice with callback--creat UnpackDataThread");
			unpackThread = new UnpackDataThread();
			unpackThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			opened = true;
			reconnecting = false;
			setStateCode(2);
			// The setup thread's job ends here, so the reference is dropped on success and not
			// cancelled.
			setupConnectionThread = null;
			LogUtil2.error("BluetoothCommManager",
					"tryOpenDevice with callback--connecting bluetooth success");
			openLock.unlock();
			return 0;
		} else {
			LogUtil2.error("BluetoothCommManager",
					"tryOpenDevice with callback--mSetupConnectionSuccess=" + setupSucceeded);

			if (connectBroadcastThread != null) {
				connectBroadcastThread.quit();
				connectBroadcastThread = null;
			} else {
				LogUtil2.warn("BluetoothCommManager",
						"tryOpenDevice with callback--broadcastThreadConnect=null");
			}

			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (java.lang.IllegalArgumentException e3) {
				LogUtil2.warn("BluetoothCommManager",
						"tryOpenDevice with callback--Receiver not registered--133--");
			} catch (Exception e3) {
				LogUtil2.warn("BluetoothCommManager",
						"tryOpenDevice with callback--unknown Exception catched--48--");
			}

			setupFailed = true;
			setStateCode(0);

			// On failure, cancellation runs on its own thread and this call waits up to 10 s on
			// closeCondition. After that the setup thread is interrupted in any case.
			if (setupConnectionThread != null) {
				new CancelSetupConnectionThread().start();
				closeCondition.block(10000);
				closeCondition.close();
				Thread thread_temp = setupConnectionThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e) {
					LogUtil2.warn("BluetoothCommManager",
							"Exception-1-thread_temp.interrupt Exception:" + e);
				}
				setupConnectionThread = null;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			LogUtil2.error("BluetoothCommManager", "tryOpenDevice with callback--connecting bluetooth failed");
			openLock.unlock();
			// A wait that used up the whole connect timeout is reported as a timeout
			if (timeSpent > 59000) {
				return -3;
			} else {
				return -2;
			}
		}
	}// 数据接收线程

	ConditionVariable callbackCondition = null;
	boolean mUserAbortedConnecting = false;

	/**
	 * 连接蓝牙设备
	 */
	@Override
	public synchronized int openDevice(String macAddress) {
		// --------------------------------------------------
		// 防止重复连接
		// --------------------------------------------------
		openLock.lock();
		// A second open on an open connection returns 0 without reconnecting. Every return below
		// must unlock openLock first, because the lock is acquired outside any try/finally.
		if (opened) {
			openLock.unlock();
			return 0;
		}

		// --------------------------------------------------
		// 进行连接的相关设定
		// --------------------------------------------------
		LogUtil2.warn("BluetoothCommManager", "openDevice(String identifiers)");
		LogUtil2.warn("BluetoothCommManager", "mac="+macAddress);
		LogUtil2.warn("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
		// All per-connection state is reset here, before the address is checked, so even an open
		// rejected for a bad address leaves the fields cleared.
		opening = true;
		CommunicationManagerBase.stopSearchDevices();
		this.macAddress = macAddress;
		dataReady = false;
		retryCount = 0;
		errorCount = 0;
		commMode = 0;
		lastError = -1;
		bondRequestSent = false;
		pairCondition = new ConditionVariable();
		bondAttempts = 0;
		mUserAbortedConnecting = false;
		bondReceiverRegistered = false;
		pairing = false;
		stateLock = new ReentrantLock();
		closing = false;
		setupFailed = false;
		frameError = false;
		aborted = false;
		bondRetryCount = 0;
		pairResult = -1;
		aborted2 = false;
		if (scanTimeoutTimer != null) {
			LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--2");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		// The framing state and queues are reset under bufferLock, which keeps the data threads
		// from seeing a half-cleared buffer.
		synchronized (this.bufferLock) {
			frameState = FrameState.STX;
			sendQueue.clear();
			receiveQueue.clear();
			frameParser = new CommandPacket();
			sequenceNumber = 0;
		}

		// An address that is not a valid Bluetooth MAC returns -1. This is the only path that uses
		// that code. All other failures return -2 or -3.
		if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
			LogUtil2.error("BluetoothCommManager", "bluetooth device is not legal," + macAddress);
			openLock.unlock();
			return -1;
		}

		// --------------------------------------------------
		// 打开蓝牙设备:通过地址获取到远端蓝牙设备
		// --------------------------------------------------
		bluetoothAdapter = this.defaultAdapter;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
		remoteDevice = device;
		connectedDevice = device;
		// When the adapter is off, the code registers for ACTION_STATE_CHANGED on a dedicated
		// looper thread and then calls enable. It then waits up to 10 seconds on enableCondition.
		// The receiver must be registered before enable so the state change is not missed.
		if (!bluetoothAdapter.isEnabled()) {
			LogUtil2.error("BluetoothCommManager", "Bluetooth is not open,opening now!");
			HandlerThread openBluetoothHandlerThread=new HandlerThread("BluetoothOPThread");
			openBluetoothHandlerThread.start();
			Handler BlueToothOPHandler=new Handler(openBluetoothHandlerThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				appContext.registerReceiver(
						bluetoothStateReceiver,
						new IntentFilter(
								BluetoothAdapter.ACTION_STATE_CHANGED), null, BlueToothOPHandler);
			}catch (IllegalStateException e3) {
				e3.printStackTrace();
				LogUtil2.error("BluetoothCommManager", "IllegalStateException--1-1-");
				openBluetoothHandlerThread.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e3) {
				e3.printStackTrace();
				LogUtil2.error("BluetoothCommManager",
						"registerReceiver-unknow Exception catched--3--");
				openBluetoothHandlerThread.quit();
				openLock.unlock();
				return -2;
			}
			// If enable returns false, the state receiver is removed and its thread is stopped
			// before returning -2.
			if (!bluetoothAdapter.enable()) {
				LogUtil2.error("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(bluetoothStateReceiver);
				} catch (IllegalArgumentException e) {
					LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e2) {
					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--9--");
				}
				openBluetoothHandlerThread.quit();
				openLock.unlock();
				return -2;
			} else {
				// Whether or not the wait timed out, the condition is closed again so the next
				// open blocks afresh.
				enableCondition.block(10 * 1000);
				enableCondition.close();
				try {
					appContext.unregisterReceiver(bluetoothStateReceiver);
				} catch (IllegalArgumentException e) {
					LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e2) {
					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--10--");
				}
				openBluetoothHandlerThread.quit();

				if (!bondSucceeded) {
					openLock.unlock();
					return -2;
				}
			}
		}

		// Discovery is cancelled because an ongoing scan slows down or disrupts bonding and
		// connecting.
		if (bluetoothAdapter.isDiscovering()) {
			LogUtil2.error("BluetoothCommManager", "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}

		// --------------------------------------------------
		// 配置对信号线程和注册配对广播
		// --------------------------------------------------
		pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        pairingThread.start();
        pairingHandler = new Handler(pairingThread.getLooper());
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.bluetooth.BluetoothDevice.ACTION_PAIRING_REQUEST);// 配对广播
		filter.addAction(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 绑定状态改变
		// Maximum priority lets this receiver handle ACTION_PAIRING_REQUEST before lower-priority
		// receivers.
		filter.setPriority(Integer.MAX_VALUE);
		
		try {
			// Pairing broadcasts are delivered on pairingThread, not the main thread, because this
			// method blocks the caller while it waits for pairing.
			appContext.registerReceiver(pairingReceiver, filter, null,pairingHandler);
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
			LogUtil2.error("BluetoothCommManager", "IllegalStateException--2-1-");
	        pairingThread.quit();
	        openLock.unlock();
	        return -2;
		} catch (Exception e3) {
			e3.printStackTrace();
			LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--4--");
	        pairingThread.quit();
	        openLock.unlock();
	        return -2;
		}
		closeRequested = false;
		// --------------------------------------------------
		// 配置连接状态广播线程和注册连接状态广播
		// --------------------------------------------------
		LogUtil2.warn("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="
				+ connectStateReceiverRegistered);
		// connectStateReceiver and its flag are static and shared across instances. Any earlier
		// registration is removed first, and an IllegalArgumentException from that removal only
		// means nothing was registered.
		if (!connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--7--");
			} catch (Exception e2) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--11--");
			}
			connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			connectBroadcastThread.start();
			connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
			IntentFilter secondFilter = new IntentFilter();
			secondFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
			secondFilter.setPriority(Integer.MAX_VALUE);
			try {
				appContext.registerReceiver(connectStateReceiver, secondFilter, null,
						connectBroadcastHandler);
			} catch (IllegalStateException e3) {
				e3.printStackTrace();
				LogUtil2.error("BluetoothCommManager", "IllegalStateException--3-1-");
		        // If registering the disconnect receiver fails, the pairing receiver and both
		        // looper threads that were set up earlier are released before returning.
		        pairingThread.quit();
		        try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e) {
					LogUtil2.error("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e2) {
					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--12--");
				}
		        connectBroadcastThread.quit();
		        openLock.unlock();
		        return -2;
			} catch (Exception e3) {
				e3.printStackTrace();
				LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--5--");
		        pairingThread.quit();
		        try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e) {
					LogUtil2.error("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e2) {
					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--12--");
				}
		        connectBroadcastThread.quit();
		        openLock.unlock();
		        return -2;
			}
			connectStateReceiverRegistered = true;
		}
		setupSucceeded = false;

		// --------------------------------------------------
		// 准备配置对信号
		// --------------------------------------------------
		setupConnectionThread = new SetupConnectionThread(BluetoothCommManager.this, device);
		LogUtil2.warn("BluetoothCommManager", "opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();
		LogUtil2.warn("BluetoothCommManager", "phone model=" + android.os.Build.MODEL);
		// When frameLength is 0 the bonding step is skipped entirely and the setup thread connects
		// straight away.
		if (frameLength == 0) {
			LogUtil2.warn("BluetoothCommManager", "par file indicate this phone can not pair here.");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			// State 1 is reported whenever the setup thread is started, and state 0 on each
			// failure path.
			updateConnectState(1);
		} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			bondedLastTime = false;
			try {
				// A false return from createBond does not abort. The setup thread still tries to
				// connect without bonding.
				if (!ClsUtils.createBond(device.getClass(), device)) {
					LogUtil2.error("BluetoothCommManager", "ClsUtils.createBond fail.");
			        setupConnectionThread.setDaemon(true);
			        setupConnectionThread.start();
			        updateConnectState(1);
				} else {
					LogUtil2.warn("BluetoothCommManager", "opendevice()--wait pair");
					boolean rtnValue;
					// This blocks up to 40 seconds for the pairing receiver to open pairCondition.
					// The bond state is then read again from the device, so a signal that comes
					// too late is still caught when the bond has already completed.
					rtnValue = pairCondition.block(40 * 1000);
					pairCondition.close();
					// The field is set to null so later pairing broadcasts cannot open a condition
					// that no longer has a waiter.
					pairCondition = null;
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						setupConnectionThread.setDaemon(true);
						setupConnectionThread.start();
						updateConnectState(1);
					} else {
						LogUtil2.debug("BluetoothCommManager", "pairing=" + pairing + ",block ret="
								+ rtnValue + ",creabBondCount=" + bondAttempts);
						// 仍在配对中，或配对已结束且尝试次数未满6次时放弃连接
						if (pairing || (rtnValue && bondAttempts < 6)) {
							pairingThread.quit();
							try {
								appContext.unregisterReceiver(pairingReceiver);
							} catch (IllegalArgumentException e) {
								LogUtil2.error("BluetoothCommManager",
										"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e2) {
								LogUtil2.warn("BluetoothCommManager",
										"--unknown Exception catched--13--");
							}
							/* 断开远端蓝牙设备的广播 */
							if(connectBroadcastThread != null) {
							connectBroadcastThread.quit();
							connectBroadcastThread = null;}else {
								LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
							}
							// 解状态广播
							try {
								appContext.unregisterReceiver(connectStateReceiver);
								connectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e) {
								LogUtil2.warn("BluetoothCommManager", "Receiver not registered--133--");
							} catch (Exception e1) {
								LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--14--");
							}
							updateConnectState(0);
							if (setupConnectionThread != null) {
								// The setup thread is cancelled before it is interrupted, and the
								// field is cleared so it is not used again.
								setupConnectionThread.cancel2();
								SetupConnectionThread thread_temp = setupConnectionThread;
								try {
									thread_temp.interrupt();
								} catch (Exception e2) {
									LogUtil2.warn("BluetoothCommManager",
											"Exception-1-thread_temp.interrupt Exception:" + e2);
								}
								setupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							LogUtil2.error("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
							openLock.unlock();
							return -2;
						} else {
							pairResult = 0;
							setupConnectionThread.setDaemon(true);
							setupConnectionThread.start();
							updateConnectState(1);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
				if (setupConnectionThread == null) {
					LogUtil2.error("BluetoothCommManager", "mSetupConnectionThread=null--1--");
					pairingThread.quit();
					try {
						appContext.unregisterReceiver(pairingReceiver);
					} catch (IllegalArgumentException e1) {
						LogUtil2.error("BluetoothCommManager",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
					} catch (Exception e2) {
						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--13--");
					}
					/* 断开远端蓝牙设备的广播 */
					if(connectBroadcastThread != null) {
					connectBroadcastThread.quit();
					connectBroadcastThread = null;}else {
						LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
					}
					// 解状态广播
					try {
						appContext.unregisterReceiver(connectStateReceiver);
						connectStateReceiverRegistered = false;
					} catch (IllegalArgumentException e1) {
						LogUtil2.warn("BluetoothCommManager", "Receiver not registered--133--");
					} catch (Exception e2) {
						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--14--");
					}
					updateConnectState(0);
					if (setupConnectionThread != null) {
						setupConnectionThread.cancel2();
						SetupConnectionThread thread_temp = setupConnectionThread;
						try {
							thread_temp.interrupt();
						} catch (Exception e2) {
							LogUtil2.warn("BluetoothCommManager",
									"Exception-1-thread_temp.interrupt Exception:" + e2);
						}
						setupConnectionThread = null;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					LogUtil2.error("BluetoothCommManager",
							"opendevice--mSetupConnectionThread=null,return -2");
					openLock.unlock();
					return -2;
				}
                setupConnectionThread.setDaemon(true);
				setupConnectionThread.start();
				updateConnectState(1);
			}
		} else {
			// A device that is already bonded, or is still bonding, skips createBond and is
			// connected directly.
			bondedLastTime = true;
			LogUtil2.warn("BluetoothCommManager", "bonded last time, connect directly");
			setupConnectionThread.setDaemon(true);
			setupConnectionThread.start();
			updateConnectState(1);
		}
		long start = System.currentTimeMillis();
		// This blocks up to 60 seconds for the setup thread to signal connectCondition. The
		// outcome is read from setupSucceeded afterwards, not from the return value of block, so a
		// timeout and a failed setup both take the failure branch below.
		connectCondition.block(60 * 1000);
		connectCondition.close();// 把连接条件标志设定为不允许
		long end = System.currentTimeMillis();
		long time = end - start;
		waitingForConnect = false;
		// The pairing receiver is needed only during open, so it is removed on both success and
		// failure. The disconnect receiver stays registered only while the connection succeeds.
		pairingThread.quit();
		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e) {
			LogUtil2.error("BluetoothCommManager",
					"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e2) {
			LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--15--");
		}
		if (setupSucceeded) {
			// This is an abort by the user that came during the wait. The setup succeeded, but its
			// resources are released through closeResourceInner and the call reports failure.
			if (mUserAbortedConnecting) {
				LogUtil2.error("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
				closeResourceInner();
				openLock.unlock();
				return -2;
			} else {
				LogUtil2.error("BluetoothCommManager", "creat CtrlThread");
				ctrlThread = new CtrlThread();
				ctrlThread.start();
				LogUtil2.error("BluetoothCommManager", "creat UnpackDataThread");
				unpackThread = new UnpackDataThread();
				unpackThread.start();
				// This short pause lets the control and unpack threads start before opened is set
				// and the connected state (2) is reported.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				opened = true;
				reconnecting = false;
				setupConnectionThread = null;
				updateConnectState(2);
				LogUtil2.error("BluetoothCommManager", "connecting bluetooth success");
				openLock.unlock();
				return 0;
			}
		} else {
			LogUtil2.error("BluetoothCommManager", "mSetupConnectionSuccess="+setupSucceeded);
			/* 断开远端蓝牙设备的广播 */
			if(connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;}else {
				LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
			}
			// 解状态广播
			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--133--");
			} catch (Exception e1) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--16--");
			}
			setupFailed = true;
			updateConnectState(0);
			if (setupConnectionThread != null) {
				
				// This thread is expected to open callbackCondition. The wait is limited to 10
				// seconds so that close cannot hang here before the setup thread is interrupted.
				new OpenBondConditionThread67().start();
				callbackCondition.block(10 * 1000);
				callbackCondition.close();
	
				SetupConnectionThread thread_temp = setupConnectionThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e1) {
					LogUtil2.warn("BluetoothCommManager",
							"Exception-1-thread_temp.interrupt Exception:" + e1);
				}
				setupConnectionThread = null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			LogUtil2.error("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			// A wait that ran to its 60 second limit returns -3 instead of -2. The check uses
			// 59000 ms so that timer jitter still counts as a timeout, and any earlier wake-up,
			// such as a setup thread that failed quickly, returns -2.
			if (time > 59000) {
				return -3;
			} else {
				return -2;
			}
		}
	}
    short pairCapability = (short) -1;
    ConditionVariable connectFailCondition = null;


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
	static BroadcastReceiver mBluetoothConnectState = new ConnectStateReceiver();
	SetupConnectionThread mSetupConnectionThread;
	private BluetoothAdapter mBluetoothAdapter;
	Lock mOpenLock = null;
	Lock mStateLock = null;
	boolean mOpened = false;
	boolean mReconnecting = false;
	boolean mSetupConnectionSuccess = false;
	ConditionVariable mConnectURLLb = null;
	ConditionVariable mPairingLb = null;
	CommunicationCallBack mCallBack = null;
	private HandlerThread mPairingThread2 = null;
	private Handler mBroadcastHandler3 = null;
	HandlerThread mPairingThread3 = null;
	private Handler mBroadcastHandler2 = null;
	boolean mSetupFailed = false;
	boolean mUserNotRecheck = false;
	boolean mRecheckStarted = false;
	short mPairResult = -1;
	CtrlThread mCtrlThread = null;
	UnpackDataThread mUnpackDataThread = null;
	ConditionVariable mCleanupConnectionLb = null;
	int mRetryCount = 0;
	String mPinCode = "0000";
	boolean mDeviceConnected = false;
	String mMACAdd = null;
	boolean mConnectDone = false;
	int mErrorCount = 0;
	boolean mAclDisconnected = false;
	int mCommMode = -1;
	boolean mBondRequestSent = false;
	BluetoothDevice mRemoteDevice = null;
	int mCreatBondCount = 0;
	int mCreatBondCount2 = 0;
	boolean mCloseCalled = false;
	FrameState mFrameState = FrameState.STX;
	ArrayList mHDLCSendBuffer = new ArrayList<>();
	ArrayList mHDLCRecBuffer = new ArrayList<>();
	FormatConvention3 mFrameParser = null;
	byte mSeqNumThis = 0;
	Object mBufferLock = new Object();
	boolean mUserBreakOpenProcess = false;
	boolean mPairingErr = false;
	int mLastError = -1;
	boolean mEnableSuccess = false;
	ConditionVariable mEnableLb = null;
	BluetoothAdapter mDefaultAdapter2 = null;
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver mBluetoothPairingRequest = new PairingRequestReceiver();

	/**
	 * Opens a duplex link to the device with the given MAC, pairing with pinCode if it is not
	 * bonded yet. Returns 0 when connected or already open, -1 for an invalid address, -3 when the
	 * 60 s connect wait ran out, and -2 for every other failure. The method is synchronized and
	 * also holds mOpenLock, so each return path below unlocks it first.
	 */
	@Override
	public synchronized int openDeviceWithSetpin(String identifiers,
			String pinCode, CommunicationCallBack cb) {
		mOpenLock.lock();

		if (mOpened) {
			mOpenLock.unlock();
			return 0;
		} else {
			LogUtil2.debug("BluetoothCommManager",
					"openDeviceWithSetpin(identifiers,pinCode,cb)");
			LogUtil2.debug("BluetoothCommManager", "mac=" + identifiers);
			LogUtil2.debug("BluetoothCommManager", "commMode = MODE_DUPLEX");
			mOpening = true;
			stopSearchDevices();
			mDeviceConnected = true;
			mPinCode = pinCode;
			mMACAdd = identifiers;
			mCallBack = cb;
			mConnectDone = false;
			mRetryCount = 0;
			mErrorCount = 0;
			// duplex mode
			mCommMode = 1;
			mLastError = -1;
			mBondRequestSent = false;
			// Created before createBond so the pairing receiver has a fresh variable to open. It
			// is set to null again after the wait.
			mPairingLb = new ConditionVariable();
			mCreatBondCount = 0;
			mUserBreakOpenProcess = false;
			// The static flags are reset here because they outlive a single open call.
			bondReceiverRegistered = false;
			mPairingErr = false;
			mStateLock = new ReentrantLock();
			closing = false;
			mSetupFailed = false;
			mUserNotRecheck = false;
			mRecheckStarted = false;
			mCreatBondCount2 = 0;
			mPairResult = -1;
			mCloseCalled = false;
			if (mScanTimeoutTimer != null) {
				LogUtil2.debug("BluetoothCommManager", "cancel mScanTimeoutTimer--4");
				mScanTimeoutTimer.cancel();
				mScanTimeoutTimer = null;
			}
			// reset communication parameters.
			synchronized (mBufferLock) {
				mFrameState = FrameState.STX;
				mHDLCSendBuffer.clear();
				mHDLCRecBuffer.clear();

				mFrameParser = new FormatConvention3();
				mSeqNumThis = 0;
			}

			// Checked before any adapter call. getRemoteDevice would reject a malformed address.
			if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
				LogUtil2.error("BluetoothCommManager",
						"bluetooth device is not legal," + identifiers);

				mOpenLock.unlock();

				return -1;
			}
			mBluetoothAdapter = mDefaultAdapter2;
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(identifiers);

			mRemoteDevice = device;
			connectedDevice = device;

			// if bluetooth is closed, open it.
			if (!mBluetoothAdapter.isEnabled()) {
				LogUtil2.error("BluetoothCommManager",
						"Bluetooth is not open,opening now!");
				HandlerThread thread = new HandlerThread(
						"BluetoothOPThread");
				thread.start();
				Handler mbluetoothOPThdHandler = new Handler(thread.getLooper());

				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				try {
					// Registered before enable() so the state change cannot arrive before a
					// receiver is listening.
					appContext.registerReceiver(bluetoothStateReceiver,
							new IntentFilter(
									BluetoothAdapter.ACTION_STATE_CHANGED),
							null, mbluetoothOPThdHandler);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
					LogUtil2.error("BluetoothCommManager",
							"IllegalStateException--1-3-");
					thread.quit();
					mOpenLock.unlock();
					return -2;
				} catch (Exception e1) {
					e1.printStackTrace();
					LogUtil2.error("BluetoothCommManager",
							"registerReceiver-unknow Exception catched--9--");
					thread.quit();
					mOpenLock.unlock();
					return -2;
				}
				// A false return means the enable request was refused. In that case the receiver
				// just registered is removed and its thread stopped before returning.
				boolean ret = mBluetoothAdapter.enable();

				if (ret) {

				} else {
					LogUtil2.error("BluetoothCommManager",
							"Bluetooth is opening failed !");

					try {
						appContext.unregisterReceiver(bluetoothStateReceiver);
					} catch (IllegalArgumentException e) {
						LogUtil2.debug("BluetoothCommManager",
								"IllegalArgumentException");
					} catch (Exception e) {
						LogUtil2.debug("BluetoothCommManager",
								"--unknown Exception catched--25--");
					}

					thread.quit();
					mOpenLock.unlock();
					return -2;
				}
				// wait for the state receiver to report the adapter as enabled
				mEnableLb.block(10000);
				mEnableLb.close();
				try {
					appContext.unregisterReceiver(bluetoothStateReceiver);

				} catch (IllegalArgumentException e) {
					LogUtil2.debug("BluetoothCommManager",
							"IllegalArgumentException");
				} catch (Exception e) {
					LogUtil2.debug("BluetoothCommManager",
							"--unknown Exception catched--26--");

				}

				thread.quit();

				if (!mEnableSuccess) {

					mOpenLock.unlock();
					return -2;
				}

			}
			if (mBluetoothAdapter.isDiscovering()) {
				LogUtil2.error("BluetoothCommManager",
						"is discovering, cancelDisCovery");
				mBluetoothAdapter.cancelDiscovery();// stop device search
			}
			// Pairing and bond-state broadcasts are delivered on their own looper, so the receiver
			// can signal mPairingLb while open blocks on it.
			mPairingThread2 = new HandlerThread(
					"vendorbluetoothmangerbroadcastthread");
			mPairingThread2.start();
			mBroadcastHandler3 = new Handler(mPairingThread2.getLooper());

			IntentFilter intentrequest = new IntentFilter();
			intentrequest
					.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			intentrequest
					.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// Highest priority, so this receiver gets ordered pairing broadcasts before other
			// receivers.
			intentrequest.setPriority(Integer.MAX_VALUE);

			try {
				appContext.registerReceiver(mBluetoothPairingRequest,
						intentrequest, null, mBroadcastHandler3);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				LogUtil2.error("BluetoothCommManager",
						"IllegalStateException--2-3-");
				mPairingThread2.quit();
				mOpenLock.unlock();

				return -2;
			} catch (Exception e1) {
				e1.printStackTrace();
				LogUtil2.error("BluetoothCommManager",
						"registerReceiver-unknow Exception catched--10--");
				mPairingThread2.quit();
				mOpenLock.unlock();

				return -2;
			}
			mAclDisconnected = false;
			LogUtil2.debug("BluetoothCommManager",
					"opendeviceWithsetpin()--ConnectStateReceiverRegistered="
							+ connectStateReceiverRegistered);
			// connectStateReceiverRegistered is static, so the ACL receiver is registered once
			// across opens. When the flag is false, an unregister is tried first;
			// IllegalArgumentException there only means it was not registered.
			if (!connectStateReceiverRegistered) {
				// register ACTION_ACL_DISCONNECTED, unregister first
				try {
					appContext.unregisterReceiver(mBluetoothConnectState);
					connectStateReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					LogUtil2.debug("BluetoothCommManager",
							"Receiver not registered--9--");
				} catch (Exception e) {
					LogUtil2.debug("BluetoothCommManager",
							"--unknown Exception catched--27--");

				}

				mPairingThread3 = new HandlerThread(
						"vendorbluetoothmangerbroadcastthreadconnect");
				mPairingThread3.start();
				mBroadcastHandler2 = new Handler(
						mPairingThread3.getLooper());

				IntentFilter intent = new IntentFilter();
				intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				intent.setPriority(Integer.MAX_VALUE);

				try {
					// If this fails, the pairing receiver registered above is also undone, so no
					// receiver is left behind on a -2 return.
					appContext.registerReceiver(mBluetoothConnectState,
							intent, null, mBroadcastHandler2);
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
					LogUtil2.error("BluetoothCommManager",
							"IllegalStateException--3-3-");
					mPairingThread2.quit();
					try {
						appContext.unregisterReceiver(mBluetoothPairingRequest);
					} catch (IllegalArgumentException e) {
						LogUtil2.error("BluetoothCommManager",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
					} catch (Exception e) {
						LogUtil2.debug("BluetoothCommManager",
								"--unknown Exception catched--28--");
					}
					mPairingThread3.quit();

					mOpenLock.unlock();

					return -2;
				} catch (Exception e1) {
					e1.printStackTrace();
					LogUtil2.error("BluetoothCommManager",
							"registerReceiver-unknow Exception catched--11--");
					mPairingThread2.quit();
					try {
						appContext.unregisterReceiver(mBluetoothPairingRequest);
					} catch (IllegalArgumentException e) {
						LogUtil2.error("BluetoothCommManager",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
					} catch (Exception e) {
						LogUtil2.debug("BluetoothCommManager",
								"--unknown Exception catched--28--");
					}
					mPairingThread3.quit();
					mOpenLock.unlock();

					return -2;
				}
				// Set only after a successful registration. Failure and cleanup paths clear it
				// again when they unregister.
				connectStateReceiverRegistered = true;
			}

			// Cleared before the setup thread exists, so only the new attempt can set it to true.
			mSetupConnectionSuccess = false;
			mSetupConnectionThread = new SetupConnectionThread(
					device);

			LogUtil2.debug("BluetoothCommManager",
					"opendevice()--cancelDiscovery");

			mBluetoothAdapter.cancelDiscovery();// stop device search

			LogUtil2.debug("BluetoothCommManager", "phone model=" + Build.MODEL);
			// A frameLength of 0 skips bonding entirely and goes straight to the connect thread.
			if (frameLength == 0) {
				LogUtil2.debug("BluetoothCommManager",
						"par file indicate this phone can not pair here.");
				mSetupConnectionThread.setDaemon(true);
				mSetupConnectionThread.start();
				setStateCode(1);
			} else {
				// Only an unbonded device goes through createBond. An already bonded or bonding
				// device connects directly, and bondedLastTime records which path was taken.
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					bondedLastTime = false;
					try {
						boolean isCreateSuccess = ClsUtils
								.createBond(device.getClass(),
										device);
						if (!isCreateSuccess) {
							LogUtil2.error("BluetoothCommManager",
									"ClsUtils.createBond fail.");
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setStateCode(1);
						} else {
							LogUtil2.debug("BluetoothCommManager",
									"opendevice()--wait pair");
							// Waits up to 40 s for the bond receiver. resp is true only if the
							// wait was signalled rather than timed out.
							boolean resp = mPairingLb
									.block(40000);
							mPairingLb.close();
							mPairingLb = null;
							if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
								// pair success, then connect
								mSetupConnectionThread
										.setDaemon(true);
								mSetupConnectionThread.start();
								setStateCode(1);
							} else {
								LogUtil2.info(
										"BluetoothCommManager",
										"pairing=" + mPairingErr + ",block ret="
												+ resp + ",creabBondCount="
												+ mCreatBondCount);
								// This is reached only when the device is still not bonded after
								// the 40 s wait. It fails when the receiver flagged a pairing
								// error, or when the wait was signalled while fewer than 6 bond
								// attempts were counted. In every other case (a timeout, or 6 or
								// more attempts) the code still tries to connect, with mPairResult
								// set to 0.
								if (mPairingErr
										|| (resp && mCreatBondCount < 6)) {

									mPairingThread2.quit();

									try {
										appContext
												.unregisterReceiver(mBluetoothPairingRequest);
									} catch (IllegalArgumentException e1) {
										LogUtil2.error(
												"BluetoothCommManager",
												"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
									} catch (Exception e1) {
										LogUtil2.debug("BluetoothCommManager",
												"--unknown Exception catched--29--");
									}

									if (mPairingThread3 != null) {
										mPairingThread3.quit();
										mPairingThread3 = null;
									} else {
										LogUtil2.debug("BluetoothCommManager",
												"broadcastThreadConnect=null");
									}
									try {
										appContext
												.unregisterReceiver(mBluetoothConnectState);
										connectStateReceiverRegistered = false;
									} catch (IllegalArgumentException e1) {
										LogUtil2.debug("BluetoothCommManager",
												"Receiver not registered--133--");
									} catch (Exception e1) {
										LogUtil2.debug("BluetoothCommManager",
												"--unknown Exception catched--30--");
									}
									setStateCode(0);
									if (mSetupConnectionThread != null) {
										mSetupConnectionThread.cancel2();
										SetupConnectionThread thread_temp = mSetupConnectionThread;
										try {
											thread_temp.interrupt();
										} catch (Exception e) {
											LogUtil2.debug(
													"BluetoothCommManager",
													"Exception-1-thread_temp.interrupt Exception:"
															+ e);
										}
										mSetupConnectionThread = null;
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									LogUtil2.error("BluetoothCommManager",
											"opendevice--pair timeout or pinCode wrong");
									mOpenLock.unlock();

									return -2;
								} else {
									// Connects even though bonding was not confirmed.
									mPairResult = 0;
									mSetupConnectionThread
											.setDaemon(true);
									mSetupConnectionThread.start();
									setStateCode(1);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil2.error("BluetoothCommManager",
								"Exception e--ClsUtils.createBond fail.");
						if (mSetupConnectionThread == null) {
							LogUtil2.error("BluetoothCommManager",
									"mSetupConnectionThread=null--3--");
							mPairingThread2.quit();

							try {
								appContext
										.unregisterReceiver(mBluetoothPairingRequest);
							} catch (IllegalArgumentException e1) {
								LogUtil2
										.error("BluetoothCommManager",
												"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
							} catch (Exception e1) {
								LogUtil2.debug("BluetoothCommManager",
										"--unknown Exception catched--29--");
							}

							if (mPairingThread3 != null) {
								mPairingThread3.quit();
								mPairingThread3 = null;
							} else {
								LogUtil2.debug("BluetoothCommManager",
										"broadcastThreadConnect=null");
							}
							try {
								appContext
										.unregisterReceiver(mBluetoothConnectState);
								connectStateReceiverRegistered = false;
							} catch (IllegalArgumentException e1) {
								LogUtil2.debug("BluetoothCommManager",
										"Receiver not registered--133--");
							} catch (Exception e1) {
								LogUtil2.debug("BluetoothCommManager",
										"--unknown Exception catched--30--");
							}
							setStateCode(0);
							if (mSetupConnectionThread != null) {
								mSetupConnectionThread.cancel2();
								SetupConnectionThread thread_temp = mSetupConnectionThread;
								try {
									thread_temp.interrupt();
								} catch (Exception e2) {
									LogUtil2.debug(
											"BluetoothCommManager",
											"Exception-1-thread_temp.interrupt Exception:"
													+ e2);
								}
								mSetupConnectionThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							LogUtil2.error(
									"BluetoothCommManager",
									"opendevice--mSetupConnectionThread=null,return -2");
							mOpenLock.unlock();

							return -2;
						} else {
							mSetupConnectionThread.setDaemon(true);
							mSetupConnectionThread.start();
							setStateCode(1);
						}
					}
				} else {
					bondedLastTime = true;
					LogUtil2.debug("BluetoothCommManager",
							"bonded last time, connect directly");
					mSetupConnectionThread.setDaemon(true);
					mSetupConnectionThread.start();
					setStateCode(1);
				}
			}
			// wait for the setup thread to report the connection result
			long start = System.currentTimeMillis();
			mConnectURLLb.block(60000);
			mConnectURLLb.close();
			long gap = System.currentTimeMillis() - start;
			waitingForConnect = false;

			// Pairing broadcasts are no longer needed once connecting has finished, whether it
			// succeeded or not.
			mPairingThread2.quit();

			try {
				appContext.unregisterReceiver(mBluetoothPairingRequest);
			} catch (IllegalArgumentException e1) {
				LogUtil2
						.error("BluetoothCommManager",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
			} catch (Exception e1) {
				LogUtil2.debug("BluetoothCommManager",
						"--unknown Exception catched--31--");
			}

			if (mSetupConnectionSuccess) {
				// A user break that arrives during a successful setup is still treated as a
				// failure, and the resources are released.
				if (mUserBreakOpenProcess) {
					LogUtil2.error("BluetoothCommManager",
							"connecting bluetooth failed,beacuse user BreakOpenProcess--3");
					closeResourceInner();
					mOpenLock.unlock();
					return -2;
				}
				LogUtil2.error("BluetoothCommManager", "creat CtrlThread");
				// Both data threads are started before mOpened is set, so a caller that sees the
				// device as open already has the reader and unpacker running.
				mCtrlThread = new CtrlThread();
				mCtrlThread.start();
				LogUtil2.error("BluetoothCommManager", "creat UnpackDataThread");
				mUnpackDataThread = new UnpackDataThread();
				mUnpackDataThread.start();

				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// The ACL receiver stays registered while the device is open, so disconnects can
				// be noticed after open returns.
				mOpened = true;
				mReconnecting = false;

				setStateCode(2);
				mSetupConnectionThread = null;
				LogUtil2.error("BluetoothCommManager",
						"connecting bluetooth success");
				mOpenLock.unlock();
				return 0;
			} else {
				LogUtil2.error(
						"BluetoothCommManager",
						"mSetupConnectionSuccess="
								+ mSetupConnectionSuccess);
				if (mPairingThread3 != null) {
					mPairingThread3.quit();
					mPairingThread3 = null;
				} else {
					LogUtil2.debug("BluetoothCommManager",
							"broadcastThreadConnect=null");
				}
				try {
					appContext
							.unregisterReceiver(mBluetoothConnectState);
					connectStateReceiverRegistered = false;

				} catch (IllegalArgumentException e1) {
					LogUtil2.debug("BluetoothCommManager",
							"Receiver not registered--133--");

				} catch (Exception e1) {
					LogUtil2.debug("BluetoothCommManager",
							"--unknown Exception catched--32--");
				}
				// mSetupFailed is set before the cleanup thread starts, and the cleanup waits at
				// most 10 s before the setup thread is interrupted.
				mSetupFailed = true;
				setStateCode(0);

				if (mSetupConnectionThread != null) {
					new ConnectCleanupThread().start();
					mCleanupConnectionLb.block(10000);
					mCleanupConnectionLb.close();
					SetupConnectionThread thread_temp = mSetupConnectionThread;
					try {
						thread_temp.interrupt();
					} catch (Exception e2) {
						LogUtil2.debug(
								"BluetoothCommManager",
								"Exception-1-thread_temp.interrupt Exception:"
										+ e2);
					}
					mSetupConnectionThread = null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				LogUtil2.error("BluetoothCommManager",
						"connecting bluetooth failed");
				mOpenLock.unlock();
				// -3 when the whole connect wait timed out
				if (gap > 59000) {
					return -3;
				}
				return -2;
			}
		}
	}
    private static final String TAG = "BluetoothCommManager";
    ConditionVariable closeWait = null;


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
	ConditionVariable setupFailCondition = null;
	BluetoothDevice targetDevice = null;
    
	@Override
	public synchronized int openDevice(String mac, CommunicationCallBack callBack, CommunicationMode commMode) {
		openLock.lock();
		// Repeated opens are idempotent: once opened is set, later calls return 0 and do not reset
		// any state or callbacks.
		if (opened) {
			openLock.unlock();
			return 0;
		}	
		LogUtil2.warn("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
		LogUtil2.warn("BluetoothCommManager", "mac=" + mac);
		
		// Only MODE_DUPLEX (stored as 1) and MODE_MASTERSLAVE (stored as 0) are accepted; anything
		// else returns -3 before any state is reset.
		if (commMode == CommunicationMode.MODE_DUPLEX) {
			this.commMode = 1;
			LogUtil2.warn("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
		}else if (commMode == CommunicationMode.MODE_MASTERSLAVE) {
			this.commMode = 0;
			LogUtil2.warn("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
		}else {
			LogUtil2.warn("BluetoothCommManager", "opening device--CommunicationMode error");
			openLock.unlock();
			return -3;
		}
		
		opening = true;
		
		// Any running device search is stopped first, because an ongoing scan slows the connection
		// attempt made below.
		CommunicationManagerBase.stopSearchDevices();
		this.macAddress = mac;
		this.callBack = callBack;

		dataReady = false;
		retryCount = 0;

		errorCount = 0;
		
		lastError2 = -1;
		
		
		bondRequestSent = false;
		
		
		// A new ConditionVariable is made per open, since the pairing branch below sets this field
		// to null once it has waited on it.
		pairCondition = new ConditionVariable();
		bondAttempts = 0;
		
		userAborted = false;
		bondReceiverRegistered = false;
		
		pairing = false;
		stateLock = new ReentrantLock();
		
		closing = false;
		setupFailed = false;
		frameError = false;
		aborted = false;
		
		bondRetryCount = 0;
		pairResult = -1;
		aborted2 = false;
		// A scan timer left from an earlier attempt is cancelled so it cannot fire during this
		// open.
		if (scanTimeoutTimer != null) {
			LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
			scanTimeoutTimer.cancel();
			 scanTimeoutTimer = null;
		}
	
	     // 初始化内置状态机
	     synchronized (bufferLock) {
	       frameState = FrameState.STX;
	       sendQueue.clear();
	       receiveQueue.clear();
	       frameParser = new CommandPacket();
	       sequenceNumber = 0;
	     }
		 // The address is checked only after the state reset, so an invalid MAC still leaves the
		 // queues and flags cleared before returning -1.
		 if (!BluetoothAdapter.checkBluetoothAddress(mac)) {			
				LogUtil2.error("BluetoothCommManager", "bluetooth device is not legal," + mac);
				openLock.unlock();
				return  -1;	
			} 
		bluetoothAdapter = defaultAdapter;
		BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(mac);
		targetDevice = remoteDevice;
		// The static connectedDevice is shared across instances and is what the static
		// connect-state receiver compares against.
		connectedDevice = remoteDevice;
		/********************************************************
		 *  检测蓝牙是否打开 
		 *********************************************************/
		if (!bluetoothAdapter.isEnabled()) {
			LogUtil2.error("BluetoothCommManager", "Bluetooth is not open,opening now!");			 
			HandlerThread bluetoothOPThread = new HandlerThread("BluetoothOPThread");
			bluetoothOPThread.start();
			 Handler bluetoothOPHandler = new Handler(bluetoothOPThread.getLooper());						
								
			// Short pause after starting the handler thread, before its looper is used to deliver
			// the state-change broadcast.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}	
			 try{
				 appContext.registerReceiver(bluetoothStateReceiver, new IntentFilter(
						 BluetoothAdapter.ACTION_STATE_CHANGED), null, bluetoothOPHandler);
			}catch(IllegalStateException ise){
				ise.printStackTrace();
				LogUtil2.error("BluetoothCommManager", "IllegalStateException--1-5-");
				bluetoothOPThread.quit();
				openLock.unlock();
				return -2;				
			} catch(Exception e){
                e.printStackTrace();						
				
				LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--15--");
				bluetoothOPThread.quit();
				openLock.unlock();
				return -2;					
			}
			
			// enable() returning false means the request was refused outright, so the receiver is
			// removed and -2 is returned without waiting.
			if (!bluetoothAdapter.enable()) {
				LogUtil2.error("BluetoothCommManager", "Bluetooth is opening failed !");				
				try {
					appContext.unregisterReceiver(bluetoothStateReceiver);
				} catch (IllegalArgumentException ex) {
					
					LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
				}catch (Exception ee) {
						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--41--");						
			      }				
				bluetoothOPThread.quit();				
				openLock.unlock();
				return -2;
			}	
			
						
			// Waits up to 10 s for the state receiver to open enableCondition; on timeout
			// execution continues and success is judged by bondSucceeded below.
			enableCondition.block(10000);
			// close() re-arms the condition so a later open blocks again instead of passing
			// straight through.
			enableCondition.close();
	         // 不管蓝牙是否打开成功，都要脱之前绑定的监听广播receiver
			try {
				appContext.unregisterReceiver(bluetoothStateReceiver);
			} catch (IllegalArgumentException ex) {
				
				LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
			}catch (Exception ee) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--42--");						
		      }	
			bluetoothOPThread.quit();
			
			// bondSucceeded is the flag this path treats as "adapter enabled"; if it is not set,
			// open fails with -2.
			if (! bondSucceeded) {			
				openLock.unlock();
				return -2;
			}			

		}// if (!adapter.isEnabled())结束
		/*******************************************************
		 *             检测蓝牙是否打开结束
		 *******************************************************/	

		if (bluetoothAdapter.isDiscovering())
		{
			LogUtil2.error("BluetoothCommManager", "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}
		
		// bonded things
		pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
		pairingThread.start();
		pairingHandler = new Handler(pairingThread.getLooper());
		
		final IntentFilter pairingFilter = new IntentFilter();
		pairingFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		pairingFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Maximum priority so this receiver sees pairing requests and bond changes ahead of other
		// receivers of the same ordered broadcast.
		pairingFilter.setPriority(Integer.MAX_VALUE);

		try {
			appContext.registerReceiver(
					pairingReceiver, pairingFilter, null, pairingHandler);
		}catch (IllegalStateException ise) {			
			
			ise.printStackTrace();
			LogUtil2.error("BluetoothCommManager", "IllegalStateException--2-5-");
			pairingThread.quit();
			openLock.unlock();
			return -2;					
		} catch(Exception e){
             e.printStackTrace();						
				
	         LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--16--");
		     pairingThread.quit();
		     openLock.unlock();
			 return -2;					
		} 
		
		closeRequested = false;

		// 注册连接断开广播接收者
		LogUtil2.warn("BluetoothCommManager" ,"opendevice()--ConnectStateReceiverRegistered="+connectStateReceiverRegistered);
		// The receiver is static and shared, so it is registered only once. A stray registration
		// is removed first, and an IllegalArgumentException here just means none existed.
		if (!connectStateReceiverRegistered) { //没注册过
		    try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;			
			} catch (IllegalArgumentException ex) {			
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--8--");		
			}catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--43--");						
			}
		    
		    connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
		    connectBroadcastThread.start();
		    connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
		    
		    final IntentFilter disconnectFilter = new IntentFilter();
	        disconnectFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);    		    	
            disconnectFilter.setPriority(Integer.MAX_VALUE);    		    	
            try {
				 appContext.registerReceiver(connectStateReceiver, disconnectFilter,
				null, connectBroadcastHandler);
			} catch (IllegalStateException ise) {
					ise.printStackTrace();
					LogUtil2.error("BluetoothCommManager", "IllegalStateException--3-5-");
					pairingThread.quit();
					try {
						appContext.unregisterReceiver(pairingReceiver);
					} catch (IllegalArgumentException ex) {						
						LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					}catch (Exception eee) {
						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--44--");						
					}
			    connectBroadcastThread.quit();			
			    	openLock.unlock();
					return -2;					
			} catch(Exception e){
					e.printStackTrace();						
						
					LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--17--");
					pairingThread.quit();
					try {
						appContext.unregisterReceiver(pairingReceiver);
					} catch (IllegalArgumentException ex) {						
						LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
					}catch (Exception eee) {
						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--44--");						
					}
					connectBroadcastThread.quit();			
					openLock.unlock();
					return -2;					
			}
            // Set only after registration succeeds; both failure paths above return before this
            // line, leaving the flag false.
            connectStateReceiverRegistered = true;
		}
		
	
	

		setupSucceeded = false;
	    setupConnectionThread = new SetupConnectionThread(remoteDevice);
		
		// If discovery is in progress, further attempts to connect to a device
		// will be slowed significantly, so discovery is stopped before attempting a connection.
		LogUtil2.warn("BluetoothCommManager" ,"opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();

		
		LogUtil2.warn("BluetoothCommManager", "phone model=" + Build.MODEL);
		
		// frameLength 0 skips pairing entirely and connects straight away; its default is -1, so
		// this path runs only when something sets it to 0.
		if ( frameLength == 0) {
				LogUtil2.warn("BluetoothCommManager", "par file indicate this phone can not pair here.");
				setupConnectionThread.setDaemon(true);
				setupConnectionThread.start();
				setStateCode(1);
			} else if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {// 未配对
				bondedLastTime = false;
				try {
					  boolean ret = BluetoothReflect.createBond(remoteDevice.getClass(), remoteDevice);
					  // If createBond reports failure, the connection is still attempted, since
					  // the link setup may pair by itself.
					  if (!ret) {
						   LogUtil2.error("BluetoothCommManager", "ClsUtils.createBond fail.");
						   setupConnectionThread.setDaemon(true);
						   setupConnectionThread.start();
						   setStateCode(1);
					    }else {
					    	LogUtil2.warn("BluetoothCommManager", "opendevice()--wait pair");
					    	// Waits up to 40 s for the pairing receiver to open pairCondition; ret
					    	// is false on timeout.
					    	ret = pairCondition.block(1000 * 40);
					    	pairCondition.close();
					    	pairCondition = null;
					    	if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					    		// 可能性2--已配对，直接建链
					    		setupConnectionThread.setDaemon(true);
								setupConnectionThread.start();
								setStateCode(1);
					    	}else {
					    		  LogUtil2.debug("BluetoothCommManager", "pairing=" + pairing+ ",block ret=" + ret  + ",creabBondCount=" + bondAttempts);
								   
							      // Not pairing and timed out means no pairing dialog ever
							      // arrived, so pairResult 0 is set and a connect is tried anyway.
							      if (!pairing && !ret) {// 可能性3
							    	  pairResult = 0;
							    	  setupConnectionThread.setDaemon(true);
									  setupConnectionThread.start();
								      setStateCode(1);
							      }else {
							    	  // A pairing still in progress, or fewer than 6 bond
							    	  // attempts, counts as a pairing timeout or a wrong PIN. All
							    	  // receivers and threads are torn down and -2 is returned.
							    	  if (pairing || bondAttempts < 6) {// 可能性4
							    		  pairingThread.quit();
								    		   try {
													 appContext.unregisterReceiver(pairingReceiver);
												} catch (IllegalArgumentException ex) {				
													LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
												}catch (Exception eee) {
													LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--45--");						
											    }
								    		  
								     if (connectBroadcastThread != null) {			
									 	connectBroadcastThread.quit();	
									 	connectBroadcastThread = null;					
								 	}else {
								 		LogUtil2.warn("BluetoothCommManager","broadcastThreadConnect=null");
								 	}
								 try {
										appContext.unregisterReceiver(connectStateReceiver);
										connectStateReceiverRegistered = false;			
									} catch (IllegalArgumentException ex) {			
										LogUtil2.warn("BluetoothCommManager", "Receiver not registered--133--");		
									}catch (Exception e) {
										LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--46--");						
									}
								 // State code 0 is set before the setup thread is cancelled, so
								 // listeners see the failure first.
								 setStateCode(0);
									
									if (setupConnectionThread != null) {
										setupConnectionThread.cancel2();
										final SetupConnectionThread thread_temp = setupConnectionThread;										
										try {
											thread_temp.interrupt();
										}catch (Exception e) {
											LogUtil2.warn("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:"+e);											
										}										
										setupConnectionThread = null;
									}
									
									
									try {
										// Short pause so the interrupted setup thread can wind
										// down before returning.
										Thread.sleep(100);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}									
									LogUtil2.error("BluetoothCommManager",  "opendevice--pair timeout or pinCode wrong");
									openLock.unlock();
									return -2;							    		  
							    	  }// 可能性4结束
							    	  
							    	  // 可能性5	
							    	  pairResult = 0;
								      setupConnectionThread.setDaemon(true);
									  setupConnectionThread.start();
								      setStateCode(1);
							  
							      }// 可能性5结束
					    	}
					    }
					}catch (Exception e) {
						 e.printStackTrace();
						LogUtil2.error("BluetoothCommManager","Exception e--ClsUtils.createBond fail.");
						// Only on this exception path can setupConnectionThread be null, and
						// without it there is nothing to start. Otherwise the connect is tried
						// despite the exception.
						if (setupConnectionThread == null) {
							  LogUtil2.error("BluetoothCommManager", "mSetupConnectionThread=null--5--");							
							  pairingThread.quit();
				    		  try {
								  appContext.unregisterReceiver(pairingReceiver);
							  }catch (IllegalArgumentException ex) {				
								LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
							  }catch (Exception eee) {
								LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--45--");						
							  }
				    		  
							     if (connectBroadcastThread != null) {			
								 	connectBroadcastThread.quit();	
								 	connectBroadcastThread = null;					
							 	}else {
							 		LogUtil2.warn("BluetoothCommManager","broadcastThreadConnect=null");
							 	}
							 try {
									appContext.unregisterReceiver(connectStateReceiver);
									connectStateReceiverRegistered = false;			
								} catch (IllegalArgumentException ex) {			
									LogUtil2.warn("BluetoothCommManager", "Receiver not registered--133--");		
								}catch (Exception e2) {
									LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--46--");						
								}
							 setStateCode(0);
								
								if (setupConnectionThread != null) {
									setupConnectionThread.cancel2();
									final SetupConnectionThread thread_temp = setupConnectionThread;										
									try {
										thread_temp.interrupt();
									}catch (Exception e3) {
										LogUtil2.warn("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:"+e3);											
									}										
									setupConnectionThread = null;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}									
							  LogUtil2.error("BluetoothCommManager",  "opendevice--mSetupConnectionThread=null,return -2");
							  openLock.unlock();
							  return -2;
							
						}// if (mSetupConnectionThread == null)
						
						 setupConnectionThread.setDaemon(true);
						 setupConnectionThread.start();
					      setStateCode(1);
					}
			}else {
				bondedLastTime = true;
				LogUtil2.warn("BluetoothCommManager", "bonded last time, connect directly");
				setupConnectionThread.setDaemon(true);
				setupConnectionThread.start();
				setStateCode(1);
			}

		// The receiver path opens connectCondition when setup ends. The 60 s wait is measured so a
		// timeout can be reported with its own code.
		long connectStartTimeStamp = System.currentTimeMillis();
		connectCondition.block(60000);
		connectCondition.close();
		long connectEndTimeStamp = System.currentTimeMillis();
		long connectSpendTime =  (connectEndTimeStamp - connectStartTimeStamp);
		
		waitingForConnect = false;
		
        // The pairing receiver is needed only while connecting, so it is removed whether or not
        // setup succeeded.
        pairingThread.quit();		
		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException ex) {				
			LogUtil2.error("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
		}catch (Exception e) {
			LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--47--");						
	   }	
		
		if (setupSucceeded) {
			// A user abort that arrives during a successful setup still wins: resources are closed
			// and -2 is returned.
			if (userAborted) {
				LogUtil2.error("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
				closeResourceInner();
				openLock.unlock();
				return -2;
			}

			LogUtil2.error("BluetoothCommManager", "creat CtrlThread");
			// The control and unpack threads start only after the link is up, and before opened is
			// set, so data handling is running when callers see the device as open.
			ctrlThread = new CtrlThread();
			ctrlThread.start();
			LogUtil2.error("BluetoothCommManager", "creat UnpackDataThread");
			unpackThread = new UnpackDataThread();
			unpackThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			opened = true;
			reconnecting = false;
			setStateCode(2);
			// The setup thread's work is done; clearing the reference stops later cleanup from
			// interrupting it.
			setupConnectionThread = null;
			LogUtil2.error("BluetoothCommManager", "connecting bluetooth success");
			openLock.unlock();
			return 0;

		} else {
			LogUtil2.error("BluetoothCommManager", "mSetupConnectionSuccess=" + setupSucceeded);
               if (connectBroadcastThread != null) {			
					connectBroadcastThread.quit();	
					connectBroadcastThread = null;					
				}else {
					LogUtil2.warn("BluetoothCommManager","broadcastThreadConnect=null");
				}
				try {
					appContext.unregisterReceiver(connectStateReceiver);
					connectStateReceiverRegistered = false;			
				} catch (IllegalArgumentException ex) {			
					LogUtil2.warn("BluetoothCommManager", "Receiver not registered--133--");		
				}catch (Exception e3) {
					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--48--");						
				}	
                    
			setupFailed = true;
			setStateCode(0);
			if (setupConnectionThread != null) {
				// ConnectFailHandler runs the failure cleanup on its own thread; at most 10 s is
				// spent waiting for it to signal setupFailCondition.
				final ConnectFailHandler t = new ConnectFailHandler();
				t.start();
				 setupFailCondition.block(10000);
				 setupFailCondition.close();
				 
				 
				final SetupConnectionThread thread_temp = setupConnectionThread;											
					try {
						thread_temp.interrupt();
					}catch (Exception e4) {
						LogUtil2.warn("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:"+e4);											
					}										
					setupConnectionThread = null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogUtil2.error("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			// More than 59 s elapsed means the 60 s connect wait ran out, so -3 is returned. For
			// example, 60000 ms gives -3 and a failure after 5000 ms gives -2.
			if (connectSpendTime > 59000){
				return -3;
			}else{
				return -2;
			}
		}
	}
	boolean reconnectMode = false;
	boolean bluetoothEnabled = false;

	
	//////////////////////////////////////////////////////
	//以下是文件下载的变量。
    private List downloadQueue;
	byte[] receiveBuffer;
	boolean downloadAborted;
	CommCallback activeCallback;
	private boolean downloadSuspended;
	//End///////////////////////////////////////////////////
	
	private boolean downloadIdle = true;
	
	//记录下载文件的回调函数
	CommCallback downloadCallBack;

    /**
     * Runs under the instance monitor and openLock, so a second open waits here and then returns 0
     * at once if the first one succeeded. Every return path releases openLock before leaving.
     * Returns 0 when connected, -1 for an address that fails the format check, -2 for adapter,
     * receiver or connection failures, and -3 when the connection wait ran to about the full
     * timeout.
     */
    private synchronized int openDeviceForReconnect(String identifiers) {
    	int result = 0;
    	openLock.lock();
    	if (opened) {
    		openLock.unlock();
    	} else {
    		LogUtil2.warn("BluetoothCommManager", "openDeviceForReconnect(String identifiers)");
    		LogUtil2.warn("BluetoothCommManager", "mac=" + identifiers);
    		// The frame state, queues, parser and sequence number are reset together under
    		// bufferLock, so the worker threads never see a half-reset transaction state.
    		synchronized (bufferLock) {
    			frameState = FrameState.STX;
    			sendQueue.clear();
    			receiveQueue.clear();
    			frameParser = new CommandPacket();
    			sequenceNumber = 0;
    		}
    		lastError = -1;
    		reconnectMode = true;
    		bondReceiverRegistered = false;
    		// A fresh stateLock is created on each open attempt rather than being reused.
    		stateLock = new ReentrantLock();
    		closing = false;
    		setupFailed = false;
    		closeRequested = false;
    		bondRetryCount = 0;
    		pairResult = -1;
    		frameError = false;
    		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
    			LogUtil2.error("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
    			openLock.unlock();
    			result = -1;
    		} else {
    			// The adapter comes from defaultAdapter, which must be set before this call or the
    			// address lookup fails.
    			bluetoothAdapter = defaultAdapter;
    			BluetoothDevice device = connectedDevice = bluetoothAdapter.getRemoteDevice(identifiers);
    			// Turn the adapter on first and wait for the state change broadcast
    			if (!bluetoothAdapter.isEnabled()) {
    				LogUtil2.error("BluetoothCommManager", "Bluetooth is not open,opening now!");
    				HandlerThread opThread = new HandlerThread("BluetoothOPThread");
    				opThread.start();
    				Handler opHandler = new Handler(opThread.getLooper());
    				try {
    					// Short pause after starting the handler thread, before the receiver is
    					// registered on its looper.
    					Thread.sleep(200L);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				try {
    					appContext.registerReceiver(bluetoothStateReceiver,
    							new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), null, opHandler);
    				} catch (IllegalStateException e) {
    					e.printStackTrace();
    					LogUtil2.error("BluetoothCommManager", "IllegalStateException--1-6-");
    					opThread.quit();
    					openLock.unlock();
    					return -2;
    				} catch (Exception e) {
    					e.printStackTrace();
    					LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--18--");
    					opThread.quit();
    					openLock.unlock();
    					return -2;
    				}
    				// If enable() refuses, the state receiver registered just above is removed
    				// before returning, so it does not stay attached.
    				if (!bluetoothAdapter.enable()) {
    					LogUtil2.error("BluetoothCommManager", "Bluetooth is opening failed !");
    					try {
    						appContext.unregisterReceiver(bluetoothStateReceiver);
    					} catch (IllegalArgumentException e) {
    						LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
    					} catch (Exception e) {
    						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--49--");
    					}
    					opThread.quit();
    					openLock.unlock();
    					return -2;
    				}
    				// Waits up to 10 s for the state-change receiver to open enableCondition.
    				// bluetoothEnabled is checked afterwards, because block also returns on
    				// timeout.
    				enableCondition.block(10000L);
    				// Closing here keeps a leftover signal from letting a later enable pass
    				// without waiting.
    				enableCondition.close();
    				try {
    					appContext.unregisterReceiver(bluetoothStateReceiver);
    				} catch (IllegalArgumentException e) {
    					LogUtil2.warn("BluetoothCommManager", "IllegalArgumentException");
    				} catch (Exception e) {
    					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--50--");
    				}
    				opThread.quit();
    				if (!bluetoothEnabled) {
    					openLock.unlock();
    					return -2;
    				}
    			}
    			// An active discovery is cancelled before connecting.
    			if (bluetoothAdapter.isDiscovering()) {
    				LogUtil2.error("BluetoothCommManager", "is discovering, cancelDisCovery");
    				bluetoothAdapter.cancelDiscovery();
    			}
    			pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
    			pairingThread.start();
    			pairingHandler = new Handler(pairingThread.getLooper());
    			IntentFilter pairingFilter = new IntentFilter();
    			pairingFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
    			// Maximum priority so this receiver gets the pairing request ahead of other
    			// receivers.
    			pairingFilter.setPriority(Integer.MAX_VALUE);
    			try {
    				appContext.registerReceiver(pairingReceiver, pairingFilter, null, pairingHandler);
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    				LogUtil2.error("BluetoothCommManager", "IllegalStateException--2-6-");
    				pairingThread.quit();
    				openLock.unlock();
    				return -2;
    			} catch (Exception e) {
    				e.printStackTrace();
    				LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--19--");
    				pairingThread.quit();
    				openLock.unlock();
    				return -2;
    			}
    			bondRequestSent = false;
    			LogUtil2.warn("BluetoothCommManager",
    					"opendeviceForReconnect()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
    			if (!connectStateReceiverRegistered) {
    				try {
    					appContext.unregisterReceiver(connectStateReceiver);
    					connectStateReceiverRegistered = false;
    				} catch (IllegalArgumentException e) {
    					LogUtil2.warn("BluetoothCommManager", "Receiver not registered--10--");
    				} catch (Exception e) {
    					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--51--");
    				}
    				connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
    				connectBroadcastThread.start();
    				connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
    				IntentFilter connectFilter = new IntentFilter();
    				connectFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
    				connectFilter.setPriority(Integer.MAX_VALUE);
    				try {
    					appContext.registerReceiver(connectStateReceiver, connectFilter, null, connectBroadcastHandler);
    				} catch (IllegalStateException e) {
    					e.printStackTrace();
    					LogUtil2.error("BluetoothCommManager", "IllegalStateException--3-6-");
    					// When registering the disconnect receiver fails, the pairing receiver and
    					// thread set up just before are torn down too, so nothing stays half
    					// registered.
    					pairingThread.quit();
    					try {
    						appContext.unregisterReceiver(pairingReceiver);
    					} catch (IllegalArgumentException e2) {
    						LogUtil2.error("BluetoothCommManager",
    								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
    					} catch (Exception e2) {
    						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--52--");
    					}
    					connectBroadcastThread.quit();
    					openLock.unlock();
    					return -2;
    				} catch (Exception e) {
    					e.printStackTrace();
    					LogUtil2.error("BluetoothCommManager", "registerReceiver-unknow Exception catched--20--");
    					pairingThread.quit();
    					try {
    						appContext.unregisterReceiver(pairingReceiver);
    					} catch (IllegalArgumentException e2) {
    						LogUtil2.error("BluetoothCommManager",
    								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
    					} catch (Exception e2) {
    						LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--52--");
    					}
    					connectBroadcastThread.quit();
    					openLock.unlock();
    					return -2;
    				}
    				// The flag is set only after registration succeeds. The static field is
    				// shared, so later opens skip registering this receiver again.
    				connectStateReceiverRegistered = true;
    			}
    			setupSucceeded = false;
    			setupConnectionThread = new SetupConnectionThread(this, device);
    			setupConnectionThread.setDaemon(true);
    			setupConnectionThread.start();
    			setStateCode(1);
    			long startTime = System.currentTimeMillis();
    			// Waits up to 60 s for SetupConnectionThread to open the condition. setupSucceeded
    			// is read only after this wait, so the setup thread must set it before opening the
    			// condition.
    			connectCondition.block(60000L);
    			// Closes the condition again so that the next open blocks instead of passing
    			// straight through on a stale signal.
    			connectCondition.close();
    			// Elapsed time is measured before cleanup, so the timeout check further down sees
    			// only the wait itself. For example, 59500 ms counts as a timeout (-3) and 12000
    			// ms as an ordinary failure (-2).
    			long elapsed = System.currentTimeMillis() - startTime;
    			// The pairing receiver is needed only while the connection is being set up. It is
    			// removed on both success and failure.
    			pairingThread.quit();
    			try {
    				appContext.unregisterReceiver(pairingReceiver);
    			} catch (IllegalArgumentException e) {
    				LogUtil2.error("BluetoothCommManager",
    						"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
    			} catch (Exception e) {
    				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--53--");
    			}
    			if (setupSucceeded) {
    				LogUtil2.error("BluetoothCommManager", "creat CtrlThread");
    				ctrlThread = new CtrlThread(this, (byte) 0);
    				ctrlThread.start();
    				LogUtil2.error("BluetoothCommManager", "creat UnpackDataThread");
    				unpackThread = new UnpackDataThread(this, (byte) 0);
    				unpackThread.start();
    				try {
    					// Gives CtrlThread and UnpackDataThread a moment to start before opened is
    					// set and state 2 is reported.
    					Thread.sleep(100L);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				opened = true;
    				reconnecting = false;
    				setupConnectionThread = null;
    				LogUtil2.error("BluetoothCommManager", "connecting bluetooth success");
    				setStateCode(2);
    				openLock.unlock();
    			} else {
    				LogUtil2.error("BluetoothCommManager", "mSetupConnectionSuccess=" + setupSucceeded);
    				if (connectBroadcastThread != null) {
    					connectBroadcastThread.quit();
    					connectBroadcastThread = null;
    				} else {
    					LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
    				}
    				try {
    					appContext.unregisterReceiver(connectStateReceiver);
    					connectStateReceiverRegistered = false;
    				} catch (IllegalArgumentException e) {
    					LogUtil2.warn("BluetoothCommManager", "Receiver not registered--133--");
    				} catch (Exception e) {
    					LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--54--");
    				}
    				setupFailed = true;
    				setStateCode(0);
    				// A setup thread that is still running is cancelled by ConnectCancelThread.
    				// The wait of up to 10 s on closeCondition comes before the interrupt, and the
    				// reference is cleared either way.
    				if (setupConnectionThread != null) {
    					new ConnectCancelThread(this).start();
    					closeCondition.block(10000L);
    					closeCondition.close();
    					SetupConnectionThread threadTemp = setupConnectionThread;
    					try {
    						threadTemp.interrupt();
    					} catch (Exception e) {
    						LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
    					}
    					setupConnectionThread = null;
    				}
    				LogUtil2.error("BluetoothCommManager", "connecting bluetooth failed");
    				openLock.unlock();
    				// A wait close to the full 60 s timeout is reported as a timeout
    				result = elapsed > 59000L ? -3 : -2;
    			}
    		}
    	}
    	return result;
    }

    /**
     * Only one download may run at a time, guarded by downloading. Every early exit resets the
     * queue, index and flags to the idle DOWNLOAD_END state and reports through a notify thread,
     * so the caller never gets its callback on its own call stack.
     */
    @Override
    public void downLoad(String filePath, CommCallback dlCB) {
    	LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "downLoad(path, dlCB) begin");
        downloadCallBack = dlCB;
        
    	downloadSuspended = false;
    	//判断是否打开设备
    	if(!opened)
    	{
    		LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "Device is not open");
    		downloadQueue.clear();
    		downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;	
	    	new DeviceNotOpenNotifyThread(this).start();
    		return;
    	}
    	//判断是否在下载过程中
    	if(downloading)
    	{
    		LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "is downloading state,you cann't download again");
    		new DownloadBusyNotifyThread(this).start();
    		return;
    	}
    	

		// Each download gets a new condition, so a signal left over from an earlier download
		// cannot release this one.
		downloadCondition = new ConditionVariable();
        
		//保存回调
		activeCallback = dlCB;

		//开始下载
		downloading = true;//正在下载
		downloadState = DownloadState.DOWNLOAD_START;
    	downloadIdle = false;
    	downloadAborted = false;
    	downloadIndex = 0;
    	//清接收buff
		for (int i=0; i<receiveBuffer.length; ++i) {
			receiveBuffer[i] = 0;
		}
        
        //判断日常版还是国际版
    	LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "filePath=" + filePath);
        if(!abroadVersion)
        {
        	LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "bAbroadVersion=false,old protocal");
        	// When abroadVersion is false the download goes straight to the old protocol with no
        	// probe exchange.
        	downloadOldProtocol(filePath, dlCB);
        	return;
        }
        else//国际版
        {
	        //传入Arraylist
	        downloadQueue.clear();
	        // Probe byte sent to choose the protocol. The reply is expected to start with 0x80
	        // 0x01.
	        downloadQueue.add((byte)0x80);
			
			//从这里开始下载
			downloadAborted = false;
			// downloadIdle is set back to true before the probe exchange, even though a download
			// is now in progress.
			downloadIdle = true;
			downloadIndex = 0;
	    	//清接收buff
			for (int i=0; i<receiveBuffer.length; ++i) {
				receiveBuffer[i] = 0;
			}
			//传输
            if (startExchange(downloadQueue, 2000) < 0) { //发送失败
    			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "downloadSendData failed");
            	downloadQueue.clear();
        		downloading = false;
    			downloadAborted = false;
    			downloadIndex = 0;
    			downloadIdle = true;
    			downloadState = DownloadState.DOWNLOAD_END;
            	new SendFailedNotifyThread(this).start();
				return;
    		}
    		
            //阻塞的方法
    		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition block");
            // Waits up to 10 s for the receive side to set downloadState and fill receiveBuffer. A
            // timeout leaves the state as it was and ends in the default branch.
            downloadCondition.block(10000);
            downloadCondition.close();
            LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "mDownLoadCondition close");
            LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "mDownloadState=" + downloadState);
         	byte tmprcv1,tmprcv2;  
	    	
	        switch (downloadState){
	    	case DOWNLOAD_RECEIVE:
	    		break;
	    	case DOWNLOAD_ERROR:
	        	LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "DOWNLOAD_ERROR");
	        	downloadQueue.clear();
        		downloading = false;
    			downloadAborted = false;
    			downloadIndex = 0;
    			downloadIdle = true;
    			downloadState = DownloadState.DOWNLOAD_END;
            	new DownloadErrorNotifyThread(this).start();
				return; 
			// The device answered in a way that selects the old protocol, so that path is taken
			// instead.
			case OLD_PROTOCOL:
	        	LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "old protocal");
	        	downloadOldProtocol(filePath, dlCB);
	        	return;
			default :
	        	LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "default--" + "DOWNLOAD_ERROR");
	        	downloadQueue.clear();
        		downloading = false;
    			downloadAborted = false;
    			downloadIndex = 0;
    			downloadIdle = true;
    			downloadState = DownloadState.DOWNLOAD_END;
            	new DownloadStateErrorNotifyThread(this).start();
				return; 
	    	  
	    	 }
		 // At least two reply bytes are needed to read the two header bytes below.
		 if(downloadIndex<2)
		 {
			 LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "downloadRcvLen==0");
	        	downloadQueue.clear();
        		downloading = false;
    			downloadAborted = false;
    			downloadIndex = 0;
    			downloadIdle = true;
    			downloadState = DownloadState.DOWNLOAD_END;
            	new NoReplyNotifyThread(this).start();
				return;
		 }

		 tmprcv1 = receiveBuffer[0];
		 tmprcv2 = receiveBuffer[1];
	    	 if( (tmprcv1!=0x80)&&(tmprcv2!=0x01) )
		 {
			 LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
	        	downloadQueue.clear();
        		downloading = false;
    			downloadAborted = false;
    			downloadIndex = 0;
    			downloadIdle = true;
    			downloadState = DownloadState.DOWNLOAD_END;
            	new BadReplyNotifyThread(this).start();
				return;
		 }			 
		
        // The probe reply was accepted, so the transfer continues with the new protocol.
        downloadNewProtocol(filePath, dlCB);
        }

    }

    /**
     * Variant that carries a hardware configuration string. It follows the same not-open and busy
     * checks as the two-argument form. Only the old protocol is handled. With abroadVersion set it
     * only logs and leaves downloading true.
     */
    @Override
    public void downLoad(String filePath, CommCallback dlCB, String hardcfg) {
    	LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "downLoad(path, dlCB, hardcfg) begin");
    	LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "filePath=" + filePath + ",hardcfg=" + hardcfg);
        downloadCallBack = dlCB;
    	downloadSuspended = false;		// Resume
    	//判断是否打开设备
    	if(!opened)
    	{
    		LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "Device is not open");
    		downloadQueue.clear();
    		downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
	    	new HardcfgDeviceNotOpenNotifyThread(this).start();
			return;
    	}
    	//判断是否在下载过程中
    	if(downloading)
    	{
    		LogUtil2.error("BluetoothCommManager", Util.getMethodLine() + "is downloading state,you cann't download again");
        	new HardcfgDownloadBusyNotifyThread(this).start();
			return;
    	}
    	
    	// As in the two-argument form, a fresh condition keeps an earlier signal from leaking into
    	// this download.
    	downloadCondition = new ConditionVariable();

    	//保存回调
		activeCallback = dlCB;

		//开始下载
		downloading = true;	//下载中
		
        //判断国际版还是日常版
        if(!abroadVersion)
        {
        	LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "bAbroadVersion=false,old protocal");
        	downLoadUnsFile(filePath, dlCB, hardcfg);
        }
        else//国际版
        {
        	LogUtil2.warn("BluetoothCommManager", Util.getMethodLine() + "no support");
        }
    }
	int frameIndex;
	int totalFrames;
	private boolean clearBufferFirst;
	private byte[] endFrame;
	private int fileType;

	/**
	 * Downloads a LANDI-UNS file to the device: handshake with CRC and size,
	 * then 4K frames sent in 1K chunks, then the end frame.
	 */
	private void downloadUnsFile(String filePath, CommCallback callback) {
		FileInputStream is = null;
		byte[] fileBuffer = null;

		downloadCallBack = callback;
		// Every exit, success or failure, resets the download flags and reports through a separate
		// callback thread so that the callback does not run on this thread.
		if (opened) {
			activeCallback = callback;
			downloading = true;
			downloadState = DownloadState.DOWNLOAD_START;
			downloadIdle = false;
			downloadAborted = false;
			downloadIndex = 0;
			
			// Stale bytes in receiveBuffer from a previous exchange would be read as this
			// download's replies.
			for(int i=0; i<receiveBuffer.length;i++){
				receiveBuffer[i] = 0;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+filePath);
			try {
				is = new FileInputStream(filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException--1");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				// Each failure point starts its own callback thread, so the caller can tell which
				// step failed.
				new CallbackThread16(this).start();
				return;
			}
			
			int size = 0;
			try {
				// available() is used as the file size and then checked against the bytes one
				// read() returns. Any short read aborts rather than retrying.
				size = is.available();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException--1");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				new CallbackThread17(this).start();
				return;
			}
			
			// The whole file is held in memory, so the array size bounds the largest file that can
			// be sent.
			fileBuffer = new byte[size];
			int len = 0;
			try {
				len = is.read(fileBuffer);
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.read failed--IOException--");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				new CallbackThread18(this).start();
				return;
			}
			
			// A single read may return fewer bytes than requested; this treats that as a failure
			// instead of looping.
			if (len != size) {
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"file size!=readLen,size="+size+",readLen="+len);
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				new CallbackThread19(this).start();
				return;
			}
			// At least 16 bytes are needed for the header copy below, which would otherwise index
			// past the end of fileBuffer.
			if (len < 16) {
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"fileLen<16, no surport this file");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				new CallbackThread20(this).start();
				return;
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.close() failed--IOException--11--");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread21(this).start();
				return;
			}
			
			byte[] tmp = new byte[16];
			for(int i=0;i<16;i++){
				tmp[i] = fileBuffer[i];
			}
			String fileTypeString;
			try {
				fileTypeString = new String(tmp,new String("UTF-8"));
				
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"fileTypeString="+fileTypeString);
				// Only the first 16 bytes are checked for the LANDI-UNS tag. If UTF-8 decoding
				// throws, the check is skipped and the download goes on.
				if(!fileTypeString.contains("LANDI-UNS")){
					LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"no surport type");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread22(this).start();
					return;
				}else{
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"file is UNS file");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"UnsupportedEncodingException");
			}
			
			int cac_uns_fileLen = len;
			// When clearBufferFirst is set, 0x30 0x43 is sent first and the device must answer
			// 0x30 0x05 before the handshake. The flag is reset only on the failure paths of this
			// step.
			if (clearBufferFirst) {
				LogUtil2.debug("BluetoothCommManager", Util.getMethodLine()+"clear device buffer");

				downloadQueue.clear();
				downloadQueue.add((byte)0x30);
				downloadQueue.add((byte)0x43);
				downloadIndex = 0;
				for(int i=0; i<receiveBuffer.length;i++){
					receiveBuffer[i] = 0;
				}
				downloadAborted = false;
				downloadIdle = true;
				if (startExchange(downloadQueue, 10000) < 0) {
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					clearBufferFirst = false;
					new CallbackThread24(this).start();
					return;
				}
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
				// Each step blocks until the receive side opens downloadCondition or 10 seconds
				// pass. Closing it right after stops the next step from passing through on a stale
				// open.
				downloadCondition.block(10000);
				// Closing resets the condition so the next block call waits again.
				downloadCondition.close();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
				// After the wait, downloadState must have been moved to DOWNLOAD_RECEIVE by the
				// receive side. Any other state, including a state unchanged from before the wait,
				// ends the download.
				if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
					switch(downloadState){
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							clearBufferFirst = false;
							new CallbackThread25(this).start();
							return;
						case DOWNLOAD_ERROR:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							clearBufferFirst = false;
							new CallbackThread26(this).start();
							return;
						default:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							clearBufferFirst = false;
							new CallbackThread27(this).start();
							return;
					}
				}
				if(receiveBuffer[0] != 0x30 || receiveBuffer[1] != 0x05){
					LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"clear device buf failed");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					clearBufferFirst = false;
					new CallbackThread28(this).start();
					return;
				}else{
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"clear device buf successful");
				}
			}
			
			Crc16 cac_uns_crc16 = new Crc16();
			short cal_crc16 = cac_uns_crc16.calculate(fileBuffer);
			// The CRC is split into bytes so it can be sent and compared against the device's echo
			// in bytes 1 and 2 of its reply.
			byte cac_uns_CRC16_low = (byte) (cal_crc16 & 0xFF);
			byte cac_uns_CRC16_hi = (byte) ((cal_crc16 >> 8) & 0xFF);				
			
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"cac_uns_CRC16_hi="+(cac_uns_CRC16_hi&0xFF)+",cac_uns_CRC16_low="+(cac_uns_CRC16_low & 0xFF)
					+",cac_uns_CRC16="+(cal_crc16 & 0xFFFF));
			
			// Rounds up to whole 4K frames: 4097 bytes gives 2 frames.
			int download_total_file = (cac_uns_fileLen + 4096 - 1) / 4096;
			
			// Only the first 7 of the 20 bytes are queued: the 0x70 command, CRC high and low,
			// then the file length big-endian. A length of 70000 (0x00011170) gives bytes 0x00
			// 0x01 0x11 0x70.
			byte[] handshake_cmd = new byte[20];
			handshake_cmd[0] = 0x70;
			handshake_cmd[1] = cac_uns_CRC16_hi;
			handshake_cmd[2] = cac_uns_CRC16_low;
			handshake_cmd[3] = (byte) ((cac_uns_fileLen >> 24) & 0xFF);
			handshake_cmd[4] = (byte) ((cac_uns_fileLen >> 16) & 0xFF);
			handshake_cmd[5] = (byte) ((cac_uns_fileLen >> 8) & 0xFF);
			handshake_cmd[6] = (byte) (cac_uns_fileLen & 0xFF);
			
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"size="+cac_uns_fileLen+",data[3]="+(handshake_cmd[3] & 0xFF)+",data[4]="+(handshake_cmd[4] & 0xFF)+
					",data[5]="+(handshake_cmd[5] & 0xFF)+",data[6]="+(handshake_cmd[6] & 0xFF));
			
			//发送握手01.
			downloadQueue.clear();
			for(int i=0;i<7;i++){
				downloadQueue.add((byte)handshake_cmd[i]);
			}
			// downloadIndex and receiveBuffer are cleared before every exchange. The reply checks
			// read fixed positions from index 0, so leftover bytes from the previous reply would
			// be misread.
			downloadIndex = 0;
			for(int i=0; i<receiveBuffer.length;i++){
				receiveBuffer[i] = 0;
			}
			downloadAborted = false;
			downloadIdle = true;
			if (startExchange(downloadQueue, 10000) < 0) {
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread29(this).start();
				return;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
				switch(downloadState){
					case DOWNLOAD_TIMEOUT:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread30(this).start();
						return;
					case DOWNLOAD_ERROR:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread31(this).start();
						return;
					default:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread32(this).start();
						return;
				}
			}
			if(receiveBuffer[0] != 0x70){
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,tmprcv!=0x70");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread33(this).start();
				return;
			}
			byte rcv_CRC16_hi = receiveBuffer[1];
			byte rcv_CRC16_low = receiveBuffer[2];
			
			// The device reports its next frame number big-endian in bytes 3 and 4. 0xFFFF is
			// treated as "nothing stored yet" and maps to frame 0.
			int rcvFrameno =( (receiveBuffer[3] * 256)&0xFF00) + (receiveBuffer[4]&0xFF);
			if (rcvFrameno == 0xFFFF) {
				rcvFrameno = 0;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"rcv_CRC16_hi = "+rcv_CRC16_hi+",rcv_CRC16_low="+rcv_CRC16_low+",rcvFrameno="+rcvFrameno);
			boolean receivecrc_flag = false;//true--recrc==sendcrc,false--recrc!=sendcrc
			
			// Frames can be skipped only when the device already holds a file with this same CRC.
			// With any mismatch every frame is sent from frame 0.
			if(cac_uns_CRC16_hi != rcv_CRC16_hi || cac_uns_CRC16_low != rcv_CRC16_low){
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"receive crc!=send crc");
				receivecrc_flag = false;
			}else{
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"receive crc==send crc");
				receivecrc_flag = true;
			}
			
			
			//文件开始下载，发送ACK(0x06,0x42)
			downloadQueue.clear();
			downloadQueue.add((byte)0x06);
			downloadQueue.add((byte)0x42);
			downloadIndex = 0;
			for(int i=0; i<receiveBuffer.length;i++){
				receiveBuffer[i] = 0;
			}
			downloadAborted = false;
			downloadIdle = true;
			if (startExchange(downloadQueue, 10000) < 0) {
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread35(this).start();
				return;
			}
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
				switch(downloadState){
					case DOWNLOAD_TIMEOUT:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread36(this).start();
						return;
					case DOWNLOAD_ERROR:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread37(this).start();
						return;
					default:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new CallbackThread38(this).start();
						return;
				}
			}
			if(receiveBuffer[0] != 0x06 || receiveBuffer[1] != 0x42){
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread39(this).start();
				return;
			}		
			// There is a short pause after the 0x06 0x42 acknowledgement before data frames start.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread40(this).start();
				return;
			}
			
			/**
			 * 发送数据
			 */
			int cmd_frame_size = 4096;
			int datasize = 1024;
			
			int sendLen = 0;
			int sendLeft = cac_uns_fileLen;
			byte[] sendData = new byte[datasize];
			byte[] data = new byte[datasize+4];
			int i=0;
			for (i = 0; i < download_total_file; i++) {
				
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"totalFrame="+download_total_file+",rcvFrameno="+rcvFrameno+",i="+i);
				// Each 4K frame goes out as four 1K chunks. Once sendLeft reaches zero, the
				// remaining passes for the last frame send a header with zero data bytes and the
				// end flag set.
				for (int h = 0; h < cmd_frame_size; h += datasize) {
					
					// Suspension is checked before each 1K chunk. It ends this download and clears
					// the flag, so a later call starts fresh with its own handshake.
					if (downloadSuspended) {
						
						if(suspendDownload() == 0) {
							LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoadSuspend ok");
							new CallbackThread41(this).start();
						} else {
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"downLoadSuspend failed");
							new CallbackThread42(this).start();
						}
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						downloadSuspended = false;
						return;
					}
					
					// The last chunk is shorter than 1024 when the file length is not a multiple
					// of 1024. It is zero when the file ends on an earlier chunk of the same
					// frame.
					int realsize = (sendLeft > datasize)?datasize:sendLeft;
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"h=0,sendLen="+sendLen+",sendLeft="+sendLeft);
					int i1;
					for(i1=0;i1<realsize;i1++){
						sendData[i1] = fileBuffer[i1+sendLen];
					}
					sendLen+=i1;
					sendLeft = cac_uns_fileLen - sendLen;
					
					// frames the device already holds are skipped when its CRC matches
					if(!receivecrc_flag ||( i >= rcvFrameno ) ){	
						/**
						 * 组帧: 帧号, 结束标志, 数据
						 */
						data[0] = (byte) ((i/256));
						// Frame numbers wrap at 256 into two bytes, so frame index 300 is sent as
						// 0x01, 0x2C.
						data[1] = (byte) ((i%256));
						// 0x80 marks the last 1K chunk of a 4K frame, or a short chunk at end of
						// file. A 5000-byte file sends four full chunks of frame 0 (the fourth
						// flagged), then one 904-byte flagged chunk of frame 1.
						if (h == (cmd_frame_size-datasize) || realsize < 1024) {
							data[2] = (byte) 0x80;
						} else {
							data[2] = (byte) 0x00;
						}
						data[3] = 0x00;
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"sendData[2]="+data[2]+",sendData[3]="+data[3]+",realsize="+i1);
						System.arraycopy(sendData, 0, data, 4, i1);
						
						downloadQueue.clear();
						for(int j=0;j<(i1+4);j++){
							downloadQueue.add((byte)data[j]);
						}
						// During chunk sends the flags are the reverse of the handshake steps:
						// downloadAborted true and downloadIdle false. The state expected
						// afterwards is DOWNLOAD_SEND_OK rather than DOWNLOAD_RECEIVE, so the
						// response path depends on these flags.
						downloadAborted = true;
						downloadIdle = false;
						// Chunk sends use a 1-second exchange timeout but still wait up to 10
						// seconds on the condition.
						if (startExchange(downloadQueue, 1000) < 0) {
							LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread43(this).start();
							return;
						}
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
						downloadCondition.block(10000);
						downloadCondition.close();
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
						if(downloadState != DownloadState.DOWNLOAD_SEND_OK){
							switch(downloadState){
								case DOWNLOAD_TIMEOUT:
									LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
									downloadQueue.clear();
									downloading = false;
									downloadAborted = false;
									downloadIndex = 0;
									downloadIdle = true;
									downloadState = DownloadState.DOWNLOAD_END;
									new CallbackThread44(this).start();
									return;
								case DOWNLOAD_ERROR:
									LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
									downloadQueue.clear();
									downloading = false;
									downloadAborted = false;
									downloadIndex = 0;
									downloadIdle = true;
									downloadState = DownloadState.DOWNLOAD_END;
									new CallbackThread46(this).start();
									return;
								default:
									LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
									downloadQueue.clear();
									downloading = false;
									downloadAborted = false;
									downloadIndex = 0;
									downloadIdle = true;
									downloadState = DownloadState.DOWNLOAD_END;
									new CallbackThread47(this).start();
									return;
							}
						}
						// 30 ms pause between chunks after each confirmed send.
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
							LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread48(this).start();
							return;
						}
					}
				}
				// Progress is reported only for frames actually sent, so a resumed download starts
				// reporting at rcvFrameno.
				if(!receivecrc_flag ||( i >= rcvFrameno ) ){
					this.frameIndex = i;
					this.totalFrames = download_total_file;
					new IncrementCallbackThread49(this).start();
				}
			}
			
			// i equals the frame count only if the loop ran to completion. Every early exit inside
			// the loop returns, so the else branch is reached only if that changes.
			if(i == download_total_file){
				downloadQueue.clear();
				for(int k=0;k<endFrame.length;k++){
					downloadQueue.add((byte)endFrame[k]);
				}
				downloadIndex = 0;
				for(int k=0; k<receiveBuffer.length;k++){
					receiveBuffer[k] = 0;
				}
				downloadAborted = false;
				downloadIdle = true;
				// The end-frame timeout grows with file size: a 100000-byte file gives 6000 + 4000
				// = 10000 ms. The condition wait adds 5 ms on top.
				long timeout = 6000 + (long) (0.04 * cac_uns_fileLen);
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"size="+cac_uns_fileLen+",timeout="+timeout);
				if (startExchange(downloadQueue, timeout) < 0) {
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread50(this).start();
					return;
				}
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
				// The wait must outlast the exchange timeout so that a timeout result set by the
				// exchange is seen rather than a stale state.
				downloadCondition.block(timeout+5);
				downloadCondition.close();
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
				if(downloadState != DownloadState.DOWNLOAD_RECEIVE){
					switch(downloadState){
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread51(this).start();
							return;
						case DOWNLOAD_ERROR:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread52(this).start();
							return;
						default:
							LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							new CallbackThread53(this).start();
							return;
					}
				}
				// Only the reply 0x60 0x05 counts as success. This is the only path that also
				// calls closeResource.
				if (receiveBuffer[0] == 0x60 && receiveBuffer[1] == 0x05) {
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"Download successful");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread55(this).start();
					this.closeResource();
					return;
				}else{
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					new CallbackThread54(this).start();
					return;
				}
			}else{
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"Download failed--"+i+" files downloaded");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new CallbackThread57(this).start();
				return;
			}
		} else {
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"Device is not open");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new CallbackThread15(this).start();
			return;
		}
	}

	/**
	 * Reads the file and downloads its bytes; a one-byte result of the read is an error code.
	 */
	private void downloadFile(String fullFilePath, CommCallback callback) {
		
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+fullFilePath);
		this.fileType = 0;
		this.downloadCallBack = callback;
		activeCallback = callback;
		
		// Paths ending in NLP or nlp, in either all upper or all lower case, set fileType to 1.
		// Mixed case such as ".Nlp" does not match.
		if(fullFilePath.endsWith("NLP") || fullFilePath.endsWith("nlp")){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"newLand download--0");
			this.fileType = 1;
		}
		
		byte[] buf = readFileBytes(fullFilePath);
		int length = buf.length;
		// A one-byte result is an error code and not file data. Code 1 and code 2 each report a
		// different failure, while any other code returns with no callback at all.
		if(length == 1){
			
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException");
			switch(buf[0]){
				case 1:
					new CallbackThread58(this).start();
					break;
				case 2:
					new CallbackThread59(this).start();
						break;
				default:
						break;
			}
		}else if (length < 16) {
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"fileLen<16, no surport this file");
			new CallbackThread60(this).start();
			return;
		}else{
			downloadFileData(buf,callback);
		}
	}
	int dropCount;
	private int frameCount;
	private boolean escapeNext;
	
	/**
	 * Downloads one file to the connected device. A file whose first 16 bytes name "LANDI-UNS" is
	 * a bundle; its directory is checked and every entry is sent in turn. Any other file is sent
	 * whole. Every exit resets the download fields to the idle state: queue empty, not
	 * downloading, index 0, state DOWNLOAD_END. Some failures report through a callback thread and
	 * some return without one.
	 */
	private void downloadFile(byte[] rawFileData, CommCallback cb)
	{
		// This is stored before the open check, so the not-open callback thread can reach the
		// caller's callback.
		downloadCallBack = cb;

		if (!opened)
		{
			LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append(" Device is not open").toString());
			
			// This is the same idle reset used on every exit path. Keep the set of fields in step
			// with the other exits, or a later download may start from stale state.
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			
			// The callback runs on its own thread, so the caller is not re-entered while inside
			// this method.
			NotOpenCallbackThread callThread = new NotOpenCallbackThread(this);
			callThread.start();
			return ;
		}
		else
		{
			activeCallback = cb;
			downloading = true;
			downloadState = DownloadState.DOWNLOAD_START;
			downloadIdle = false;
			downloadAborted = false;
			downloadIndex = 0;
			// The receive buffer is zeroed so bytes left over from an earlier exchange cannot be
			// read as part of this one.
			for (int k = 0; k < receiveBuffer.length; ++k) {
				receiveBuffer[k] = 0;
			}
			int size = rawFileData.length;
			int i=0, j=0;
			
			// The type tag is always 16 bytes. Files shorter than 16 bytes leave the tail at zero,
			// so the contains() checks below see only the real bytes.
			byte[] fileTypeByte = new byte[16];	
			
			String fileTypeString = null;
			int fileTypeInt = -1; 
			
			//uns
			byte uns_CRC16_low=0, uns_CRC16_hi=0;
			byte cac_uns_CRC16_low=0,cac_uns_CRC16_hi=0;
			int fileNum=0,fileOffSet=0,fileLen=0;
			
			byte data_CRC16_low=0, data_CRC16_hi=0;
			
			// When fileType is 0, the type is sniffed from the file header. When it is 1, the
			// fixed code 0x32 is used. Any other value gives -1, and the file goes down the plain
			// path with that code.
			if(fileType==0)
			{
				for(i=0;i<16 && i<size;i++){
					fileTypeByte[i] = rawFileData[i];
				}
				
				try {
					fileTypeString = new String(fileTypeByte,new String("UTF-8"));
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("fileTypeString=").append(fileTypeString).toString());
					
					// The order of these checks matters because contains() matches substrings. A
					// tag holding both "USER" and "PAR" is taken as USER. "LANDI-UNS" is checked
					// only after CTRL, USER and PAR.
					if((fileTypeString.contains("CTRL")))
					{
						fileTypeInt = 0;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is CTRL file").toString());
					} 
					else if(((fileTypeString.contains("USER"))))
					{
						fileTypeInt = 1;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is USER file").toString());
					}	
					else if(((fileTypeString.contains("PAR"))))
					{
						fileTypeInt = 2;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is PARA file").toString());
					}
					else if(((fileTypeString.contains("LANDI-UNS"))))
					{
						fileTypeInt = 3;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is UNS file").toString()); 
					}
					else if(((fileTypeString.contains("FONT"))))
					{
						fileTypeInt = 4;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is FONT file").toString());
					} 
					else if(((fileTypeString.contains("USCFG"))))
					{
						fileTypeInt = 5;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is USCFG file").toString());
					} 
					else if(((fileTypeString.contains("DBCFG"))))
					{
						fileTypeInt = 6;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is DBCFG file").toString());
					} 
					else if(((fileTypeString.contains("PMPT"))))
					{
						fileTypeInt = 7;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is PROMPT file").toString());
					} 
					else if(((fileTypeString.contains("BTFW"))))
					{
						fileTypeInt = 8;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is BTFW file").toString());
					}	
					else if(((fileTypeString.contains("GM"))))
					{
						fileTypeInt = 9;
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("file is GM file").toString());
					}	
					else
					{
						// unknown type: sent to the device as is
						fileTypeInt = 51;
						// Unknown types are not rejected here. They take code 51 and are sent
						// whole on the plain path.
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("no surport type, set type=NO_SUPPORT, then download it to mPOS directly").toString());
					}
				}
				catch(UnsupportedEncodingException e){
					e.printStackTrace();	
					// On an encoding failure the type falls back to -1, so the file is treated as
					// plain, not as a bundle.
					fileTypeInt = -1;
					LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("download:UnsupportedEncodingException").toString());
				}
			} 
			else if(fileType==1)
			{
				fileTypeInt = 0x32;
			}
			else{
				fileTypeInt = -1;
			}
			
			/*=================================type=UNS===============================================*/
			if(fileTypeInt==3)
			{
				Crc16 CRC16check ;
				escapeNext = true;
				
				// The bundle header needs at least 20 bytes: a 16-byte tag, 2 CRC bytes at 16-17,
				// and a 2-byte file count at 18-19.
				if(size < 20)
				{
					LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("uns header too short, size=").append(size).toString());
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					
					CrcErrorCallbackThread callThread = new CrcErrorCallbackThread(this);
					callThread.start();
					return;
				}
				
				// The stored CRC is little-endian: the low byte is at 16 and the high byte at 17.
				uns_CRC16_low = rawFileData[16];
				
				uns_CRC16_hi = rawFileData[17];
				
				// The file count is read little-endian from bytes 18-19. For example, [18]=0x03
				// and [19]=0x01 give 0x0103 = 259. The masks stop sign extension of negative
				// bytes.
				fileNum = ((256*(int)rawFileData[19])&0xFF00) + (((int)rawFileData[18])&0xFF);
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("rawFileData[16]=").append(rawFileData[16]).append(",rawFileData[17]=").append(rawFileData[17]).append(",rawFileData[18]=").append(rawFileData[18]).append(",rawFileData[19]=").append(rawFileData[19]).toString()); 
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("((int)rawFileData[18])&0xff=").append(((int)rawFileData[18])&0xFF).toString());
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("fileNum=").append(fileNum).toString()); 
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("uns_CRC16_hi=").append(uns_CRC16_hi).append(",uns_CRC16_low=").append(uns_CRC16_low).toString());
				
				// The CRC covers everything from byte 18 to the end. It skips the 16-byte tag and
				// the stored CRC itself.
				byte[] calFileData = new byte[size-18];
				for(i=18;i<size;i++) 
				{
					calFileData[i-18] = rawFileData[i];
				}
				
				CRC16check = new Crc16();
				
				short cA = CRC16check.calculate(calFileData);
				// The 16-bit result is split into bytes. For example, cA=0x1234 gives low=0x34 and
				// hi=0x12, which are compared with bytes 16 and 17.
				cac_uns_CRC16_low = (byte)(cA&0xFF);
				cac_uns_CRC16_hi = (byte)((cA>>8)&0xFF);
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("cac_uns_CRC16_hi=").append((int)cac_uns_CRC16_hi&0xFF).append(",cac_uns_CRC16_low=").append((int)cac_uns_CRC16_low&0xFF).append(",cac_uns_CRC16=").append((int)cA&0xFFFF).toString());  
				
				if( !((cac_uns_CRC16_low==uns_CRC16_low))||!((cac_uns_CRC16_hi==uns_CRC16_hi)))
				{
					LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("uns CRC wrong").toString());
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					
					CrcErrorCallbackThread callThread = new CrcErrorCallbackThread(this);
					callThread.start();
					return;
				}
				 
				// This first pass only validates the directory and counts frames. Nothing is sent
				// until the whole directory has passed, so a bad entry aborts before the device is
				// contacted.
				int k=0;
				frameCount = 0;
				// dropCount collects the expected frame total across all entries. frameCount
				// starts at 0 and grows as files are actually sent.
				dropCount = 0;
				// directory entries are 32 bytes each: little-endian offset at 128, length at 132
				for(k=0;k<fileNum;k++) 
				{
					// An entry must have its 8 bytes of offset and length inside the file. For k=1
					// those bytes are 160..167, so size must be at least 168.
					if(16+112+k*32+8 > size)
					{
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",uns directory entry out of range").toString());
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						UnsupportedEntryCallbackThread callThread = new UnsupportedEntryCallbackThread(this);
						callThread.start();
						return;
					}
					// The offset and length are 32-bit little-endian. With byte 131 at 0x80 the
					// offset turns negative, which the range check below rejects.
					fileOffSet = ((256*256*256*(int)rawFileData[16+115+k*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+k*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+k*32])&0x0000FF00) +(((int)rawFileData[16+112+k*32])&0x000000FF);
					fileLen = ((256*256*256*(int)rawFileData[16+115+4+k*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+4+k*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+4+k*32])&0x0000FF00) +(((int)rawFileData[16+112+4+k*32])&0x000000FF);
					// An entry needs at least 16 bytes because its type tag is read from its first
					// 16 bytes. Comparing with size - fileLen, rather than fileOffSet + fileLen,
					// avoids int overflow on large values.
					if(fileOffSet < 0 || fileLen < 16 || fileOffSet > size - fileLen)
					{
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",uns entry out of range, fileOffSet=").append(fileOffSet).append(",fileLen=").append(fileLen).toString());
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						UnsupportedEntryCallbackThread callThread = new UnsupportedEntryCallbackThread(this);
						callThread.start();
						return;
					}
					
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",fileOffSet=").append(fileOffSet).append(",fileLen=").append(fileLen).toString());  
					
					for(i=0;i<16;i++)
					{
						fileTypeByte[i] = rawFileData[i+fileOffSet];
					}
					
					try {
						fileTypeString = new String(fileTypeByte,new String("UTF-8"));
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",fileTypeString=").append(fileTypeString).toString());
						
						if((fileTypeString.contains("CTRL")))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is CTRL file").toString());
						} 
						else if(((fileTypeString.contains("USER"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is USER file").toString());
						}	
						else if(((fileTypeString.contains("PAR"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is PARA file").toString());

							// PAR entries count at most 8192 bytes, the same cap applied when they
							// are sent.
							if(fileLen>8192)
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",PARA file--fileLen=").append(fileLen).append(",set it to 8192").toString());
								fileLen=8192;
							}
							else
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",PARA file--fileLen=").append(fileLen).toString());
							}
						}
						else if(((fileTypeString.contains("FONT"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is FONT file").toString());
						} 
						else if(((fileTypeString.contains("USCFG"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is USCFG file").toString());
						} 
						else if(((fileTypeString.contains("DBCFG"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is DBCFG file").toString());
						} 
						else if(((fileTypeString.contains("PMPT"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is PROMPT file").toString());
						} 
						else if(((fileTypeString.contains("BTFW"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is BTFW file").toString());
						}	
						else if(((fileTypeString.contains("GM"))))
						{
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",file is GM file").toString());
						}	
						else
						{
							// An entry with an unknown tag aborts the whole bundle, unlike a plain
							// file, which is sent as type 51.
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",no surport type--0").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							UnsupportedEntryCallbackThread callThread = new UnsupportedEntryCallbackThread(this);
							callThread.start();
							return;
						}
					}
					catch(UnsupportedEncodingException e){
						e.printStackTrace();	
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=0,UnsupportedEncodingException--11").toString());
					}
					
					// Frames hold 4096 bytes, rounded up. For example, 10000 bytes gives
					// (10000+4095)/4096 = 3 frames.
					int singleFileTotalFrame = (fileLen + 4096 -1)/4096;
					dropCount += singleFileTotalFrame;
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("k=").append(k).append(",fileLen=").append(fileLen).append(",singleFileTotalFrame=").append(singleFileTotalFrame).toString()); 			
				}   
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("AllFileTotalFrame=").append(dropCount).toString()); 	
				
				downloadQueue.clear();
				// The CRC command frame is 0x70 followed by the CRC high byte, then the low byte.
				// This is the reverse of the order the bytes are stored in the bundle.
				downloadQueue.add(Byte.valueOf((byte)0x70));
				downloadQueue.add(Byte.valueOf(uns_CRC16_hi));
				downloadQueue.add(Byte.valueOf(uns_CRC16_low));
				
				// These flags stay set during the exchange. They are cleared only by the idle
				// reset.
				downloadAborted = true;
				downloadIdle = false;
				
				int sentBytes = startExchange(downloadQueue, 1000);
				if (sentBytes < 0)
				{
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("downloadSendData failed").toString()); 	
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					UnsSendFailedCallbackThread callThread64 = new UnsSendFailedCallbackThread(this);
					callThread64.start();
					return ;
				}
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition block").toString());
				// This waits up to 10 seconds. Only a state of DOWNLOAD_SEND_OK afterwards lets
				// the download go on. close() re-arms the condition so the next block() waits
				// again.
				downloadCondition.block(10000);
				downloadCondition.close();
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition close").toString()); 	
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownloadState=").append(downloadState).toString());
				if(downloadState!=DownloadState.DOWNLOAD_SEND_OK)
				{
					switch(downloadState)
					{
						// Timeout and error return without starting a callback thread.
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_TIMEOUT").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							
							return ;	
						case DOWNLOAD_ERROR:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		
							return ;	
						default:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("default--DOWNLOAD_ERROR").toString());		 		  
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		  
							return ;
					}
				}
				
				// Offsets and lengths are decoded again here. The first pass already checked them,
				// so the copies below stay in bounds. PAR capping from the first pass does not
				// carry over, because fileLen is reread.
				for(i=0;i<fileNum;i++) 
				{
					fileOffSet = ((256*256*256*(int)rawFileData[16+115+i*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+i*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+i*32])&0x0000FF00) +(((int)rawFileData[16+112+i*32])&0x000000FF);
					fileLen = ((256*256*256*(int)rawFileData[16+115+4+i*32])&0xFF000000) + ((256*256*(int)rawFileData[16+114+4+i*32])&0x00FF0000) + ((256*(int)rawFileData[16+113+4+i*32])&0x0000FF00) +(((int)rawFileData[16+112+4+i*32])&0x000000FF);
					
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",fileOffSet=").append(fileOffSet).append(",fileLen=").append(fileLen).toString());		
					
					// The whole entry is copied first. The 8192 cap for PAR is applied later,
					// after the type is known.
					byte[] fileData = new byte[fileLen];
					
					for(j=fileOffSet;j<fileOffSet+fileLen;j++) 
					{
						fileData[j-fileOffSet] = rawFileData[j];			
					}
					
					for(j=0;j<16;j++)
					{
						fileTypeByte[j] = fileData[j];
					}
					
					int type=-1;
					try {
						fileTypeString = new String(fileTypeByte,new String("UTF-8"));
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",fileTypeString=").append(fileTypeString).toString());
						
						if((fileTypeString.contains("CTRL")))
						{
							type = 0;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is CTRL file").toString());
						} 
						else if(((fileTypeString.contains("USER"))))
						{
							type = 1;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is USER file").toString());
						}	
						else if(((fileTypeString.contains("PAR"))))
						{
							type = 2;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is PARA file").toString());

							// Only the first 8192 bytes of a PAR entry are sent. The copy into
							// data below is trimmed to that length.
							if(fileLen>8192)
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",PARA file--fileLen=").append(fileLen).append(",set it to 8192").toString());
								fileLen=8192;
							}
							else
							{
								LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",PARA file--fileLen=").append(fileLen).toString());
							}
						}
						else if(((fileTypeString.contains("FONT"))))
						{
							type = 4;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is FONT file").toString());
						} 
						else if(((fileTypeString.contains("USCFG"))))
						{
							type = 5;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is USCFG file").toString());
						} 
						else if(((fileTypeString.contains("DBCFG"))))
						{
							type = 6;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is DBCFG file").toString());
						} 
						else if(((fileTypeString.contains("PMPT"))))
						{
							type = 7;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is PROMPT file").toString());
						} 
						else if(((fileTypeString.contains("BTFW"))))
						{
							type = 8;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is BTFW file").toString());
						}	
						else if(((fileTypeString.contains("GM"))))
						{
							type = 9;
							LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",file is GM file").toString());
						}	
						else
						{
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",no surport type--0").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							UnsupportedFileCallbackThread callThread65 = new UnsupportedFileCallbackThread(this);
							callThread65.start();
							return;
						}
					}
					catch(UnsupportedEncodingException e){
						e.printStackTrace();	
						// On an encoding failure the entry is still sent, with type -1.
						type = -1;
						LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("i=").append(i).append(",UnsupportedEncodingException--11").toString());
					}
					
					byte[] data;
					if(type==2)
					{
						data = new byte[fileLen];
						for(j=0;j<fileLen;j++)
						{
							data[j] = fileData[j];
						}
						if(downloadData(data, type, fileLen) != 0)
						{
							// A nonzero result stops the loop with i below fileNum. The end frame
							// is then skipped, and the failure path reports how many files were
							// sent.
							break;
						}
					}
					else
					{
						if(downloadData(fileData, type, fileLen) != 0)
						{
							break;
						}
					}
					
					// frameCount counts frames actually sent, with the same 4096-byte rounding
					// used for dropCount.
					frameCount += (fileLen + 4096 -1)/4096;
				}
			}
			/*=======================else=if(type==UNS)===============================*/
			else
			{
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append(" not uns file").toString());
				
				Crc16 CRC16check = new Crc16();   
				
				// For a plain file the CRC covers the entire input, tag bytes included. No CRC is
				// stored in the file.
				short cA = CRC16check.calculate(rawFileData);
				data_CRC16_low = (byte)(cA&0xFF);
				data_CRC16_hi = (byte)((cA>>8)&0xFF);
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("0x70+crc-- data_CRC16 = ").append((int)cA&0xFFFF).append(",data_CRC16_hi=").append((int)data_CRC16_hi&0xFF).append(",data_CRC16_low=").append((int)data_CRC16_low&0xFF).toString()); 	
				
				downloadQueue.clear();
				downloadQueue.add(Byte.valueOf((byte)0x70));
				downloadQueue.add(Byte.valueOf(data_CRC16_hi));
				downloadQueue.add(Byte.valueOf(data_CRC16_low));
				downloadAborted = true;
				downloadIdle = false;
				
				int sentBytes = startExchange(downloadQueue, 1000);
				if (sentBytes < 0)
				{
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("downloadSendData failed-").toString()); 	
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					CrcSendFailedCallbackThread callThread66 = new CrcSendFailedCallbackThread(this);
					callThread66.start();
					return ;	
				}
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition block").toString());
				downloadCondition.block(10000);
				downloadCondition.close();
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition close").toString()); 	
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownloadState=").append(downloadState).toString());
				if(downloadState!=DownloadState.DOWNLOAD_SEND_OK) 
				{
					switch(downloadState) 
					{
						case DOWNLOAD_TIMEOUT: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_TIMEOUT").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							
							return ;
						}	
						case DOWNLOAD_ERROR: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		
							return ;	
						}		 		
						default: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("default--DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		  
							return ;
						}
					}
				}

				// A plain file clears escapeNext, while a bundle sets it before its header checks.
				frameCount = 0;
				escapeNext = false;
				// a plain file is downloaded as a single file
				fileNum = 1;
				
				if(fileTypeInt==2) 
				{
					// PAR files over 8192 bytes are cut to their first 8192 bytes. For example,
					// 9000 bytes becomes 8192, which is 2 frames. The CRC already sent still
					// covers the full file.
					if(size>8192) 
					{
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("PARA file--size=").append(size).append(",set it to 8192").toString());
						size=8192;
					}
					else
					{
						LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("PARA file--fileLen=").append(size).toString());
					}
					
					dropCount = (size + 4096 -1)/4096;
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("AllFileTotalFrame=").append(dropCount).toString()); 	
					
					byte[] data = new byte[size];
					for(i=0;i<size;i++)
					{
						data[i] = rawFileData[i];
						
					}
					// This is a single-pass loop. On success i ends at 1, and on failure break
					// leaves it at 0.
					for(i=0;i<1;i++) 
					{
						if(downloadData(data, fileTypeInt, size) != 0)
						{
							break;	
						}
					}
				}
				else
				{
					dropCount = (size + 4096 -1)/4096;
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("AllFileTotalFrame=").append(dropCount).toString()); 	
					
					for(i=0;i<1;i++)
					{
						if(downloadData(rawFileData, fileTypeInt, size) != 0)
						{
							break;	
						}
					}
				}
			}

			LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("fileNum=").append(fileNum).append(",i=").append(i).toString());
			// Every file sent means i equals fileNum. Only then is the end frame sent and success
			// reported.
			if(i==fileNum) 
			{
				downloadQueue.clear();
				// The end frame is queued byte by byte from endFrame, which must already be set.
				for(j=0;j<endFrame.length;j++){
					downloadQueue.add(Byte.valueOf(endFrame[j]));
				}
				downloadAborted = true;
				downloadIdle = false;
				
				int sentBytes = startExchange(downloadQueue, 1000);
				if (sentBytes < 0)
				{
					LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("downloadSendData failed").toString()); 	
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					EndSendFailedCallbackThread callThread68 = new EndSendFailedCallbackThread(this);
					callThread68.start();
					return;
				}
				
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition block").toString());
				downloadCondition.block(10000);
				downloadCondition.close();
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownLoadCondition close").toString()); 	
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("mDownloadState=").append(downloadState).toString());
				if(downloadState!=DownloadState.DOWNLOAD_SEND_OK) 
				{
					switch(downloadState) 
					{
						case DOWNLOAD_TIMEOUT:
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_TIMEOUT").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;
							
							return ;	
						case DOWNLOAD_ERROR: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		
							return ;	
						}		 		
						default: {
							LogUtil2.error("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("default--DOWNLOAD_ERROR").toString());
							downloadQueue.clear();
							downloading = false;
							downloadAborted = false;
							downloadIndex = 0;
							downloadIdle = true;
							downloadState = DownloadState.DOWNLOAD_END;	
												 		  
							return ;
						}
					}
				}
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("Download successful").toString());
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				DownloadSuccessCallbackThread callThread69 = new DownloadSuccessCallbackThread(this);
				callThread69.start();
				// Resources are released only after a fully acknowledged download. Failure paths
				// leave them open.
				closeResource();
			} 
			else 
			{
				// This is a partial download. No end frame is sent and no callback thread is
				// started, so the caller is not notified from here.
				LogUtil2.debug("BluetoothCommManager", (new StringBuilder(String.valueOf(Util.getMethodLine()))).append("Download failed--").append(i).append(" files downloaded").toString());
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				return ;
			}
			
			return;
		}
	}
	static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	int progressFrameNo;
	int progressTotalFrame;

	/**
	 * 下载配置文件 
	 * @param filePath 文件名（含路径）
	 * @param callBack 回调提示信息
	 * @param hardCfg 硬件配置
	 */
	private void downloadFile(String filePath, CommCallback callBack,String hardCfg){
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+filePath+",hardcfg="+hardCfg);
		fileType = 0;
		downloadCallBack = callBack;
		activeCallback = callBack;
		// Only the exact suffixes "NLP" and "nlp" set fileType to 1. A mixed-case suffix keeps 0.
		if(filePath.endsWith("NLP")||filePath.endsWith("nlp")){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"newLand download--0");
			fileType = 1;
		}
		int ret = 0;
		// readFileBytes signals failure with a one-byte array: 1 means the file could not be
		// opened, 2 means it could not be sized, read fully or closed. A real one-byte file
		// therefore takes this branch as well.
		byte[] sendData = readFileBytes(filePath);
		
		ret = sendData.length;
		// Any length of 1 is treated as an error code. A value other than 1 or 2 falls to default,
		// and no callback is made.
		if(ret == 1){ //出现异常
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException");
		switch (sendData[0]) {
		case 1:
			// Failure callbacks run on a fresh thread after a 50 ms sleep, so the caller returns
			// from downloadFile before onFailed fires.
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.NOT_FIND_FILE);	
				}
			}.start();
			break;
		case 2:
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.FILE_ERROR);	
				}
			}.start();
			break;
		default:
			break;
		}
	    }
		else if(ret<16){
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"fileLen<16, no surport this file");
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.UP_DATE_NO_SURPORT_FILE);
				}
			}.start();
		}
		else {
			byte[] ret2Byte=buildConfigFile(sendData,hardCfg);		
			// A single byte equal to 1 from buildConfigFile means no entry matched hardCfg. Any
			// other result is sent as the payload.
			if(ret2Byte.length==1&&ret2Byte[0]==1){
				LogUtil2.error("BluetoothCommManager",  Util.getMethodLine()+"NOT_FIND_MATCH_FILE");
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
						activeCallback.onFailed(EBpResultType.NOT_FIND_MATCH_FILE);
					}
				}.start();
			}else{
			downloadBytes(ret2Byte, callBack);
			}			
		}
	}
	/**
	 * 下载文件的提示信息返回值
	 */
	private int downloadData(byte[] mCmdData, int type, int dataLen){
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"begin,type="+type);
	    int ret = -1;
	    byte[] sendBuffer = new byte[20];
	    int sendLeft = dataLen;
	    int i=0,j=0,crc_result=0,totalFrame = 0,sendLen = 0,frameNo = 0;
	    byte rcv_CRC16_hi=0,rcv_CRC16_low=0,data_CRC16_hi=0,data_CRC16_low=0;
	    downloadState = DownloadState.DOWNLOAD_START;
	    downloadIdle=false;
		downloadAborted = false;
		downloadIndex = 0;
		// Clears stale bytes so that the checks of receiveBuffer[0] below only see this exchange's
		// reply.
		for(i=0;i<receiveBuffer.length;i++) receiveBuffer[i]=0;
		downloadQueue.clear();
		// The first command is 'P' followed by one letter for the type. Types 50 and 51 both map
		// to 'N'. Type 3 and any other value are rejected.
		downloadQueue.add((byte) 'P');	
		if(type == 0){
			downloadQueue.add((byte) 'C');
		}else if(type == 1){
			downloadQueue.add((byte) 'U');
		}else if(type == 2){
			downloadQueue.add((byte) 'P');
		}else if(type == 4){
			downloadQueue.add((byte) 'D');
		}else if(type == 5){
			downloadQueue.add((byte) 'G');
		}else if(type == 6){
			downloadQueue.add((byte) 'H');
		}else if(type == 7){
			downloadQueue.add((byte) 'O');
		}else if(type == 8){
			downloadQueue.add((byte) 'Q');
		}else if(type == 9){
			downloadQueue.add((byte) 'I');
		}else if(type ==50){
			downloadQueue.add((byte) 'N');
		}else if(type ==51){
			downloadQueue.add((byte) 'N');
		}else{
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"no surport type");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
					activeCallback.onFailed(EBpResultType.NO_SURPORT_TYPE);
				}
			}.start();
			// ret is still -1 here.
			return ret;
		}
		downloadIdle=true;
		ret = startExchange(downloadQueue, 5000);
		if(ret < 0){
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.DATA_SEND_FAILED);
				}
			}.start();
			return -1;
		}else{
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			// block returns either when it is opened or after 10 s. close then re-arms it for the
			// next wait, so each exchange must reopen it.
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			switch (downloadState) {
			case DOWNLOAD_RECEIVE:
				break;
			case DOWNLOAD_TIMEOUT:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_TIMEOUT);
					}
				}.start();
				return -1;
			case DOWNLOAD_ERROR:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			default:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			}
		}
		// A handshake reply is 0x50, then the device's CRC high and low bytes, then a big-endian
		// frame number.
		int tmprcv = receiveBuffer[0];
		if(tmprcv != 0x50){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,tmprcv!=0x50");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.HAND_SHAKE_FAILED);
				}
			}.start();
			return -1;
		}
		rcv_CRC16_hi = receiveBuffer[1];
		rcv_CRC16_low = receiveBuffer[2];
		// Example: bytes 0x01 0x02 give 258. 0xFFFF is read as "nothing received yet" and maps to
		// frame 0.
		frameNo =(receiveBuffer[3]*256 & 0xFF00)+(receiveBuffer[4] &0xFF);
		if(frameNo==0xffff) frameNo=0;
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()
				+"rcv_CRC16_hi = "+rcv_CRC16_hi+",rcv_CRC16_low="+rcv_CRC16_low
				+",rcvFrameno="+frameNo);
		j = 0;
	    downloadQueue.clear();
	    // The second message is 0x06, then the data CRC in two bytes, then dataLen as four
	    // big-endian bytes, 7 bytes in all.
	    sendBuffer[j++] = 0x06;
	    Crc16 crc16 = new Crc16();
		short crc16Result = crc16.calculate(mCmdData);
		byte crclow;
		byte crchi;
		crclow = (byte) (crc16Result & 0xFF);
		crchi = (byte) ((crc16Result >> 8) & 0xFF);	    
		data_CRC16_hi = crchi;
		data_CRC16_low= crclow;
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()
				+"data_CRC16 = "+(crc16Result&0xFFFF)+",data_CRC16_hi="+(data_CRC16_hi&0xFF)+",data_CRC16_low="+(data_CRC16_low&0xFF));
		// crc_result is 0 only when the device's CRC matches this data's CRC. Any mismatch forces
		// every frame to be resent.
		if(data_CRC16_hi==rcv_CRC16_hi && data_CRC16_low==rcv_CRC16_low) crc_result = 0;
		else crc_result = 1;	
	    
	    sendBuffer[j++] = data_CRC16_hi;
	    sendBuffer[j++] = data_CRC16_low;
	    // Example: dataLen 5000 gives (5000+4095)/4096 = 2 frames.
	    totalFrame = (dataLen + 4096 -1)/4096;		//按4K分帧，向上取整
	    LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"size = "+dataLen+",totalframe="+totalFrame+",rcvFrameno="+frameNo);
		sendBuffer[j++] = (byte)((dataLen >> 24) & 0xFF);
		sendBuffer[j++] = (byte)((dataLen >> 16) & 0xFF);
		sendBuffer[j++] = (byte)((dataLen >> 8) & 0xFF);
		sendBuffer[j++] = (byte)(dataLen & 0xFF);
	    
	    for(i=0;i<j;i++){
		    downloadQueue.add(sendBuffer[i]);
	    }
		downloadIdle=true;
		ret = startExchange(downloadQueue, 5000);
		if(ret < 0){
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.DATA_SEND_FAILED);
				}
			}.start();
			return -1;
		}else{
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
			downloadCondition.block(10000);
			downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
			switch (downloadState) {
			case DOWNLOAD_RECEIVE:
				break;
			case DOWNLOAD_TIMEOUT:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_TIMEOUT);
					}
				}.start();
				return -1;
			case DOWNLOAD_ERROR:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
		                activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			default:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
	                    activeCallback.onFailed(EBpResultType.DOWNLOAD_ERROR);
					}
				}.start();
				return -1;
			}
		}
		tmprcv = receiveBuffer[0];
		// The device must echo 0x06 to accept the header before data frames are sent.
		if(tmprcv != 0x06){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"hand shake failed,tmprcv!=0x06");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.HAND_SHAKE_FAILED);
				}
			}.start();
			return -1;
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					Util.sleep(50);
	                activeCallback.onFailed(EBpResultType.DOWNLOAD_READ_FILE_FAILED);
				}
			}.start();
			return -1;
		}
		byte[] tmpsdata = new byte[1024];
	    // Each packet is a 4-byte header plus at most 1024 data bytes. The header holds the frame
	    // number as two bytes, a last-packet flag and a zero byte.
	    byte[] sdata = new byte[1028];
		int sentTotal = 0;
		sendLeft = dataLen;
		for(i = 0;i < totalFrame;i++){														
		    LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"totalFrame="+totalFrame+",rcvFrameno="+frameNo+",i="+i);
			// Each 4096-byte frame goes out as up to four 1024-byte packets. sentTotal advances
			// even for frames that are skipped on resume, so offsets into mCmdData stay correct.
			for(int offset = 0;offset < 4096;offset += 1024){
				downloadAborted = true;
				sendLen = (sendLeft > 1024) ? 1024 : sendLeft;
				LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"h=0,sendLen="+sentTotal+",sendLeft="+sendLeft);
				for(j=0;j<sendLen;j++){
					tmpsdata[j] = mCmdData[j+sentTotal];
				}
				sentTotal += j;
				sendLeft = dataLen - sentTotal;
				// 校验不一致时全部重发，否则从设备已收到的帧号续传
				if((crc_result != 0 || i >= frameNo) && j > 0){
					sdata[0] = (byte) (i/256);      //帧号 
					sdata[1] = (byte) (i%256);      
					// Flag 0 means more packets follow in this frame. Flag 1 marks the frame's
					// fourth packet, a short packet, or the final data. Example: with dataLen
					// 5000, frame 1 sends one 904-byte packet with flag 1.
					if(offset != 3072 && j >= 1024 && sendLeft > 0){
						sdata[2] = 0x00;
					}else{
						sdata[2] = 0x01;
					}
					sdata[3] = 0;
					System.arraycopy(tmpsdata, 0, sdata, 4, j);
					
				    downloadQueue.clear();
				    for(int k=0;k<j+4;k++){
				    	downloadQueue.add(sdata[k]);
					}
				    downloadIdle = false;
				    ret = startExchange(downloadQueue, 1000);
					if(ret < 0){
						LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								Util.sleep(50);
				                activeCallback.onFailed(EBpResultType.DATA_SEND_FAILED);
							}
						}.start();
						return -1;
					}
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
					downloadCondition.block(10000);
					downloadCondition.close();
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
					LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
					// Data packets expect DOWNLOAD_SEND_OK, not DOWNLOAD_RECEIVE. These failure
					// paths return without calling onFailed.
					switch (downloadState) {
					case DOWNLOAD_SEND_OK:
						break;
					case DOWNLOAD_TIMEOUT:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						return -1;
					case DOWNLOAD_ERROR:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						return -1;
					default:
						LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
						downloadQueue.clear();
						downloading = false;
						downloadAborted = false;
						downloadIndex = 0;
						downloadIdle = true;
						downloadState = DownloadState.DOWNLOAD_END;
						return -1;
					}
				}
			}
			// Progress is reported only for frames actually sent. The total comes from frameCount
			// when escapeNext is set, otherwise from totalFrame.
			if(crc_result != 0 || i >= frameNo){
			if(escapeNext){
				// The fields are copied before the thread starts because the thread reads them
				// later. A later frame may overwrite them before an earlier callback runs.
				progressFrameNo = i;
				progressTotalFrame = frameCount;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
						activeCallback.onProgress(progressTotalFrame, progressFrameNo);
					}
				}.start();
			}else{
				progressFrameNo = i;
				progressTotalFrame = totalFrame;
				new Thread() {
					@Override
					public void run() {
						Util.sleep(50);
						activeCallback.onProgress(progressTotalFrame, progressFrameNo);
					}
				}.start();
			}
			}
		}
		// The loop completes only when every frame has passed, so i equals totalFrame here on
		// every path that reaches this line.
		return i == totalFrame ? 0 : -1;
	}
	
	/**
	 * 取消或暂停下载文件
	 * @return
	 */
	private int suspendDownload(){
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"download suspend");
	    byte[] sendBuffer = new byte[20];
	    sendBuffer[0] = (byte) 0xFF;
	    sendBuffer[1] = (byte) 0xFF;
	    sendBuffer[2] = (byte) 0xFF;
	    sendBuffer[3] = (byte) 0xFF;
	    sendBuffer[4] = (byte) 'S';
	    downloadQueue.clear();
	    for(int i=0;i<5;i++) downloadQueue.add(sendBuffer[i]);

	    downloadIndex = 0;	
	    for(int i=0;i<receiveBuffer.length;i++) receiveBuffer[i]=0;	
		downloadAborted = false;
	    downloadIdle = true;
	    int ret = 0;
	    ret = startExchange(downloadQueue, 10000);
			if(ret < 0){
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downloadSendData failed");
				downloadQueue.clear();
				downloading = false;
				downloadAborted = false;
				downloadIndex = 0;
				downloadIdle = true;
				downloadState = DownloadState.DOWNLOAD_END;
				return -1;
			}else{
			    LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition block");
				downloadCondition.block(10000);
				downloadCondition.close();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownLoadCondition close");
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"mDownloadState="+downloadState);
				switch (downloadState) {
				case DOWNLOAD_RECEIVE:
					break;
				case DOWNLOAD_TIMEOUT:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_TIMEOUT");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					return -1;
				case DOWNLOAD_ERROR:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"DOWNLOAD_ERROR");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					return -1;
				default:
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"default--DOWNLOAD_ERROR");
					downloadQueue.clear();
					downloading = false;
					downloadAborted = false;
					downloadIndex = 0;
					downloadIdle = true;
					downloadState = DownloadState.DOWNLOAD_END;
					return -1;
				}
			}
	    // The reply check runs only after the state was DOWNLOAD_RECEIVE. A mismatch returns -1
	    // without resetting the state fields.
	    if(receiveBuffer[0] != (byte) 0x06 || receiveBuffer[1] != (byte) 'S'){
		LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
	    	return -1;
	    }
	    return 0;

	}
	
	/**
	 * 读取文件内容
	 * @param downloadFile 要下载的文件名
	 * @return byte[]
	 */
	private  byte[] readFileBytes(String downloadFile){
		FileInputStream st = null;
		LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"filePath="+downloadFile);
		try {
			st = new FileInputStream(downloadFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad FileNotFoundException--1");
			return new byte[]{1}; //找不到文件
		}
		int filesize;
		try {
			// available() is used as the file size. The single read below must fill the buffer, or
			// the file is reported as an error.
			filesize = st.available();
		} catch (IOException e1) {
			e1.printStackTrace();
			LogUtil2.warn("BluetoothCommManager", Util.getMethodLine()+"downLoad IOException--1");
			try {
				st.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new byte[]{2}; //文件错误
		}
		byte[] sendData = new byte[filesize];
		try {
			int readLen = st.read(sendData);
			// A short read is treated as an error rather than retried.
			if(readLen != filesize){
				LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"file size!=readLen,size="+filesize+",readLen="+readLen);
				try {
					st.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return new byte[]{2}; //文件错误
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.read failed--IOException--");
			try {
				st.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return new  byte[]{2};
		}
		try {
			st.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			LogUtil2.error("BluetoothCommManager", Util.getMethodLine()+"is.close() failed--IOException--");
			return new  byte[]{2};
		}
		return sendData;
	}
    private static boolean disconnectBroadcastSeen = false;

    /**
     * Rebuilds a download image that keeps only the sub-files whose name matches the config, and
     * returns the new image or the one-byte array {1} on any failure.
     */
    private byte[] buildConfigFile(byte[] fileData, String config) {
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("config=").append(config).toString());
        int readLen = fileData.length;
        // Little-endian count: bytes 18=0x03 and 19=0x00 give fileNum2 = 3.
        int fileNum2 = (fileData[18] & 0xFF) | 
                ((fileData[19] & 0xFF & 0xFF) << 8);
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("readLen=").append(readLen)
                        .append(",fileNum2=").append(fileNum2)
                        .toString());
        // Both buffers are sized to the input, so the filtered image can never be longer than the
        // original.
        byte[] tempDataBuf = new byte[readLen];
        byte[] subfileBuffer = new byte[readLen];
        // The first 128 header bytes are carried over as they are; the count and CRC inside them
        // are overwritten later.
        System.arraycopy(fileData, 0, tempDataBuf, 0, 128);
        String strcfg;
        int strcfglen;

        if (config.contains("H1S1")) {
            strcfg = "H1S1";
            strcfglen = "H1S1".length();
        } else if (config.contains("H2S2")) {
            strcfg = "H2S2";
            strcfglen = "H2S2".length();
        } else if (config.contains("H3S3")) {
            // H3S3 needs at least 7 characters, because the name is taken from index 5 onward.
            if (config.length() < 7) {
                LogUtil2.debug("BluetoothCommManager",
                        new StringBuilder(String.valueOf(Util
                                .getMethodLine()))
                                .append("the parameter config is illegal--config.length()<7")
                                .toString());
                // {1} is the only failure result; callers must tell it apart from a real image by
                // its length.
                return new byte[]{1};
            }
            // For example, config "H3S3_AB" gives strcfg "AB", which is padded to "AB " so it can
            // equal a 3-byte name.
            strcfg = config.substring(5);
            strcfglen = 3;
            if (strcfg.length() < 3) {
                strcfg += " ";
            }
        } else {
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("the parameter config is illegal").toString());
            return new byte[]{1};
        }
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("strcfg=").append(strcfg).toString());

        byte[] arrayBuf = new byte[strcfglen];
        int location = 0;
        int tempFileLen = 0;
        int tempBufLen = 128;
        for (int i = 0; i < fileNum2; ++i) {
            // Sub-file headers follow the 128-byte header at a stride of 32, so i = 2 starts at
            // byte 192.
            int subFileHead = i * 32 + 128;
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("subFileHead=").append(subFileHead).toString());

            int addr = fileData[subFileHead]
                    & 0xFF
                    | ((fileData[(subFileHead + 1)] & 0xFF & 0xFF) << 8)
                    | ((fileData[(subFileHead + 2)] & 0xFF & 0xFF) << 16)
                    | ((fileData[(subFileHead + 3)] & 0xFF & 0xFF) << 24);
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("addr=").append(addr).toString());
            int singleFileLen = fileData[(subFileHead + 4)]
                    & 0xFF
                    | ((fileData[(subFileHead + 5)] & 0xFF & 0xFF) << 8)
                    | ((fileData[(subFileHead + 6)] & 0xFF & 0xFF) << 16)
                    | ((fileData[(subFileHead + 7)] & 0xFF & 0xFF) << 24);
            LogUtil2.debug("BluetoothCommManager",
                    new StringBuilder(String.valueOf(Util.getMethodLine()))
                            .append("singleFileLen=").append(singleFileLen)
                            .toString());

            // Only an exact "H1S1" or "H2S2" reads the name at addr+5; every other config reads it
            // at addr+48.
            if ((config.compareTo("H1S1") == 0)
                    || (config.compareTo("H2S2") == 0))
                System.arraycopy(fileData, addr + 5, arrayBuf, 0,
                        arrayBuf.length);
            else {
                System.arraycopy(fileData, addr + 48, arrayBuf, 0,
                        arrayBuf.length);
            }

            try {
                String strFileName = new String(arrayBuf, new String("UTF-8"));
                LogUtil2.debug("BluetoothCommManager",
                        new StringBuilder(String.valueOf(Util.getMethodLine()))
                                .append("strFileName=").append(strFileName)
                                .append(".").toString());
                // The name must match exactly, so the padding above decides whether a short H3S3
                // name can match.
                if (strFileName.compareTo(strcfg) == 0) {
                    // The matching header is copied into the next free header slot, which starts
                    // at 128 + 32 * location.
                    System.arraycopy(fileData, subFileHead, tempDataBuf,
                            tempBufLen, 32);
                    // the copied header's address becomes the offset inside the new sub-file area
                    for (int j = 0; j < 4; ++j) {
                        // This overwrites the copied address with the sub-file's offset inside the
                        // packed data. Step 224 turns that offset into an absolute address.
                        tempDataBuf[(tempBufLen++)] = (byte) (tempFileLen >> j * 8 & 0xFF);
                    }
                    
                    // Skips the other 28 bytes of the copied header (4 were written above), so
                    // tempBufLen ends at 128 + 32 * location.
                    tempBufLen += 28;
                    System.arraycopy(fileData, addr, subfileBuffer,
                            tempFileLen, singleFileLen);
                    tempFileLen += singleFileLen;
                    location++;
                }
            } catch (UnsupportedEncodingException e) {
                LogUtil2.debug("BluetoothCommManager",
                        new StringBuilder(String.valueOf(Util
                                .getMethodLine()))
                                .append("get hardconfig UnsupportedEncodingException")
                                .toString());
                e.printStackTrace();
            }

        }

        // No matching sub-file means there is nothing to download, so the {1} failure marker is
        // returned.
        if (location <= 0) {
            LogUtil2.debug("BluetoothCommManager", new StringBuilder(String
                    .valueOf(Util.getMethodLine())).append("not find bin files").toString());
            return new byte[]{1};
        }

        // The count is stored little-endian at 18-19 and must be written before the CRC, which
        // covers these bytes.
        tempDataBuf[18] = (byte) (location & 0xFF);
        tempDataBuf[19] = (byte) (location >> 8 & 0xFF);

        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("subFileNum=").append(location)
                        .append(",newFileData[18]=").append(tempDataBuf[18])
                        .append(",newFileData[19]=").append(tempDataBuf[19])
                        .toString());

        // The packed sub-file data goes straight after the last kept header.
        System.arraycopy(subfileBuffer, 0, tempDataBuf, tempBufLen, tempFileLen);


        // Example: two matches of 100 and 50 bytes give 128 + 64 + 150 = 342 bytes in all.
        int totalFileLen = tempBufLen + tempFileLen;
        LogUtil2.debug("BluetoothCommManager",
                new StringBuilder(String.valueOf(Util.getMethodLine()))
                        .append("subFilesLen=").append(tempFileLen)
                        .toString());

        for (int i = 0; i < location; ++i) {
            int subFileHeadLoc = i * 32 + 128;
            int offsetAddr = tempDataBuf[subFileHeadLoc]
                    & 0xFF
                    | ((tempDataBuf[(subFileHeadLoc + 1)] & 0xFF & 0xFF) << 8)
                    | ((tempDataBuf[(subFileHeadLoc + 2)] & 0xFF & 0xFF) << 16)
                    | ((tempDataBuf[(subFileHeadLoc + 3)] & 0xFF & 0xFF) << 24);
            int lenSubFile = tempDataBuf[(subFileHeadLoc + 4)]
                    & 0xFF
                    | ((tempDataBuf[(subFileHeadLoc + 5)] & 0xFF & 0xFF) << 8)
                    | ((tempDataBuf[(subFileHeadLoc + 6)] & 0xFF & 0xFF) << 16)
                    | ((tempDataBuf[(subFileHeadLoc + 7)] & 0xFF & 0xFF) << 24);
            // The data now starts after the new header table. In the example above, offsets 0 and
            // 100 become 192 and 292.
            offsetAddr += (location * 32 + 128);
            LogUtil2.debug("BluetoothCommManager", new StringBuilder(String.valueOf(Util.getMethodLine()))
                    .append("addr=").append(offsetAddr).append(",subfileLen=")
                    .append(lenSubFile).toString());
            tempDataBuf[(subFileHeadLoc + 3)] = (byte) (offsetAddr >> 24 & 0xFF);
            tempDataBuf[(subFileHeadLoc + 2)] = (byte) (offsetAddr >> 16 & 0xFF);
            tempDataBuf[(subFileHeadLoc + 1)] = (byte) (offsetAddr >> 8 & 0xFF);
            tempDataBuf[subFileHeadLoc] = (byte) (offsetAddr & 0xFF);
        }


        // The CRC covers everything from byte 18 to the end, so the count and all rewritten
        // addresses must already be final.
        byte[] buffer = new byte[totalFileLen - 18];
        System.arraycopy(tempDataBuf, 18, buffer, 0, totalFileLen - 18);
        Crc16 crc16 = new Crc16();
        short crc = crc16.calculate(buffer);
        // The CRC is stored little-endian at bytes 16-17, outside the range it covers.
        tempDataBuf[16] = (byte) (crc & 0xFF);
        tempDataBuf[17] = (byte) (crc >> 8 & 0xFF);

        byte[] dataBuf = new byte[totalFileLen];
        System.arraycopy(tempDataBuf, 0, dataBuf, 0, totalFileLen);
        return dataBuf;
    }

    @Override
    public int exchangeData(List srcBuf, long timeout, CommunicationCallBack callBack) {
        int r = 0;
        openLock.lock();

        LogUtil2.error("BluetoothCommManager", "exchange timeout:" + timeout);

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "exchangeData\uff1a is downloading state,you cann't do anything ");
            openLock.unlock();
            return -3;
        }

        // reconnecting works as the busy flag here. It stays true until resetExchangeState or
        // resetDeviceState clears it.
        if (!reconnecting) {
            discoveryActive = true;
            exchangeStartTime = System.currentTimeMillis();
            // Only this overload replaces the callback; the overload without one keeps whatever
            // was stored before.
            this.callBack = callBack;
            LogUtil2.warn("BluetoothCommManager", "Enter Sending!");

            reconnecting = true;
            setStateCode(3);

            byte[] cmdData = new byte[srcBuf.size()];
            for (int i = 0; i < srcBuf.size(); i++) {
                cmdData[i] = ((Byte) srcBuf.get(i)).byteValue();
            }

            // Integer division gives 1 s per whole 3072 bytes plus 2 s: 7000 bytes make 2 * 1000 +
            // 2000 = 4000 ms.
            ackTimeout = (srcBuf.size() / 3072 * 1000 + 2000);

            LogUtil2.warn("BluetoothCommManager", "mAckTimeout = " + ackTimeout);

            // Any earlier ack timer is cancelled first, so only one WaitAckTimeoutTask is ever
            // pending.
            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

            // The exchange timeout is never shorter than the ack timeout.
            if (timeout > ackTimeout)
                exchangeTimeout = timeout;
            else {
                exchangeTimeout = ackTimeout;
            }

            // The data timeout runs only in commMode 0 with no download in progress.
            if ((commMode == 0) && downloadIdle) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new WaitDataTimeoutTask(), exchangeTimeout);
            }

            frameHelper = new ResponseFrame((byte) 68, srcBuf);
            sendFrame(frameHelper);

            // The condition is closed before the lock is released and the caller blocks, so the
            // block below waits for a later open.
            btOpenCondition.close();

            // The lock must be released before blocking, so that closeDevice, closeResource or
            // cancelExchange can take it and open the condition.
            openLock.unlock();
            LogUtil2.warn("BluetoothCommManager", "mSendFrameBlockConditione block");
            btOpenCondition.block();
            LogUtil2.error("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
            return r;
        }
        LogUtil2.error("BluetoothCommManager", "exchanging data,can't enter exchanging data");
        openLock.unlock();
        r = -1;

        return r;
    }

    @Override
    public int exchangeData(List srcBuf, long timeout) {
        int r = 0;
        openLock.lock();

        LogUtil2.error("BluetoothCommManager", "exchange timeout:" + timeout);

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "exchangeData\uff1a is downloading state,you cann't do anything ");
            openLock.unlock();
            return -3;
        }

        if (!reconnecting) {
            discoveryActive = true;
            exchangeStartTime = System.currentTimeMillis();

            LogUtil2.warn("BluetoothCommManager", "Enter Sending!");

            reconnecting = true;
            setStateCode(3);

            byte[] cmdData = new byte[srcBuf.size()];
            for (int i = 0; i < srcBuf.size(); i++) {
                cmdData[i] = ((Byte) srcBuf.get(i)).byteValue();
            }

            ackTimeout = (srcBuf.size() / 3072 * 1000 + 2000);

            LogUtil2.warn("BluetoothCommManager", "mAckTimeout = " + ackTimeout);

            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

            if (timeout > ackTimeout)
                exchangeTimeout = timeout;
            else {
                exchangeTimeout = ackTimeout;
            }

            if ((commMode == 0) && downloadIdle) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new WaitDataTimeoutTask(), exchangeTimeout);
            }

            frameHelper = new ResponseFrame((byte) 68, srcBuf);
            sendFrame(frameHelper);

            btOpenCondition.close();

            openLock.unlock();
            LogUtil2.warn("BluetoothCommManager", "mSendFrameBlockConditione block");
            btOpenCondition.block();
            LogUtil2.error("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
            return r;
        }
        LogUtil2.error("BluetoothCommManager", "exchanging data,can't enter exchanging data");
        openLock.unlock();
        r = -1;

        return r;
    }

    /**
     * Unlike exchangeData, this skips the downloading check and the commMode test, and it does not
     * set discoveryActive.
     */
    private int startExchange(List srcBuf, long timeout) {
        int r = 0;
        openLock.lock();

        LogUtil2.error("BluetoothCommManager", "exchange timeout:" + timeout);

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (!reconnecting) {
            exchangeStartTime = System.currentTimeMillis();

            LogUtil2.warn("BluetoothCommManager", "Enter Sending!");

            reconnecting = true;
            setStateCode(3);

            byte[] cmdData = new byte[srcBuf.size()];
            for (int i = 0; i < srcBuf.size(); i++) {
                cmdData[i] = ((Byte) srcBuf.get(i)).byteValue();
            }

            ackTimeout = (srcBuf.size() / 3072 * 1000 + 2000);

            LogUtil2.warn("BluetoothCommManager", "mAckTimeout = " + ackTimeout);

            if (ackTimer != null) {
                ackTimer.cancel();
                ackTimer = null;
            }
            ackTimer = new Timer();
            ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

            if (timeout > ackTimeout)
                exchangeTimeout = timeout;
            else {
                exchangeTimeout = ackTimeout;
            }

            // Here the data timeout depends only on downloadIdle.
            if (downloadIdle) {
                if (exchangeTimer != null) {
                    exchangeTimer.cancel();
                    exchangeTimer = null;
                }
                exchangeTimer = new Timer();
                exchangeTimer.schedule(new WaitDataTimeoutTask(), exchangeTimeout);
            }

            frameHelper = new ResponseFrame((byte) 68, srcBuf);
            sendFrame(frameHelper);

            btOpenCondition.close();

            openLock.unlock();
            LogUtil2.warn("BluetoothCommManager", "mSendFrameBlockConditione block");
            btOpenCondition.block();
            LogUtil2.error("BluetoothCommManager", "mSendFrameBlockConditione block and close...");
            return r;
        }
        LogUtil2.error("BluetoothCommManager", "exchanging data,can't enter exchanging data");
        openLock.unlock();
        r = -1;

        return r;
    }

    /**
     * Packs the frame and writes it to dataThread. A NullPointerException, such as when dataThread
     * is null, starts a RestartThread. The result is always 0.
     */
    private int sendFrame(ResponseFrame responseFrame) {
        try {
            CommandPacket frame = FrameUtil.packFrame(responseFrame);
            dataThread.write(frame.toBytes());
        } catch (NullPointerException e) {
            LogUtil2.error("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");
            new RestartThread(this).start();
        }

        return 0;
    }

    @Override
    public int cancelExchange() {
        int ret = 0;
        LogUtil2.warn("BluetoothCommManager", "cancelExchange -- begin");
        openLock.lock();

        if (!opened) {
            LogUtil2.error("BluetoothCommManager",
                    "exhangeData Device is not open");
            openLock.unlock();
            return -2;
        }

        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "cancelExchange: is downloading state,you cann't do anything ");
            openLock.unlock();
            return -4;
        }

        if (getStateCode() == 5) {
            LogUtil2.error("BluetoothCommManager",
                    "canceling ,can't cancel exchange again");
            openLock.unlock();
            return -3;
        }

        if (discoveryActive) {
            discoveryActive = false;
        }

        LogUtil2.warn("BluetoothCommManager", "cancelExchange -- set deviceState to STATE_CANCEL");

        setStateCode(5);
        // Setting reconnecting makes new exchanges return -1 until the state is reset.
        reconnecting = true;
        this.retryCount2 = 0;
        // The cancel waits on a fixed 1000 ms ack timeout, not one based on size.
        this.ackTimeout = 1000L;

        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }
        this.ackTimer = new Timer();
        this.ackTimer.schedule(new BluetoothCommManager.WaitAckTimeoutTask(),
                this.ackTimeout);

        ResponseFrame responseFrame = new ResponseFrame((byte) 67, null);
        this.sendFrame(responseFrame);

        openLock.unlock();

        LogUtil2.warn("BluetoothCommManager", "cancelExchange -- return");

        return ret;
    }

    @Override
    public synchronized void closeDevice() {

        long tempTime1;

        openLock.lock();

        if (!opened) {
            LogUtil2.warn("BluetoothCommManager", "closeDevice--not open");
            openLock.unlock();
            return;
        }

        LogUtil2.warn("BluetoothCommManager", "closing device");

        // closing and the fields shared with ConnectStateReceiver are static, so they affect every
        // instance.
        closing = true;
        closeRequested = true;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.dataReady = false;

        // This wakes an exchangeData or startExchange caller blocked on the condition, so it does
        // not hang after the close.
        this.btOpenCondition.open();

        if (this.exchangeTimer != null) {
            this.exchangeTimer.cancel();
            this.exchangeTimer = null;
        }
        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }

        // removeMessages(0) only drops messages with code 0, before the looper is quit.
        if (connectHandler != null) {
            connectHandler.removeMessages(0);
            connectHandler.getLooper().quit();
            connectHandler = null;
            this.ctrlThread = null;
        }

        if (this.dataHandler != null) {
            this.dataHandler.removeMessages(0);
            this.dataHandler.getLooper().quit();
            this.dataHandler = null;
            this.unpackThread = null;
        }

        if (setupConnectionThread != null) {
            setupConnectionThread.cancel2();
            SetupConnectionThread thread_temp = setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupConnectionThread = null;
        }

        if (this.dataThread != null) {
            this.dataThread.cancel3();
            this.dataThread = null;
        }

        tempTime1 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        // Waits up to 3000 ms for the ACL disconnect broadcast, or only 500 ms if one was already
        // seen.
        if (!disconnectBroadcastSeen) {
            aclDisconnectCondition.block(3000L);
        } else {
            aclDisconnectCondition.block(500L);
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The condition is closed again so the next close waits for a new broadcast.
        aclDisconnectCondition.close();

        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        LogUtil2.warn("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
        // The flag is cleared only when unregistering succeeds; exceptions are logged and the flag
        // is left set.
        if (connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager", "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--55--");
            }
        }

        this.connected = false;

        resetDeviceState();

        // An active download is ended and downloadCondition is opened, so any thread waiting on
        // the download is released.
        if (downloading) {
            LogUtil2.error("BluetoothCommManager",
                    "closeDevice:downloadFlag=true,reset it");

            this.downloadQueue.clear();
            this.downloading = false;
            this.downloadAborted = false;
            this.downloadIndex = 0;
            this.downloadIdle = true;
            this.downloadState = DownloadState.DOWNLOAD_END;
            downloadCondition.open();
        }

        commMode = -1;


        this.discoveryActive = false;
        lastError2 = -1;
        bondRequestSent = false;
        connectedDevice = null;

        if (scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--7");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }

        long tempTime2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager",
                "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // If no disconnect broadcast arrived and less than 2000 ms has passed, the method sleeps
        // another 1000 ms before returning.
        if (!disconnectBroadcastSeen && (tempTime2 - tempTime1 < 2000)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The flag is cleared so the next close uses the full 3000 ms wait again.
        disconnectBroadcastSeen = false;
        stateLock = null;
        this.openLock.unlock();
        LogUtil2.warn("BluetoothCommManager", "closing device end");
    }

    /**
     * Ends an exchange: it restores the default timeouts of 1000 and 5000 ms, sets state code 2
     * and clears the busy flag.
     */
    final void resetExchangeState() {
        ackTimeout = 1000L;
        exchangeTimeout = 5000L;

        setStateCode(2);
        reconnecting = false;
    }

    /**
     * Like resetExchangeState, but it sets state code 0 and also marks the device not opened.
     */
    private void resetDeviceState() {

        this.ackTimeout = 1000L;
        this.exchangeTimeout = 5000L;

        setStateCode(0);
        this.reconnecting = false;
        this.opened = false;
    }

    @Override
    public synchronized void closeResource() {
        long tempTime1;

        openLock.lock();
        if (!opened) {
            LogUtil2.warn("BluetoothCommManager", "closeResource--not open");
            openLock.unlock();
            return;
        }

        LogUtil2.warn("BluetoothCommManager", "closing Resource");
        closing = true;

        closeRequested = true;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        dataReady = false;

        btOpenCondition.open();

        if (exchangeTimer != null) {
            exchangeTimer.cancel();
            exchangeTimer = null;
        }
        if (ackTimer != null) {
            ackTimer.cancel();
            ackTimer = null;
        }

        if (connectHandler != null) {
            connectHandler.removeMessages(0);
            connectHandler.getLooper().quit();
            connectHandler = null;
            ctrlThread = null;
        }

        if (dataHandler != null) {
            dataHandler.removeMessages(0);
            dataHandler.getLooper().quit();
            dataHandler = null;
            unpackThread = null;
        }

        if (setupConnectionThread != null) {
            setupConnectionThread.cancel2();
            SetupConnectionThread thread_temp = setupConnectionThread;
            try {
                thread_temp.interrupt();
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupConnectionThread = null;
        }

        if (dataThread != null) {
            dataThread.cancel3();
            dataThread = null;
        }

        tempTime1 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager", "close--wait ACL disconnect broadcast");
        if (!disconnectBroadcastSeen) {
            aclDisconnectCondition.block(3000L);
        } else {
            aclDisconnectCondition.block(500L);
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        aclDisconnectCondition.close();

        if (connectBroadcastThread != null) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        } else {
            LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
        }

        LogUtil2.warn("BluetoothCommManager",
                "closeResource()--ConnectStateReceiverRegistered="
                        + connectStateReceiverRegistered);
        if (connectStateReceiverRegistered) {
            try {
                appContext.unregisterReceiver(connectStateReceiver);
                connectStateReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager",
                        "Receiver not registered--13--");
            } catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager",
                        "--unknown Exception catched--57--");
            }
        }

        resetDeviceState();

        connected = false;

        if (downloading) {
            LogUtil2.error("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");

            downloadQueue.clear();
            downloading = false;
            downloadAborted = false;
            downloadIndex = 0;
            downloadIdle = true;
            downloadState = DownloadState.DOWNLOAD_END;
            downloadCondition.open();
        }

        commMode = -1;

        discoveryActive = false;
        lastError2 = -1;
        bondRequestSent = false;
        connectedDevice = null;

        if (scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }

        long tempTime2 = System.currentTimeMillis();
        LogUtil2.warn("BluetoothCommManager",
                "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
                        + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        if (!disconnectBroadcastSeen && (tempTime2 - tempTime1 < 2000)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        disconnectBroadcastSeen = false;
        stateLock = null;

        openLock.unlock();
        LogUtil2.warn("BluetoothCommManager", "closing Resource end");
    }
	private short frameLength2;
	private int frameNumber;
	private String calibrateMessage;
	private boolean calibrateStopped;
	double calibrateCurrent;
	double calibrateScale;
	ModeConfig calibrateParam;
	

	/**
	 * Tears down every connection resource and resets the connection, download and scan state. The
	 * steps run in a fixed order: flags first, then timers, handlers and threads, then the wait
	 * for the link to drop, then receiver and state reset.
	 */
	private void closeResourceInner() {
		LogUtil2.warn("BluetoothCommManager", "closeResourceInner");
		// This flag is static, so it is seen by every instance and by the static receiver and
		// handler, not only by this manager.
		closing = true;
		
		closeRequested = true;
		
		// The short pause gives running threads a moment to see closeRequested before their
		// handlers and sockets are removed under them.
		try {
			Thread.sleep(20L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		this.dataReady = false;
		// Opening the condition releases any thread still blocked waiting for the adapter, so it
		// does not hang after the close.
		btOpenCondition.open();
		if (exchangeTimer != null) {
			exchangeTimer.cancel();
			exchangeTimer = null;
		}

		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		
		if (connectHandler != null) {
			connectHandler.removeMessages(0);
			connectHandler.getLooper().quit();
			connectHandler = null;
			ctrlThread = null;
		}
		
		if (dataHandler != null) {
			dataHandler.removeMessages(0);
			dataHandler.getLooper().quit();
			dataHandler = null;
			unpackThread = null;
		}
		
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel2();
			SetupConnectionThread thread_temp = setupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}
			setupConnectionThread = null;
		}
		
		if (dataThread != null) {
			dataThread.cancel3();
			dataThread = null;
		}

		long time1 = System.currentTimeMillis();
		
		LogUtil2.warn("BluetoothCommManager", "close--wait ACL disconnect broadcast");
		// Waits up to 3000 ms for the disconnect broadcast to open this condition. It returns
		// early if the broadcast has already arrived.
		aclDisconnectCondition.block(3000L);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Resetting the condition makes the next close wait for a fresh disconnect broadcast
		// rather than pass straight through on this one.
		aclDisconnectCondition.close();
				
		if (connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
		}
		
		LogUtil2.warn("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
		// The flag stays true if unregistering throws, so a later close will try again. An
		// IllegalArgumentException here only means the receiver was not registered.
		if (connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--13--");
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--58--");
			}
		}
		
		resetDeviceState();
		this.connected = false;
		
		// A download cut off by the close is ended here. Opening downloadCondition wakes the
		// thread waiting on it, and that thread then finds state DOWNLOAD_END.
		if (downloading) {
			LogUtil2.error("BluetoothCommManager", "closeResourceInner:downloadFlag=true,reset it");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			downloadCondition.open();
		}
		
		commMode = -1;
		discoveryActive = false;
		lastError2 = -1;
		bondRequestSent = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null) {
			LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		
		long time2 = System.currentTimeMillis();
		
		LogUtil2.warn("BluetoothCommManager", "tempTime2=" + time2 + ",tempTime1=" + time1 + ",tempTime2-tempTime1=" + (time2-time1));
		// This sets a floor on the close time. For example, if the steps above took 400 ms,
		// another 1000 ms pass before the method returns. A close that took 2000 ms or more
		// returns at once.
		if (time2-time1 < 2000L) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		stateLock = null;

		LogUtil2.warn("BluetoothCommManager", "closeResourceInner done");
	}
	
	/**
	 * Does the same teardown as closeResourceInner for a reconnect, but it keeps the scan,
	 * download and exchange timer state. openLock is held for the whole teardown and released on
	 * both exits. The ETX step of unpackFrame takes the same lock, so a frame cannot be handed to
	 * connectHandler while the handlers are being removed.
	 */
	final synchronized void closeResourceForReconnect() {
		
		openLock.lock();
		
		// If the manager is not open, there is nothing to release. The lock must still be freed
		// before returning.
		if (!opened){
			LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect--not open");
			openLock.unlock();
			return;
		}else {
			LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect");
		}
		
		closeRequested = true;
		
		try {
			Thread.sleep(20L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		this.dataReady = false;
		btOpenCondition.open();

		if (this.ackTimer != null) {
			LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect-cancel mWaitAckTimeoutTimer");
			this.ackTimer.cancel();
			this.ackTimer = null;
		}
		
		if (connectHandler != null) {
			connectHandler.removeMessages(0);
			connectHandler.getLooper().quit();
			connectHandler = null;
			ctrlThread = null;
		}
		
		if (dataHandler != null) {
			dataHandler.removeMessages(0);
			dataHandler.getLooper().quit();
			dataHandler = null;
			unpackThread = null;
		}
		
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel2();
			SetupConnectionThread thread_temp = setupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}
			setupConnectionThread = null;
		}
		
		if (dataThread != null) {
			dataThread.cancel3();
			dataThread = null;
		}

		// A fixed 500 ms pause lets the cancelled threads wind down. This path does not wait for
		// the disconnect broadcast.
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		if (connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
		}
		
		LogUtil2.warn("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
		if (connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--13--");
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--59--");
			}
		}
		
		resetDeviceState();
		this.connected = false;
		lastError2 = -1;
		bondRequestSent = false;
		stateLock = null;
		
		connectedDevice = null;
		
		openLock.unlock();
		LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect end");
	}
	
	/**
	 * Writes the parameters to btCommParam/btCommParams.xml under the app files directory. It
	 * returns true only when saveConfig succeeds.
	 */
	private boolean saveCommParam(Context paramContext, ModeConfig BluetoothCommParam) {
		
		boolean retult = false;
		
		BluetoothConfig btConfig = new BluetoothConfig(BluetoothCommParam);
		
		LogUtil2.warn("BluetoothCommManager", "save par to filesystem,BluetoothCommParam.rfCommMethod="+ (int) BluetoothCommParam.getRfCommMethod() + 
				 ",BluetoothCommParam.sleepTime=" + (int) BluetoothCommParam.getSleepTime() + ",BluetoothCommParam.needPair=" + (int) BluetoothCommParam.getNeedPair());

		File cacheFileDir = paramContext.getFilesDir();
        File btComParSubDir = new File(cacheFileDir.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(cacheFileDir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        
        // The file is created only together with a missing directory. If the directory already
        // exists, saveConfig must handle an absent file itself.
        if (!btComParSubDir.exists()) {
        	btComParSubDir.mkdirs();
        	try {
				btComParFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", "save--btComParFile.createNewFile() failure!---IOException");
				return retult;
			}
        }
        
        LogUtil2.warn("BluetoothCommManager", "save path = " + btComParFile.getAbsolutePath());
        if (btConfig.saveConfig(btComParFile.getAbsolutePath()) == true){
        	LogUtil2.warn("BluetoothCommManager", "save path success!");
        	retult = true;
        }else {
        	LogUtil2.warn("BluetoothCommManager", "save path failure!");
		}
		
		return retult;
	}
	
	/**
	 * Returns null when the file does not exist or cannot be parsed. Callers must handle that
	 * case.
	 */
	final ModeConfig loadCommParam(Context paramContext) {
		
		ModeConfig modeConfig = null;
		
		BluetoothConfig btConfig = new BluetoothConfig();
		
		File cacheFileDir = paramContext.getFilesDir();
        File btComParSubDir = new File(cacheFileDir.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(cacheFileDir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        
        if (!btComParFile.exists()){
        	LogUtil2.warn("BluetoothCommManager", "load-- " + btComParFile.toString() + "," + "not exist " );
        } else {
        	LogUtil2.warn("BluetoothCommManager", "Load path = " + btComParFile.getAbsolutePath());
			if (btConfig.loadConfig(btComParFile.getAbsolutePath()) == true){
				LogUtil2.warn("BluetoothCommManager", "load path success!");
				LogUtil2.warn("BluetoothCommManager", "load--commparams = " + btConfig.getConfig().toString());
				modeConfig = btConfig.getConfig();
			}else{
				LogUtil2.warn("BluetoothCommManager", "load--load path failure!");
			}
        }
        
        return modeConfig;
	}

	// Feeds raw bytes into the frame state machine:
	// STX | type | number(2) | length(2) | data | LRC | ETX
	public void unpackFrame(byte[] rawData, int rawDataLen) {
		synchronized (bufferLock) {
			for (int i = 0; i < rawDataLen; i++) {
				sendQueue.add(Byte.valueOf(rawData[i]));
			}

			LogUtil2.warn("BluetoothCommManager", "UnPackBluetoothFrame, rawDataList.size=" + sendQueue.size() + ",curUnpackState=" + frameState);
			while (sendQueue.size() != 0) {
				switch (frameState) {
				case STX:
					LogUtil2.warn("BluetoothCommManager", "STX");
					// The first byte must be 2 (STX). Any other leading byte ends parsing with
					// error code -1.
					if (((Byte) sendQueue.get(0)).byteValue() != 2) {
						LogUtil2.warn("BluetoothCommManager", "STX is wrong!");
						CommException stxError = new CommException("STX is wrong!");
						stxError.setErrorCode(-1);
						throw stxError;
					}
					frameParser.setCommand(((Byte) sendQueue.get(0)).byteValue());
					sendQueue.remove(0);
					frameState = FrameState.FRAMETYPE;
					break;

				case FRAMETYPE:
					LogUtil2.warn("BluetoothCommManager", "FRAMETYPE");
					LogUtil2.warn("BluetoothCommManager", "FRAMETYPE=" + sendQueue.get(0));
					// Only these seven frame type values are accepted. Any other value gives error
					// code -3.
					if (((Byte) sendQueue.get(0)).byteValue() != 80 && ((Byte) sendQueue.get(0)).byteValue() != 83
							&& ((Byte) sendQueue.get(0)).byteValue() != 65 && ((Byte) sendQueue.get(0)).byteValue() != 78
							&& ((Byte) sendQueue.get(0)).byteValue() != 77 && ((Byte) sendQueue.get(0)).byteValue() != 68
							&& ((Byte) sendQueue.get(0)).byteValue() != 67) {
						LogUtil2.warn("BluetoothCommManager", "FrameType is wrong!");
						CommException typeError = new CommException("FrameType is wrong!");
						typeError.setErrorCode(-3);
						throw typeError;
					}
					// The LRC is the XOR of every byte from the frame type through the last data
					// byte. STX, LRC and ETX are left out. For example, the bytes 0x01, 0x00, 0x02
					// give an LRC of 0x03.
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					frameParser.setSubCommand(((Byte) sendQueue.get(0)).byteValue());
					sendQueue.remove(0);
					frameState = FrameState.FRAMENUMBER_HI;
					break;

				case FRAMENUMBER_HI:
					LogUtil2.warn("BluetoothCommManager", "FRAMENUMBER_HI,FRAMENUMBER_HI=" + (((Byte) sendQueue.get(0)).byteValue() & 0xff));
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					frameNumber = 0;
					// The frame number is big-endian. For example, 0x01 then 0x2C gives 0x0100 |
					// 0x2C = 300. The 0xff00 mask drops the sign bits of a high byte that is 0x80
					// or more.
					frameNumber = ((Byte) sendQueue.get(0)).byteValue() << 8 & 0xff00;
					sendQueue.remove(0);
					frameState = FrameState.FRAMENUMBER_LO;
					break;

				case FRAMENUMBER_LO:
					LogUtil2.warn("BluetoothCommManager", "FRAMENUMBER_LO,FRAMENUMBER_LO=" + (((Byte) sendQueue.get(0)).byteValue() & 0xff));
					frameNumber = ((Byte) sendQueue.get(0)).byteValue() & 0xff | frameNumber;
					LogUtil2.warn("BluetoothCommManager", "RcvFrameNumber=" + frameNumber);
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					sendQueue.remove(0);
					frameParser.setSequence(frameNumber);
					frameState = FrameState.FRAMELENGTH_HI;
					break;

				case FRAMELENGTH_HI:
					LogUtil2.warn("BluetoothCommManager", "FRAMELENGTH_HI");
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					frameLength2 = 0;
					// The high byte is shifted without a mask, so a high byte of 0x80 or more
					// makes the short negative. The negative check below then rejects that length.
					frameLength2 = (short) (((Byte) sendQueue.get(0)).byteValue() << 8);
					sendQueue.remove(0);
					frameState = FrameState.FRAMELENGTH_LO;
					break;

				case FRAMELENGTH_LO:
					LogUtil2.warn("BluetoothCommManager", "FRAMELENGTH_LO");
					// For example, 0x00 then 0x05 gives a length of 5.
					frameLength2 = (short) (((Byte) sendQueue.get(0)).byteValue() & 0xff | frameLength2);
					LogUtil2.warn("BluetoothCommManager", "frameLength=" + (int) frameLength2);
					if (frameLength2 < 0 || frameLength2 > 65534) {
						LogUtil2.warn("BluetoothCommManager", "FrameLength is wrong!");
						CommException lengthError = new CommException("FrameLength is wrong!");
						lengthError.setErrorCode(-2);
						throw lengthError;
					}
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					sendQueue.remove(0);
					frameParser.setParam(frameLength2);
					frameState = FrameState.FRAMEDATA;
					break;

				case FRAMEDATA:
					// One byte is consumed for each loop pass. With a length of 0, nothing is
					// consumed and the state moves straight to LRC on the same pass.
					if (receiveQueue.size() < frameParser.getParam()) {
						sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
						receiveQueue.add((Byte) sendQueue.get(0));
						sendQueue.remove(0);
					}
					if (receiveQueue.size() == frameParser.getParam()) {
						LogUtil2.warn("BluetoothCommManager", "FRAMEDATA--read all data=" + receiveQueue.size());
						frameParser.setPayload(receiveQueue);
						frameState = FrameState.FRAMELRC;
					}
					break;

				case FRAMELRC:
					LogUtil2.warn("BluetoothCommManager", "FRAMELRC");
					byte lrc = (Byte) sendQueue.get(0);
					sendQueue.remove(0);
					LogUtil2.warn("BluetoothCommManager", " calcLRC:" + (sequenceNumber & 0xff) + " compareLRC:" + (lrc & 0xff));
					// A mismatch marks frameError under openLock and fails with error code -4. On
					// a match, the running XOR is reset to 0 for the next frame.
					if (sequenceNumber != lrc) {
						CommException lrcError = new CommException("FrameLRC is wrong! calcLRC:" + (sequenceNumber & 0xff) + " compareLRC:"
								+ (lrc & 0xff));
						openLock.lock();
						frameError = true;
						openLock.unlock();
						lrcError.setErrorCode(-4);
						throw lrcError;
					}
					frameParser.setSum(lrc);
					sequenceNumber = 0;
					frameState = FrameState.FRAMEETX;
					break;

				case FRAMEETX:
					LogUtil2.warn("BluetoothCommManager", "FRAMEETX");
					// The frame must end with 3 (ETX). Any other byte gives error code -5.
					if (((Byte) sendQueue.get(0)).byteValue() != 3) {
						LogUtil2.warn("BluetoothCommManager", "ETX is wrong!");
						CommException etxError = new CommException("ETX is wrong!");
						etxError.setErrorCode(-5);
						throw etxError;
					}
					frameParser.setTail(((Byte) sendQueue.get(0)).byteValue());
					sendQueue.remove(0);
					LogUtil2.warn("BluetoothCommManager", "rawDataList size=" + sendQueue.size());
					// The payload is copied, because receiveQueue is cleared and reused for the
					// next frame right after this.
					ArrayList payload = new ArrayList<>();
					for (int i = 0; i < receiveQueue.size(); i++) {
						payload.add((Byte) receiveQueue.get(i));
					}
					ResponseFrame rf = new ResponseFrame(frameParser.getSubCommand(), payload);
					rf.setStatus(frameParser.getSequence());
					receiveQueue.clear();
					frameState = FrameState.STX;
					frameParser = new CommandPacket();
					openLock.lock();
					if (connectHandler != null) {
						// When the state code is 2 at the moment a full frame arrives, it is moved
						// to 4 and aborted is set before the frame is posted.
						if (getStateCode() == 2) {
							setStateCode(4);
							aborted = true;
						}
						LogUtil2.warn("BluetoothCommManager", "UnPackBluetoothFrame-send data handle event");
						Message msg = connectHandler.obtainMessage();
						msg.arg1 = 0;
						msg.obj = rf;
						msg.sendToTarget();
					}
					openLock.unlock();
					break;

				default:
					break;
				}
			}
		}
	}
	
	
	@Override
	public void stopCalibrate() {
		LogUtil2.warn("BluetoothCommManager", "stopCalibrate()");
		this.calibrateStopped = true;
	}
	
	@Override
	public boolean calibrateCommParameter(String sAddr, CalibrateParamCallback cpcb) {

		LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter begin!!");
		this.calibrateCallback = cpcb;
		if (sAddr == null) {
			if (cpcb != null) {
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--identifiers==null");
				this.calibrateMessage = "identifiers==null";
				new CalibrateIdentifierNullThread(this, calibrateMessage).start();
			}
			this.calibrating = false;
			return false;
		}

		if (this.calibrating) {
			if (cpcb != null) {
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--is Calibrating now, can't calibrate again!");
				this.calibrateMessage = "is Calibrating now, can't calibrate again!";
				new CalibrateBusyThread(this, calibrateMessage).start();
			}
			return false;
		}

		this.calibrating = true;
		this.calibrateStopped = false;
		double op = 0;
		double ct = 0;
		// op is the total progress weight, 0+1+…+12 = 78.
		for (int i = 0; i <= 12; i++) {
			op += i;
		}
		
		for (int k = 0; k <= 12; k++) {
			
			// stopCalibrate is checked only between attempts. An attempt that has already started
			// runs to the end.
			if (this.calibrateStopped != true) {
				
				this.calibrateParam = new ModeConfig((short)(k + (short)0));
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--try use PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex());
				// ct is the running sum of the indexes tried. After k = 3 it is 6, so the progress
				// reported is 6 of 78. At k = 12 it reaches 78.
				ct += k;
				
				if (cpcb != null) {
					if (k == 0) {
						this.calibrateMessage = "try use PARAMETER_NUMBER_DEFAULT to open"; 
					} else {
						this.calibrateMessage = "try use PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " to open";
					}
					this.calibrateCurrent = ct;
					this.calibrateScale = op;
					new CalibrateTryThread(this, calibrateMessage).start();
				}
				
				closeResource();
				
				BluetoothDevice device = defaultAdapter.getRemoteDevice(sAddr);
				// Any existing pairing is removed before each attempt, and then 3000 ms pass
				// before the open. Each attempt therefore starts unpaired.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					try {

						boolean cancelBondSuccess = BluetoothReflect.removeBond(device.getClass(), device);

						if (!cancelBondSuccess) {
							LogUtil2.warn("BluetoothCommManager", "cancel pair failed");
						} else {
							LogUtil2.warn("BluetoothCommManager", "cancel pair Success");
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil2.warn("BluetoothCommManager", "cancel pair Exception");
					}	
				}else {
					LogUtil2.warn("BluetoothCommManager", "not paired");
				}
		
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				if (tryOpenDevice2(sAddr, this.calibrateParam) == 0){

					LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + (int) calibrateParam.resolveIndex() + " is ok");
					this.closeResource();
					
					if (cpcb != null){
						if (k == 0) {
							// A success at index 0 is reported with the static default parameters,
							// not with the set that was tried.
							this.calibrateParam = new ModeConfig(defaultFirstParam, defaultThirdParam, defaultSecondParam);
							this.calibrateMessage = "PARAMETER_NUMBER_DEFAULT is ok";
						} else{
							this.calibrateMessage = "PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " is ok";
						}
						
						new CalibrateSuccessThread(this, calibrateMessage).start();
						this.calibrating = false;
						return true;
					}else {
						LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--cpcb=null,return directly");
						this.calibrating = false;
						return true;
					}
				} else {
					LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " is failed");
					if (cpcb != null) {
						if (k == 0) {
							this.calibrateMessage = "PARAMETER_NUMBER_DEFAULT is failed";
						} else {
							this.calibrateMessage = "PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " is failed";	
						}
						new CalibrateFailedThread(this, calibrateMessage).start();
					}
				}
			}else {//you stop it
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--exit beacuse stopCalibrate()");
				if (cpcb != null) {
					this.calibrateMessage = "stopCalibrate successful"; 
					new CalibrateStoppedThread(this, calibrateMessage).start();
				}
				this.calibrating = false;
				return false;
			}
			
		}
		LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--sorry...all para is failed,");
		if (cpcb != null) {
			this.calibrateMessage = "all PARAMETER_NUMBER failed";
			new CalibrateAllFailedThread(this, calibrateMessage).start();
		}
		this.calibrating = false;
		return false;
	}
	
	
	@Override
	public boolean isConnected() {
		// This reports the opened flag, not the connected flag.
		return opened;
	}
	@Override
	public void breakOpenProcess() {
		LogUtil2.warn("BluetoothCommManager", "breakOpenProcess");
		this.userAborted = true;
	}
	
	@Override
	public int openDevice(String adapterName, CommParameter commParameter) {
		LogUtil2.warn("BluetoothCommManager", "openDevice(identifier, param) begin!");
		return tryOpenDevice2(adapterName, commParameter.getBluetoothCommParam());
	}

	@Override
	public int openDevice(String adapterName, CommParameter commParameter, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode) {
		LogUtil2.warn("BluetoothCommManager", "openDevice(identifier,param, cb, mode) begin!");
		return openBluetoothDevice(adapterName, commParameter.getBluetoothCommParam(), cb, mode);
	}

	@Override
	public int openDevice(String adapterName, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode, int mscTxTimeout, int mscRxTimeout) {
		return 0;
	}

	@Override
	public void cancelDownload() {
		LogUtil2.warn("BluetoothCommManager", "downloadSuspend,set bDownloadSuspend = true");
		this.downloadSuspended = true;
	}
	
	@Override
	public void newDownload(String extra, CommCallback cb) {
		LogUtil2.warn("BluetoothCommManager", "newDownload,set bDownloadClear = true");
		// clearBufferFirst is true only for the length of this downLoad call.
		this.clearBufferFirst = true;
		this.downLoad(extra, cb);
		this.clearBufferFirst = false;
	}
	
	@Override
	public int getCommunicationMode() {
		LogUtil2.warn("BluetoothCommManager", "getCommunicationMode--commMode=" + this.commMode);
		return this.commMode;
	}

	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
	}
}
