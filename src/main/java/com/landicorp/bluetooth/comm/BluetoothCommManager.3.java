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
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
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
	short pairMode = -1;
	short pairResult = -1;
	CtrlThread ctrlThread = null;
	UnpackDataThread unpackThread = null;
	ConditionVariable closeCondition = null;
	int retryCount = 0;
	String macAddress = null;
	boolean dataReady = false;
	int errorCount = 0;
	boolean disconnected = false;
	int commMode = -1;
	boolean bondRequestSent = false;
	BluetoothDevice remoteDevice = null;
	int bondAttempts = 0;
	int bondRetryCount = 0;
	boolean aborted2 = false;
	Timer scanTimeoutTimer = null;
	FrameState frameState = FrameState.STX;
	ArrayList sendQueue = new ArrayList();
	ArrayList receiveQueue = new ArrayList();
	CommandPacket frameParser = null;
	byte sequenceNumber = 0;
	Object bufferLock = new Object();
	boolean userAborted = false;
	boolean pairing = false;
	int lastError2 = -1;
	boolean adapterEnabled = false;
	ConditionVariable enableCondition = null;
	BluetoothAdapter defaultAdapter = null;
	private final BroadcastReceiver bluetoothStateReceiver = new AdapterStateReceiver();
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver = new PairingReceiver();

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
	}
}
