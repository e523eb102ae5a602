package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.utils.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// Bluetooth implementation of the communication manager: connecting to a device and downloading files to it.
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

	static Context appContext;
	static boolean connectStateReceiverRegistered = false;
	static boolean bondReceiverRegistered = false;
	static boolean closing = false;
	private boolean abroadVersion = false;
    Lock openLock = null;
    Lock stateLock = null;
	
	boolean opened = false;
	boolean reconnecting = false;
	boolean setupSucceeded = false;
	boolean setupFailed = false;
	boolean closeRequested = false;
	boolean bondRequestSent = false;
	boolean reconnectMode = false;
	boolean bluetoothEnabled = false;
	
	short pairResult = -1;
	int bondRetryCount = 0;
	int lastError = -1;
	
	CtrlThread ctrlThread = null;
    UnpackDataThread unpackThread = null;
	static BluetoothDevice connectedDevice = null;
	ConditionVariable connectCondition = null; 
    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
    HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
	SetupConnectionThread setupConnectionThread;
	ConditionVariable closeCondition = null;
	
    private BluetoothAdapter bluetoothAdapter;
    boolean frameError = false;
    
	static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
    private final BroadcastReceiver bluetoothStateReceiver = new AdapterStateReceiver(this);
    
    //For Transaction
    FrameState frameState = FrameState.STX;
    ArrayList sendQueue = new ArrayList();
    ArrayList receiveQueue = new ArrayList();
    CommandPacket frameParser = null;
    byte sequenceNumber = 0;
	Object bufferLock = new Object();

    ConditionVariable enableCondition = null; 
    BluetoothAdapter defaultAdapter = null;
    
    @SuppressLint("DefaultLocale")
    private BroadcastReceiver pairingReceiver = new PairingRequestReceiver(this);

	
	//////////////////////////////////////////////////////
	//以下是文件下载的变量。
    private List downloadQueue;
	ConditionVariable downloadCondition;
	byte[] receiveBuffer;
	int downloadIndex;
	boolean downloading;
	boolean downloadAborted;
	CommCallback activeCallback;
	private boolean downloadSuspended;
	DownloadState downloadState;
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

}
