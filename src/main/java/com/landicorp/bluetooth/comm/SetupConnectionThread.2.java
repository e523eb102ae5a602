package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

/**
 * Opens an RFCOMM socket to the device, trying up to three creation methods in turn. The method
 * number, delay and pairing flag are kept in manager.txFrameNumberHi, txFrameNumberLo and
 * pairPolicy. Every exit that gives up opens manager.connectCondition so a waiting caller is
 * released with setupSuccess false. The exception is the connectFailed exits, which only bump
 * sendCount.
 */
class SetupConnectionThread extends Thread {
	private static final String TAG = "BluetoothCommManager_noAck";

	final BluetoothCommManager manager;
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
	public SetupConnectionThread(BluetoothCommManager manager, BluetoothDevice device) {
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
									manager.txFrameNumberHi = 1;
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

}
