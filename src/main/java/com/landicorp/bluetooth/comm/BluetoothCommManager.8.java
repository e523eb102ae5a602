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
public class BluetoothCommManager extends CommunicationManagerBase {
	static Context appContext;
	static boolean connectStateReceiverRegistered = false;
	static boolean bondReceiverRegistered = false;
	static boolean closing = false;
	static BluetoothDevice connectedDevice = null;
	static boolean waitingForConnect = false;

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
	ConditionVariable setupFailCondition = null;


	int retryCount = 0;
	String macAddress = null;
	boolean dataReady = false;
	int errorCount = 0;
	boolean closeRequested = false;
	int commMode = -1;
	
	boolean bondRequestSent = false;
	BluetoothDevice targetDevice = null;
	
	int bondAttempts = 0;
	int bondRetryCount = 0;
	boolean aborted2 = false;
	Timer scanTimeoutTimer = null;
	FrameState frameState = FrameState.STX;
	ArrayList sendQueue = new ArrayList<>();
	ArrayList receiveQueue = new ArrayList<>();

	 CommandPacket frameParser = null;
     // 发送与接收帧的序列号
     byte sequenceNumber = 0;
     Object bufferLock = new Object();

	boolean userAborted = false;
	// 是否在等待pairing的结果
	boolean pairing = false;
	int lastError2 = -1;
	boolean bondSucceeded = false;
	ConditionVariable enableCondition = null;
	BluetoothAdapter defaultAdapter = null;
	private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver = new PairingReceiver();
    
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
}
