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
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	static boolean connectStateReceiverRegistered = false;
	static boolean bondReceiverRegistered = false;
	static boolean closing = false;
	static BluetoothDevice connectedDevice = null;
	static boolean waitingForConnect = false;
	static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
	static Context appContext;
	SetupConnectionThread setupConnectionThread;
	private BluetoothAdapter bluetoothAdapter;
	Lock openLock = null;
	Lock stateLock = null;
	boolean opened = false;
	boolean reconnecting = false;
	boolean setupSucceeded = false;
	ConditionVariable connectCondition = null;

	ConditionVariable enableCondition = null;
	ConditionVariable pairCondition = null;
	BluetoothAdapter defaultAdapter = null;
	/** 蓝牙开启关闭监听 */
	private final BroadcastReceiver bluetoothStateReceiver = new AdapterStateReceiver(this);
	/** 配对及绑定状态的广播监听 */
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver = new PairingRequestReceiver(this);
	/** 连接断开广播线程 */
	HandlerThread connectBroadcastThread = null;
	/* 广播Handler */
	private Handler connectBroadcastHandler = null;
	private HandlerThread pairingThread = null;
	private Handler pairingHandler = null;
	boolean setupFailed = false;// 当前设置失败
	boolean bondedLastTime = false;
	boolean frameError = false;
	boolean opening = false;
	boolean aborted = false;
	short frameLength = -1;

	short pairResult = -1;

	CtrlThread ctrlThread = null;// 控制线程
	UnpackDataThread unpackThread = null;// 数据接收线程

	ConditionVariable callbackCondition = null;

	int retryCount = 0;

	String macAddress = null;

	boolean dataReady = false;
	int errorCount = 0;
	boolean closeRequested = false;

	int commMode = -1;

	boolean bondRequestSent = false;

	BluetoothDevice remoteDevice = null;//远程的蓝牙设备

	int bondAttempts = 0;
	int bondRetryCount = 0;
	boolean aborted2 = false;
	Timer scanTimeoutTimer = null;
	FrameState frameState = FrameState.STX;
	ArrayList sendQueue = new ArrayList<>();
	ArrayList receiveQueue = new ArrayList<>();
	CommandPacket frameParser = null;
	byte sequenceNumber = 0;
	Object bufferLock = new Object();
	boolean mUserAbortedConnecting = false;
	boolean pairing = false;
	int lastError = -1;
	boolean bondSucceeded = false;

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
}
