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
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bluetooth communication manager. openDevice pairs with and connects to one remote device by MAC
 * address, then starts the control and unpack threads. The connect-state receiver, its registered
 * flag and the current device are static, so they are shared by every instance.
 */
public class BluetoothCommManager2 extends CommunicationManagerBase 
{
	static Context context;
	private static boolean connectReceiverRegistered = false;
	static boolean setupInProgress = false;
	static boolean ackPending = false;
	static BluetoothDevice currentDevice = null;
	static boolean connectAborted = false;
	private static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
	SetupConnectionThread setupConnectionThread;
	private BluetoothAdapter bluetoothAdapter;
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
	boolean pairingRequested = false;
	boolean opening = false;
	boolean connectFlag = false;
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
	BluetoothDevice targetDevice;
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
	boolean adapterEnabled;
	ConditionVariable enableCondition;
	BluetoothAdapter defaultAdapter;
	private final BroadcastReceiver adapterStateReceiver;
	private BroadcastReceiver pairingReceiver;
	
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
		setupConnectionThread = new SetupConnectionThread(remoteDevice);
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
}
