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
	boolean bondedLastTime = false;
	boolean mUserNotRecheck = false;
	boolean mOpening = false;
	boolean mRecheckStarted = false;
	short frameLength = -1;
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
	Timer mScanTimeoutTimer = null;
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
	private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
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
}
