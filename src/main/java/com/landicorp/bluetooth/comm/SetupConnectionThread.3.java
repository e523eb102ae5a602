package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

/**
 * Makes one connection attempt to a single device on its own thread. The constructor works out
 * rfCommMethod, sleepTime and noPairAllowed and creates the first socket. run() connects with that
 * socket, retries once, then falls back to methods 1, 3 and 2, in that order, for any method not
 * yet tried. Most exits set setupSuccess and open connectCondition. The connectFailed exits only
 * increment testSeq and return, so connectCondition is not opened there.
 */
class SetupConnectionThread extends Thread {

    private BluetoothSocket socket;
    private final BluetoothDevice device;
    final BluetoothRawCommManager manager;
    // Set to 1 once the socket has been created with RfComm method 1, 2 or 3
    private int triedMethod1;
    private int triedMethod2;
    private int triedMethod3;

    @SuppressLint({"NewApi"})
    public SetupConnectionThread(BluetoothRawCommManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.triedMethod1 = 0;
        this.triedMethod2 = 0;
        this.triedMethod3 = 0;
        this.device = device;
        // Parameters are taken in this order of priority: the saved file, then commParam when the
        // file gives null, then the test-mode values, which override both.
        ModeConfig config = manager.loadParams(BluetoothRawCommManager.appContext);
        if (config == null) {
            LogUtil2.warn("BluetoothCommManager_raw", "load par from FileSystem failed, load it from base table");
            manager.rfCommMethod = manager.commParam.getRfCommMethod();
            manager.sleepTime = manager.commParam.getSleepTime();
            manager.noPairAllowed = manager.commParam.getNeedPair();
            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL + ",RfCommMethod=" + manager.rfCommMethod + ",sleepTime=" + manager.sleepTime + ",needPair=" + manager.noPairAllowed);
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "load par from FileSystem successful");
            manager.rfCommMethod = config.getRfCommMethod();
            manager.sleepTime = config.getSleepTime();
            manager.noPairAllowed = config.getNeedPair();
            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL + ",RfCommMethod=" + manager.rfCommMethod + ",sleepTime=" + manager.sleepTime + ",needPair=" + manager.noPairAllowed);
        }
        if (BluetoothRawCommManager.testMode) {
            LogUtil2.warn("BluetoothCommManager_raw", "isTestMode-user parameter:needPair=" + BluetoothRawCommManager.testNeedPair + ",rfCommMethod=" + BluetoothRawCommManager.testRfCommMethod + ",sleepTime=" + BluetoothRawCommManager.testSleepTime);
            manager.noPairAllowed = BluetoothRawCommManager.testNeedPair;
            manager.rfCommMethod = BluetoothRawCommManager.testRfCommMethod;
            manager.sleepTime = BluetoothRawCommManager.testSleepTime;
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "is not in TestMode");
        }
        // Test mode applies to one construction only. It is cleared here, and the test* statics
        // are set to the values actually in use, so a caller can read back the parameters this
        // attempt ran with.
        BluetoothRawCommManager.testMode = false;
        BluetoothRawCommManager.testNeedPair = manager.noPairAllowed;
        BluetoothRawCommManager.testSleepTime = manager.sleepTime;
        BluetoothRawCommManager.testRfCommMethod = manager.rfCommMethod;
        LogUtil2.warn("BluetoothCommManager_raw", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Below SDK 10, method 3 is forced whatever the file or test mode said. The fallback stage
        // in run() is also skipped on these versions, because the check at 329 requires SDK 10 or
        // higher.
        if (Build.VERSION.SDK_INT < 10) {
            LogUtil2.warn("BluetoothCommManager_raw", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
            manager.rfCommMethod = (byte) 3;
        }
        BluetoothSocket tmp = null;
        try {
            if (manager.rfCommMethod == 1) {
                LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=1,phone model=" + Build.MODEL);
                this.triedMethod1 = 1;
                tmp = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothRawCommManager.sppUuid);
            } else if (manager.rfCommMethod == 2) {
                LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=2,phone model=" + Build.MODEL);
                this.triedMethod2 = 1;
                tmp = BluetoothReflect.createInsecureRfcommSocket(device.getClass(), device, 6);
            } else if (manager.rfCommMethod == 3) {
                LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=3,phone model=" + Build.MODEL);
                this.triedMethod3 = 1;
                tmp = device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
            } else {
                LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod is default,phone model=" + Build.MODEL);
                this.triedMethod3 = 1;
                manager.rfCommMethod = (byte) 3;
                tmp = device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
            }
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "create() failed", e);
        } catch (IllegalArgumentException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalArgumentException-", e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "NoSuchMethodException-", e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalAccessException-", e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "InvocationTargetException-", e);
            e.printStackTrace();
        }
        this.socket = tmp;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void run() {
        boolean result = false;
        LogUtil2.warn("BluetoothCommManager_raw", "BEGIN ConnectThread ");
        if (this.manager.breakRequested) {
            LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--1");
            if (this.manager.setupConnectionThread != null) {
                this.manager.setupConnectionThread = null;
            }
            this.manager.setupSuccess = false;
            this.manager.connectCondition.open();
            return;
        }
        if (this.socket != null) {
            // Only a sleepTime of exactly 1000 takes this branch, which allows a second attempt
            // with the same method. Any other value, 3000 included, takes the branch at 272: one
            // attempt after a 3 s wait.
            if (this.manager.sleepTime == (short) 1000) {
                try {
                    LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");
                    if (BluetoothRawCommManager.noDelayMode) {
                        LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--1");
                    } else if (this.manager.noPairAllowed == (byte) 1) {
                        if (this.manager.bondedLastTime) {
                            LogUtil2.warn("BluetoothCommManager_raw", "par file indicate need pair,bonded Last Time,so sleep 1s");
                            Thread.sleep(1000);
                        } else {
                            LogUtil2.warn("BluetoothCommManager_raw", "par file indicate need pair,not bonded Last Time,so sleep 3s");
                            Thread.sleep(3000);
                        }
                    } else {
                        LogUtil2.warn("BluetoothCommManager_raw", "par file indicate need not pair,so sleep 1s");
                        Thread.sleep(1000);
                    }
                    LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()");
                    this.socket.connect();
                    // Only one flag can be set at this point, so this records the method that just
                    // connected.
                    if (this.triedMethod1 == 1) {
                        BluetoothRawCommManager.testRfCommMethod = 1;
                    } else if (this.triedMethod2 == 1) {
                        BluetoothRawCommManager.testRfCommMethod = 2;
                    } else if (this.triedMethod3 == 1) {
                        BluetoothRawCommManager.testRfCommMethod = 3;
                    }
                    // A connect on the 1 s path saves 1000, so the next open takes the 1 s path
                    // again.
                    this.manager.sleepTime = (short) 1000;
                    // A pairResult of 0 overwrites noPairAllowed before saving. Any other
                    // pairResult leaves the loaded value in place.
                    if (this.manager.pairResult == (byte) 0) {
                        this.manager.noPairAllowed = this.manager.pairResult;
                    }
                    ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                    // A failed save is only logged. The connection still counts as made.
                    if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                        LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                    }
                    result = true;
                } catch (IOException e) {
                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
                    // This cancels the thread the manager currently holds, which may be this one.
                    // That closes and nulls this.socket.
                    if (this.manager.setupConnectionThread != null) {
                        this.manager.setupConnectionThread.cancel();
                    }
                    // A "Host is down" message ends the attempt at once as a failure. No retry or
                    // fallback follows.
                    if (e.getMessage().contains("Host is down")) {
                        this.manager.setupConnectionThread = null;
                        this.manager.setupSuccess = false;
                        this.manager.connectCondition.open();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                    if (this.manager.setupConnectionThread != null) {
                        this.manager.setupConnectionThread.cancel();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--NullPointerException");
                    if (this.manager.setupConnectionThread != null) {
                        this.manager.setupConnectionThread.cancel();
                    }
                }
                // When the manager has marked the open as failed, this thread stops without
                // touching setupSuccess or connectCondition.
                if (this.manager.connectFailed) {
                    LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--1");
                    BluetoothRawCommManager.testSeq++;
                    return;
                } else if (!result) {
                    // This is the retry with the same method. There is a 1 s pause, then the abort
                    // flags are checked, then a new socket is made and connect() runs after 3 s.
                    // With noDelayMode the retry is skipped entirely.
                    if (BluetoothRawCommManager.noDelayMode) {
                        LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no try delay 3s--1");
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Any of these flags stops the attempt before a new socket is made. It is
                        // reported as a failure through connectCondition.
                        if (this.manager.breakRequested || this.manager.calibrating || this.manager.scanTimeoutEnabled || this.manager.pairing) {
                            LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--2");
                            LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                            if (this.manager.setupConnectionThread != null) {
                                this.manager.setupConnectionThread = null;
                            }
                            this.manager.setupSuccess = false;
                            this.manager.connectCondition.open();
                            return;
                        }
                        try {
                            if (this.manager.rfCommMethod == 1) {
                                LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=1");
                                this.triedMethod1 = 1;
                                this.socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(this.device.getClass(), this.device, BluetoothRawCommManager.sppUuid);
                            } else if (this.manager.rfCommMethod == 2) {
                                LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=2");
                                this.triedMethod2 = 1;
                                this.socket = BluetoothReflect.createInsecureRfcommSocket(this.device.getClass(), this.device, 6);
                            } else if (this.manager.rfCommMethod == 3) {
                                LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod=3");
                                this.triedMethod3 = 1;
                                this.socket = this.device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
                            } else {
                                LogUtil2.warn("BluetoothCommManager_raw", "sleep 1s failed,try sleep 3s--RfCommMethod is default");
                                this.triedMethod1 = 1;
                                this.socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(this.device.getClass(), this.device, BluetoothRawCommManager.sppUuid);
                            }
                            if (this.socket == null) {
                                LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--1--");
                            } else {
                                Thread.sleep(3000);
                                LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");
                                this.socket.connect();
                                if (this.triedMethod1 == 1) {
                                    BluetoothRawCommManager.testRfCommMethod = 1;
                                } else if (this.triedMethod2 == 1) {
                                    BluetoothRawCommManager.testRfCommMethod = 2;
                                } else if (this.triedMethod3 == 1) {
                                    BluetoothRawCommManager.testRfCommMethod = 3;
                                }
                                // A connect that works only on the 3 s retry saves 3000, so the
                                // next open waits 3 s from the start.
                                this.manager.sleepTime = (short) 3000;
                                if (this.manager.pairResult == (byte) 0) {
                                    this.manager.noPairAllowed = this.manager.pairResult;
                                }
                                ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                    LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                }
                                result = true;
                            }
                        } catch (IOException e) {
                            LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
                            if (this.manager.setupConnectionThread != null) {
                                this.manager.setupConnectionThread.cancel();
                            }
                            if (e.getMessage().contains("Host is down")) {
                                this.manager.setupConnectionThread = null;
                                this.manager.setupSuccess = false;
                                this.manager.connectCondition.open();
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                            if (this.manager.setupConnectionThread != null) {
                                this.manager.setupConnectionThread.cancel();
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            LogUtil2.error("BluetoothCommManager_raw", "connect failed--2--NullPointerException");
                            if (this.manager.setupConnectionThread != null) {
                                this.manager.setupConnectionThread.cancel();
                            }
                        }
                    }
                }
            } else {
                // This branch is taken for any sleepTime other than 1000. Only noDelayMode removes
                // the 3 s wait.
                try {
                    if (BluetoothRawCommManager.noDelayMode) {
                        LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--2");
                    } else {
                        Thread.sleep(3000);
                    }
                    LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");
                    this.socket.connect();
                    if (this.triedMethod1 == 1) {
                        BluetoothRawCommManager.testRfCommMethod = 1;
                    } else if (this.triedMethod2 == 1) {
                        BluetoothRawCommManager.testRfCommMethod = 2;
                    } else if (this.triedMethod3 == 1) {
                        BluetoothRawCommManager.testRfCommMethod = 3;
                    }
                    this.manager.sleepTime = (short) 3000;
                    if (this.manager.pairResult == (byte) 0) {
                        this.manager.noPairAllowed = this.manager.pairResult;
                    }
                    ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                    if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                        LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                    }
                    result = true;
                } catch (IOException e) {
                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--IOException--message=" + e.getMessage());
                    if (this.manager.setupConnectionThread != null) {
                        this.manager.setupConnectionThread.cancel();
                    }
                    if (e.getMessage().contains("Host is down")) {
                        this.manager.setupConnectionThread = null;
                        this.manager.setupSuccess = false;
                        this.manager.connectCondition.open();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                    if (this.manager.setupConnectionThread != null) {
                        this.manager.setupConnectionThread.cancel();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LogUtil2.error("BluetoothCommManager_raw", "connect failed--3--NullPointerException");
                    if (this.manager.setupConnectionThread != null) {
                        this.manager.setupConnectionThread.cancel();
                    }
                }
            }
        } else {
            // A null socket is not an error at this point. The fallback stage below still runs.
            LogUtil2.warn("BluetoothCommManager_raw", "mmSocket=null--0--");
        }
        if (this.manager.connectFailed) {
            LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--2");
            BluetoothRawCommManager.testSeq++;
        } else {
            LogUtil2.warn("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
            // The fallback stage needs all three: no success so far, connectFlag still false, and
            // SDK 10 or higher. Each fallback step waits 1 s and rechecks the abort flags first.
            if (!result && !this.manager.connectFlag && Build.VERSION.SDK_INT >= 10) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Apart from the abort flags, a model string equal to "MX4" together with
                // noDelayMode also skips the fallbacks and ends as a failure.
                if (!this.manager.breakRequested && !this.manager.calibrating && !this.manager.scanTimeoutEnabled && !this.manager.pairing && (!Build.MODEL.equals("MX4") || !BluetoothRawCommManager.noDelayMode)) {
                    if (this.triedMethod1 == 0) {
                        LogUtil2.warn("BluetoothCommManager_raw", "try connect--RfCommMethod=1--sleep 3s ");
                        try {
                            // The flag is set only after the socket is created. If reflection
                            // throws, method 1 still counts as untried.
                            this.socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(this.device.getClass(), this.device, BluetoothRawCommManager.sppUuid);
                            this.triedMethod1 = 1;
                            try {
                                if (this.socket == null) {
                                    LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--2--");
                                } else {
                                    if (BluetoothRawCommManager.noDelayMode) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--3");
                                    } else {
                                        Thread.sleep(3000);
                                    }
                                    LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---1 ");
                                    this.socket.connect();
                                    if (this.triedMethod1 == 1) {
                                        BluetoothRawCommManager.testRfCommMethod = 1;
                                    }
                                    // Success by fallback saves this method, so the next open
                                    // starts with it directly.
                                    this.manager.rfCommMethod = 1;
                                    // The saved sleepTime comes from commParam and not from the
                                    // loaded file. A commParam value of 3000 is kept, and any
                                    // other value saves 1000.
                                    if (this.manager.commParam.getSleepTime() == 3000) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
                                        this.manager.sleepTime = (short) 3000;
                                    } else {
                                        this.manager.sleepTime = (short) 1000;
                                    }
                                    if (this.manager.pairResult == (byte) 0) {
                                        this.manager.noPairAllowed = this.manager.pairResult;
                                    }
                                    ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                    if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                        LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                    }
                                    result = true;
                                }
                            } catch (IOException e) {
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--2--IOException--message=" + e.getMessage());
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                                if (e.getMessage().contains("Host is down")) {
                                    this.manager.setupConnectionThread = null;
                                    this.manager.setupSuccess = false;
                                    this.manager.connectCondition.open();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--2--InterruptedException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--4--NullPointerException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalArgumentException-", e);
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "NoSuchMethodException-", e);
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalAccessException-", e);
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "InvocationTargetException-", e);
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--4");
                    LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                    if (this.manager.setupConnectionThread != null) {
                        this.manager.setupConnectionThread = null;
                    }
                    this.manager.setupSuccess = false;
                    this.manager.connectCondition.open();
                    return;
                }
            }
            // The flag is checked again because another thread may have set it during the method 1
            // attempt.
            if (this.manager.connectFailed) {
                LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--3");
                BluetoothRawCommManager.testSeq++;
            } else {
                // This step is reached only if method 1 did not connect. It waits 1 s, rechecks
                // the abort flags, then tries method 3 if that method has not been tried yet.
                if (!result && !this.manager.connectFlag) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (this.manager.breakRequested || this.manager.calibrating || this.manager.scanTimeoutEnabled || this.manager.pairing || (Build.MODEL.equals("MX4") && BluetoothRawCommManager.noDelayMode)) {
                        LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                        LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--5");
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread = null;
                        }
                        this.manager.setupSuccess = false;
                        this.manager.connectCondition.open();
                        return;
                    }
                    if (this.triedMethod3 == 0) {
                        LogUtil2.warn("BluetoothCommManager_raw", "try connect--RfCommMethod=3--sleep 3s ");
                        try {
                            LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=3 ");
                            // Method 3 uses the public API and not reflection, so only IOException
                            // and IllegalArgumentException are caught around its creation.
                            this.socket = this.device.createRfcommSocketToServiceRecord(BluetoothRawCommManager.sppUuid);
                            this.triedMethod3 = 1;
                            try {
                                if (this.socket == null) {
                                    LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--3--");
                                } else {
                                    if (BluetoothRawCommManager.noDelayMode) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--4");
                                    } else {
                                        Thread.sleep(3000);
                                    }
                                    LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---3 ");
                                    this.socket.connect();
                                    if (this.triedMethod3 == 1) {
                                        BluetoothRawCommManager.testRfCommMethod = 3;
                                    }
                                    // Fallback success with method 3 saves 3 as the method, with
                                    // the sleepTime rule used at 356.
                                    this.manager.rfCommMethod = 3;
                                    if (this.manager.commParam.getSleepTime() == 3000) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
                                        this.manager.sleepTime = (short) 3000;
                                    } else {
                                        this.manager.sleepTime = (short) 1000;
                                    }
                                    if (this.manager.pairResult == (byte) 0) {
                                        this.manager.noPairAllowed = this.manager.pairResult;
                                    }
                                    ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                    if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                        LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                    }
                                    result = true;
                                }
                            } catch (IOException e) {
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--4--IOException--message=" + e.getMessage());
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                                if (e.getMessage().contains("Host is down")) {
                                    this.manager.setupConnectionThread = null;
                                    this.manager.setupSuccess = false;
                                    this.manager.connectCondition.open();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--1--InterruptedException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--6--NullPointerException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "IllegalArgumentException-", e);
                            e.printStackTrace();
                        }
                    }
                }
                if (this.manager.connectFailed) {
                    LogUtil2.error("BluetoothCommManager_raw", "openFailedReturned,setup thread now return--4");
                    BluetoothRawCommManager.testSeq++;
                    return;
                }
                // This is the last fallback: method 2, with the same 1 s pause and abort-flag
                // check as before.
                if (!result && !this.manager.connectFlag) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (this.manager.breakRequested || this.manager.calibrating || this.manager.scanTimeoutEnabled || this.manager.pairing || (Build.MODEL.equals("MX4") && BluetoothRawCommManager.noDelayMode)) {
                        LogUtil2.error("BluetoothCommManager_raw", "user BreakOpenProcess--6");
                        LogUtil2.error("BluetoothCommManager_raw", "isBreakOpenProcess=" + this.manager.breakRequested + ",isCalibrating=" + this.manager.calibrating + ",isOpenWithPara=" + this.manager.scanTimeoutEnabled + ",pairing=" + this.manager.pairing);
                        if (this.manager.setupConnectionThread != null) {
                            this.manager.setupConnectionThread = null;
                        }
                        this.manager.setupSuccess = false;
                        this.manager.connectCondition.open();
                        return;
                    }
                    if (this.triedMethod2 == 0) {
                        LogUtil2.warn("BluetoothCommManager_raw", "try connect--RfCommMethod=2--sleep 3s ");
                        try {
                            LogUtil2.warn("BluetoothCommManager_raw", "RfCommMethod=2 ");
                            // Method 2 passes the fixed value 6 to the reflective call, the same
                            // value used in the constructor and in the retry.
                            this.socket = BluetoothReflect.createInsecureRfcommSocket(this.device.getClass(), this.device, 6);
                            this.triedMethod2 = 1;
                            try {
                                if (this.socket == null) {
                                    LogUtil2.error("BluetoothCommManager_raw", "mmSocket == null--4--");
                                } else {
                                    if (BluetoothRawCommManager.noDelayMode) {
                                        LogUtil2.warn("BluetoothCommManager_raw", "user set no delay,so no delay--5");
                                    } else {
                                        Thread.sleep(3000);
                                    }
                                    LogUtil2.warn("BluetoothCommManager_raw", "BEGIN mmSocket.connect()---2 ");
                                    this.socket.connect();
                                    if (this.triedMethod2 == 1) {
                                        BluetoothRawCommManager.testRfCommMethod = 2;
                                    }
                                    // When method 2 connects, the parameters are saved only if
                                    // pairResult is 0, and they are saved with rfCommMethod 1, not
                                    // 2. With any other pairResult nothing is written, yet result
                                    // is still set to true below.
                                    if (this.manager.pairResult == (byte) 0) {
                                        this.manager.noPairAllowed = this.manager.pairResult;
                                        this.manager.rfCommMethod = 1;
                                        if (this.manager.commParam.getSleepTime() == 3000) {
                                            LogUtil2.warn("BluetoothCommManager_raw", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---3 ");
                                            this.manager.sleepTime = (short) 3000;
                                        } else {
                                            this.manager.sleepTime = (short) 1000;
                                        }
                                        ModeConfig config = new ModeConfig(this.manager.rfCommMethod, this.manager.sleepTime, this.manager.noPairAllowed);
                                        if (!this.manager.saveBluetoothCommParameterToFileSystem(BluetoothRawCommManager.appContext, config)) {
                                            LogUtil2.error("BluetoothCommManager_raw", "saveBluetoothCommParameterToFileSystem() failed");
                                        }
                                    }
                                    result = true;
                                }
                            } catch (IOException e) {
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--3--IOException--message=" + e.getMessage());
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                                if (e.getMessage().contains("Host is down")) {
                                    this.manager.setupConnectionThread = null;
                                    this.manager.setupSuccess = false;
                                    this.manager.connectCondition.open();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--3--InterruptedException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager_raw", "connect failed--7--NullPointerException");
                                if (this.manager.setupConnectionThread != null) {
                                    this.manager.setupConnectionThread.cancel();
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // On success the socket is handed to the manager and any earlier dataSender is
                // cancelled. A new ExchangeThread is started on this socket, and after a 50 ms
                // pause the waiter is released with setupSuccess true.
                if (result) {
                    LogUtil2.warn("BluetoothCommManager_raw", "connect ok");
                    this.manager.socket = this.socket;
                    this.manager.setupConnectionThread = null;
                    if (this.manager.dataSender != null) {
                        this.manager.dataSender.cancel();
                        this.manager.dataSender = null;
                    }
                    this.manager.dataSender = new ExchangeThread(this.manager, this.socket);
                    this.manager.dataSender.start();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.manager.setupSuccess = true;
                    this.manager.connectCondition.open();
                    return;
                }
                // Every fallback has failed or been skipped. The waiter is released with
                // setupSuccess false.
                LogUtil2.error("BluetoothCommManager_raw", "connect failed");
                this.manager.setupConnectionThread = null;
                this.manager.setupSuccess = false;
                this.manager.connectCondition.open();
            }
        }
    }

    /**
     * Closes the socket so that a blocking connect() in run() fails with IOException. When
     * scanFinished is set, the socket is closed at once without taking exchangeLock. Otherwise the
     * method waits up to 1 s for exchangeLock. The socket is closed even if the lock was not
     * obtained, and unlock is called only when tryLock succeeded, since unlocking a lock not held
     * would throw.
     */
    public final void cancel() {
        try {
            boolean gotLock;
            LogUtil2.warn("BluetoothCommManager_raw", "SetupConnectionThread--cancel()");
            // When scanFinished is set, close() runs without taking exchangeLock.
            if (BluetoothRawCommManager.scanFinished) {
                LogUtil2.warn("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--readBlockFlag=" + BluetoothRawCommManager.scanFinished);
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                    return;
                }
                return;
            }
            try {
                // The wait for the lock is bounded to 1 s so cancel() cannot block forever. An
                // interrupt counts as not obtaining the lock.
                gotLock = this.manager.exchangeLock.tryLock(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                gotLock = false;
            }
            LogUtil2.warn("BluetoothCommManager_raw", "SetupConnectionThread--cancel()--get socketObjectLock");
            // The socket is closed whether or not the lock was obtained.
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (gotLock) {
                this.manager.exchangeLock.unlock();
            }
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "unable to close socket,socket during connection failure", e);
        }
    }
}
