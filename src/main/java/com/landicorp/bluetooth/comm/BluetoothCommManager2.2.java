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

/**
 * Bluetooth link manager whose openDevice2 drives the whole open sequence: enable the adapter,
 * register pairing and link receivers, bond if needed, then wait for the setup thread before
 * starting the worker threads.
 */
public class BluetoothCommManager2 extends CommunicationManagerBase {
	BluetoothAdapter defaultAdapter;
	private static boolean connectReceiverRegistered = false;

	static Context context = null;
	static boolean setupInProgress = false;
	static boolean ackPending = false;
	static BluetoothDevice currentDevice = null;

	private static BroadcastReceiver connectStateReceiver;

	private BluetoothAdapter bluetoothAdapter;

	Lock openLock = null;
	Lock stateLock = null;
	private boolean opened = false;
	private boolean closing = false;
	
	boolean setupSuccess = false;
	ConditionVariable connectCondition = null;
	ConditionVariable pairCondition = null;
	
	private Timer scanTimeoutTimer;

	CommunicationCallBack callBack = null;
	
	private HandlerThread pairingThread = null;
	private Handler pairingHandler = null;
	
	private HandlerThread connectBroadcastThread = null;
	private Handler connectBroadcastHandler = null;
	SetupConnectionThread setupConnectionThread;
	boolean connectFailed = false;
	boolean bondedLastTime = false;
	boolean pairingRequested = false;
	boolean opening = false;
	boolean connectFlag = false;
	/**
	 * 0 means do not pair. The default of -1 allows pairing.
	 */
	short pairPolicy = -1;//0不配对
	short pairResult = -1;
	private CtrlThread ctrlThread = null;
	private UnpackThread unpackThread = null;
	ConditionVariable failCondition = null;
	
	static {
		connectStateReceiver = new StateChangeReceiver();
	}

	
	private String macAddress = null;
	private boolean bondRequested = false;
	private int retryCount = 0 ;

	boolean receiverReady = false;
	int commMode = -1;
	
	boolean pairingInProgress;
	BluetoothDevice remoteDevice;
	int createBondCount;
	int connectAttempts;
	boolean active;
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
	private final BroadcastReceiver adapterStateReceiver;
	private BroadcastReceiver pairingReceiver;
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
}
