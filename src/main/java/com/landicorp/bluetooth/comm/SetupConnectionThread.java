/*
 * Opens an RFCOMM client connection to a Bluetooth device on a background thread and reports the
 * outcome to the owning BluetoothCommManager. The constructor resolves three connection parameters
 * (socket-creation method, delay and pairing flag) from saved settings, the manager's defaults or
 * test-mode values, then builds the first socket. run() waits, connects, retries once with a
 * longer delay, then falls back through creation methods 1, 3 and 2 that were not yet tried. On
 * success it saves the working parameters, starts an ExchangeThread on the socket and sends a 0x50
 * frame describing them. Every exit except the setupFailed returns sets setupSucceeded and opens
 * connectCondition, so a waiting caller is released.
 */
package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/*
 * 作为客户端连接至服务端
 * 连接间隔延时1s，如失败则延时至3s连接
 */
class SetupConnectionThread extends Thread {
    /**
     * Target device; each socket, first or retry, is created from it.
     */
    private final BluetoothDevice device;
    /**
     * Current socket. Each retry replaces it, cancel2 closes and nulls it, and on success it is
     * handed to the ExchangeThread.
     */
    private BluetoothSocket socket;
    /**
     * Each of these three flags becomes 1 once its socket-creation method has been tried. The
     * fallback stages in run() skip methods already marked, and after a connect the flags decide
     * which number goes into defaultFirstParam.
     */
    private int rfcommMethod1Used;
    private int rfcommMethod2Used;
    private int rfcommMethod3Used;
    /**
     * Manager whose fields this thread reads and writes: the three parameter fields, the abort
     * flags, setupConnectionThread, dataThread and connectCondition.
     */
    final BluetoothCommManager owner;


    /**
     * Resolves the connection parameters onto the owner and creates the first socket.
     * sendFrameNumber holds the creation method (1, 2 or 3), recvFrameNumber the delay in
     * milliseconds, and frameLength the value from getNeedPair. The constructor throws nothing: if
     * socket creation fails, socket stays null and run() goes straight to the fallback stages.
     */
    @SuppressLint("NewApi")
    public SetupConnectionThread(BluetoothCommManager owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
        BluetoothSocket tst = null;
        this.rfcommMethod1Used = 0;
        this.rfcommMethod2Used = 0;
        this.rfcommMethod3Used = 0;

        // Saved parameters take priority. If none load, the manager's commParams table is used
        // instead.
        ModeConfig temParams = owner.loadCommParam(BluetoothCommManager.appContext);
        if (temParams != null) {
            LogUtil2.warn("BluetoothCommManager", "load par from FileSystem successful");
            owner.sendFrameNumber = temParams.getRfCommMethod();
            owner.recvFrameNumber = temParams.getSleepTime();
            owner.frameLength = temParams.getNeedPair();
            LogUtil2.warn("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + owner.sendFrameNumber + ",sleepTime=" + owner.recvFrameNumber + ",needPair=" + owner.frameLength);
        } else {
            LogUtil2.warn("BluetoothCommManager", "load par from FileSystem failed, load it from base table");
            owner.sendFrameNumber = owner.commParams.getRfCommMethod();
            owner.recvFrameNumber = owner.commParams.getSleepTime();
            owner.frameLength = owner.commParams.getNeedPair();
            LogUtil2.warn("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + owner.sendFrameNumber + ",sleepTime=" + owner.recvFrameNumber + ",needPair=" + owner.frameLength);
        }

        // In test mode, the static defaults override whichever source was just loaded.
        if (BluetoothCommManager.testMode) {
            LogUtil2.warn("BluetoothCommManager", "isTestMode-user parameter:needPair=" + BluetoothCommManager.defaultSecondParam + ",rfCommMethod=" + BluetoothCommManager.defaultFirstParam + ",sleepTime=" + BluetoothCommManager.defaultThirdParam);
            owner.frameLength = BluetoothCommManager.defaultSecondParam;
            owner.sendFrameNumber = BluetoothCommManager.defaultFirstParam;
            owner.recvFrameNumber = BluetoothCommManager.defaultThirdParam;
        } else {
            LogUtil2.warn("BluetoothCommManager", "is not in TestMode");
        }


        // Test mode applies to one connection only. The flag is cleared, and the defaults are
        // overwritten with the values just resolved, so a later test-mode run with unchanged
        // defaults reuses them.
        BluetoothCommManager.testMode = false;
        BluetoothCommManager.defaultSecondParam = owner.frameLength;
        BluetoothCommManager.defaultThirdParam = owner.recvFrameNumber;
        BluetoothCommManager.defaultFirstParam = owner.sendFrameNumber;


        LogUtil2.warn("BluetoothCommManager", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // Below API level 10, method 3 is forced whatever was saved or supplied. This comes after
        // the defaults are written, so defaultFirstParam still holds the earlier value.
        if (Build.VERSION.SDK_INT < 10) {
            LogUtil2.warn("BluetoothCommManager", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
            owner.sendFrameNumber = 3;
        }

        try {
            // The chosen method's flag is set before creation, so a creation failure still counts
            // as a try and that method is skipped in run()'s fallbacks.
            if (owner.sendFrameNumber == 1) {
                LogUtil2.warn("BluetoothCommManager", "RfCommMethod=1,phone model=" + Build.MODEL);
                rfcommMethod1Used = 1;
                // Method 1 goes through the BluetoothReflect helper, which can throw the
                // reflection exceptions caught below.
                tst = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SPP_UUID);
            } else if (owner.sendFrameNumber == 2) {
                LogUtil2.warn("BluetoothCommManager", "RfCommMethod=2,phone model=" + Build.MODEL);
                rfcommMethod2Used = 1;
                // Method 2 also goes through BluetoothReflect, with channel 6 rather than the
                // SPP_UUID service record.
                tst = BluetoothReflect.createInsecureRfcommSocket(device.getClass(), device, 6);
            } else if (owner.sendFrameNumber == 3) {
                LogUtil2.warn("BluetoothCommManager", "RfCommMethod=3,phone model=" + Build.MODEL);
                rfcommMethod3Used = 1;
                tst = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SPP_UUID);
            } else {
                LogUtil2.warn("BluetoothCommManager", "RfCommMethod is default,phone model=" + Build.MODEL);
                rfcommMethod3Used = 1;
                owner.sendFrameNumber = 3;
                tst = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SPP_UUID);
            }
        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "create() failed", e);

        } catch (IllegalArgumentException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "IllegalArgumentException-", e);

            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "NoSuchMethodException-", e);

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "IllegalAccessException-", e);

            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "InvocationTargetException-", e);

            e.printStackTrace();
        }
        // Assigned after the try block, so socket is either a created socket or null.
        socket = tst;
    }

    /**
     * Runs the connection attempts in order: a first connect with the configured delay, one 3 s
     * retry with the same method, then methods 1, 3 and 2 in turn if they were not yet tried.
     * Before each later stage it checks setupFailed, bondRequestSent and the abort flags. Example:
     * saved method 2 with delay 1000 fails twice, then method 1 is tried, then 3, and method 2 is
     * not tried again.
     */
    @Override
    @SuppressLint("NewApi")
    public void run() {
        LogUtil2.warn("BluetoothCommManager", "BEGIN ConnectThread ");
        boolean isOpenOK = false;
        // Abort requested before any work: clears the manager's thread reference, reports failure
        // and releases the waiter.
        if (owner.userAborted) {
            LogUtil2.error("BluetoothCommManager", "user BreakOpenProcess--1");
            if (owner.setupConnectionThread != null) {
                owner.setupConnectionThread = null;
            }
            owner.setupSucceeded = false;
            owner.connectCondition.open();

            return;
        }
        if (socket != null) {
            // A delay of exactly 1000 selects the short-delay path, which includes a 3 s retry.
            // Any other value, 3000 or an unexpected one, takes the single 3 s attempt further
            // down.
            if (owner.recvFrameNumber == 1000) {
                try {
                    LogUtil2.warn("BluetoothCommManager", "BEGIN mmSocket.connect()--0--sleep 1s--par file indicate sleep 1s");


                    // waitingForConnect skips every pre-connect sleep on all paths.
                    if (BluetoothCommManager.waitingForConnect) {
                        LogUtil2.warn("BluetoothCommManager", "user set no delay,so no delay--1");
                    } else {
                        // With frameLength 1, the wait depends on bondedLastTime: 1 s if true, 3 s
                        // if false. With any other frameLength the wait is 1 s.
                        if (owner.frameLength == 1) {
                            if (owner.bondedLastTime) {
                                LogUtil2.warn("BluetoothCommManager", "par file indicate need pair,bonded Last Time,so sleep 1s");
                                Thread.sleep(1000);
                            } else {
                                LogUtil2.warn("BluetoothCommManager", "par file indicate need pair,not bonded Last Time,so sleep 3s");
                                Thread.sleep(3000);
                            }
                        } else {
                            LogUtil2.warn("BluetoothCommManager", "par file indicate need not pair,so sleep 1s");
                            Thread.sleep(1000);
                        }

                    }
                    LogUtil2.warn("BluetoothCommManager", "BEGIN mmSocket.connect()");
                    // Blocking connect. Success continues below, and failure jumps to the catch
                    // blocks.
                    socket.connect();

                    // Records which creation method succeeded as the default for later
                    // connections. Only one flag is set at this point, so the order of checks does
                    // not matter here.
                    if (rfcommMethod1Used == 1) {
                        BluetoothCommManager.defaultFirstParam = 1;
                    } else if (rfcommMethod2Used == 1) {
                        BluetoothCommManager.defaultFirstParam = 2;
                    } else if (rfcommMethod3Used == 1) {
                        BluetoothCommManager.defaultFirstParam = 3;
                    }
                    // Stores 1000 as the delay that worked, so the saved parameters send the next
                    // connection down this path again.
                    owner.recvFrameNumber = 1000;

                    // A pairResult of 0 overwrites the pairing flag with 0. Any other pairResult
                    // leaves frameLength as loaded.
                    if (owner.pairResult == 0) {
                        owner.frameLength = owner.pairResult;
                    }

                    // A failed save is logged, but the connection still counts as open; isOpenOK
                    // ends true either way.
                    ModeConfig temParams = new ModeConfig(owner.sendFrameNumber, owner.recvFrameNumber, owner.frameLength);
                    isOpenOK = owner.saveCommParam(BluetoothCommManager.appContext, temParams);
                    if (!isOpenOK) {
                        LogUtil2.error("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
                        isOpenOK = true;
                    } else {
                        isOpenOK = true;
                    }
                } catch (IOException e) {
                    LogUtil2.error("BluetoothCommManager", "connect failed--1--IOException--message=" + e.getMessage());

                    if (owner.setupConnectionThread != null) {
                        owner.setupConnectionThread.cancel2();
                    }
                    isOpenOK = false;
                    if (e.getMessage().contains("Host is down")) {
                        owner.setupConnectionThread = null;
                        owner.setupSucceeded = false;
                        owner.connectCondition.open();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isOpenOK = false;
                    LogUtil2.error("BluetoothCommManager", "connect failed--1--InterruptedException");
                    if (owner.setupConnectionThread != null) {
                        owner.setupConnectionThread.cancel2();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    isOpenOK = false;
                    LogUtil2.error("BluetoothCommManager", "connect failed--1--NullPointerException");
                    if (owner.setupConnectionThread != null) {
                        owner.setupConnectionThread.cancel2();
                    }
                }
                // setupFailed set elsewhere stops this thread without touching setupSucceeded or
                // connectCondition; it only counts lastError.
                if (owner.setupFailed) {
                    LogUtil2.error("BluetoothCommManager", "openFailedReturned,setup thread now return--1");

                    BluetoothCommManager.lastError++;
                    return;
                }

                // First connect failed: retry with the same method after a 1 s pause and a 3 s
                // wait. If waitingForConnect is set, this retry is skipped entirely and control
                // goes to the fallback stages.
                if (isOpenOK == false) {
                    // sleep 1s failed

                    if (BluetoothCommManager.waitingForConnect) {
                        LogUtil2.warn("BluetoothCommManager", "user set no delay,so no try delay 3s--1");
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The abort check after the pause also covers calibrating and aborted2
                        // being set. Each of them ends setup with failure.
                        if (owner.userAborted || owner.calibrating || owner.aborted2) {
                            LogUtil2.error("BluetoothCommManager", "user BreakOpenProcess--2");
                            LogUtil2.error("BluetoothCommManager", "isBreakOpenProcess=" + owner.userAborted + ",isCalibrating=" + owner.calibrating + ",isOpenWithPara=" + owner.aborted2 + ",pairing=" + owner.pairing);

                            if (owner.setupConnectionThread != null) {
                                owner.setupConnectionThread = null;
                            }
                            owner.setupSucceeded = false;
                            owner.connectCondition.open();

                            return;
                        }
                        // A new socket is created, since the previous one may already have been
                        // closed by cancel2 in the failure handler.
                        try {
                            if (owner.sendFrameNumber == 1) {
                                LogUtil2.warn("BluetoothCommManager", "sleep 1s failed,try sleep 3s--RfCommMethod=1");
                                rfcommMethod1Used = 1;
                                socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SPP_UUID);
                            } else if (owner.sendFrameNumber == 2) {
                                LogUtil2.warn("BluetoothCommManager", "sleep 1s failed,try sleep 3s--RfCommMethod=2");
                                rfcommMethod2Used = 1;
                                socket = BluetoothReflect.createInsecureRfcommSocket(device.getClass(), device, 6);
                            } else if (owner.sendFrameNumber == 3) {
                                LogUtil2.warn("BluetoothCommManager", "sleep 1s failed,try sleep 3s--RfCommMethod=3");
                                rfcommMethod3Used = 1;
                                socket = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SPP_UUID);
                            } else {
                                LogUtil2.warn("BluetoothCommManager", "sleep 1s failed,try sleep 3s--RfCommMethod is default");
                                rfcommMethod1Used = 1;
                                socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SPP_UUID);
                            }


                            // If creation returned null, the retry is skipped and isOpenOK stays
                            // false, so the fallback stages run.
                            if (socket == null) {
                                LogUtil2.error("BluetoothCommManager", "mmSocket == null--1--");
                            } else {
                                // The retry always waits 3 s, even where the first attempt waited
                                // only 1 s.
                                Thread.sleep(3000);
                                LogUtil2.warn("BluetoothCommManager", "BEGIN mmSocket.connect()--0--sleep 1s failed,try sleep 3s-- ");

                                socket.connect();
                                if (rfcommMethod1Used == 1) {
                                    BluetoothCommManager.defaultFirstParam = 1;
                                } else if (rfcommMethod2Used == 1) {
                                    BluetoothCommManager.defaultFirstParam = 2;
                                } else if (rfcommMethod3Used == 1) {
                                    BluetoothCommManager.defaultFirstParam = 3;
                                }
                                // Success after the 3 s retry saves 3000, so the next connection
                                // skips the 1 s attempt and goes straight to the 3 s path.
                                owner.recvFrameNumber = 3000;

                                if (owner.pairResult == 0) {
                                    owner.frameLength = owner.pairResult;
                                }
                                ModeConfig temParams = new ModeConfig(owner.sendFrameNumber, owner.recvFrameNumber, owner.frameLength);
                                isOpenOK = owner.saveCommParam(BluetoothCommManager.appContext, temParams);
                                if (!isOpenOK) {
                                    LogUtil2.error("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
                                    isOpenOK = true;
                                } else {
                                    isOpenOK = true;
                                }
                            }

                        } catch (IOException e) {
                            LogUtil2.error("BluetoothCommManager", "connect failed--1--IOException--message=" + e.getMessage());

                            if (owner.setupConnectionThread != null) {
                                owner.setupConnectionThread.cancel2();
                            }
                            isOpenOK = false;
                            if (e.getMessage().contains("Host is down")) {
                                owner.setupConnectionThread = null;
                                owner.setupSucceeded = false;
                                owner.connectCondition.open();
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            isOpenOK = false;
                            LogUtil2.error("BluetoothCommManager", "connect failed--1--InterruptedException");
                            if (owner.setupConnectionThread != null) {
                                owner.setupConnectionThread.cancel2();
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            isOpenOK = false;
                            LogUtil2.error("BluetoothCommManager", "connect failed--2--NullPointerException");
                            if (owner.setupConnectionThread != null) {
                                owner.setupConnectionThread.cancel2();
                            }
                        }
                    }

                }


            } else {

                // Single-attempt path for any delay other than 1000: a 3 s wait unless
                // waitingForConnect is set, then one connect with no same-method retry.
                try {

                    if (BluetoothCommManager.waitingForConnect) {
                        LogUtil2.warn("BluetoothCommManager", "user set no delay,so no delay--2");
                    } else {
                        Thread.sleep(3000);
                    }

                    LogUtil2.warn("BluetoothCommManager", "BEGIN mmSocket.connect()--0--sleep 3s--par file indicate sleep 3s");

                    socket.connect();

                    if (rfcommMethod1Used == 1) {
                        BluetoothCommManager.defaultFirstParam = 1;
                    } else if (rfcommMethod2Used == 1) {
                        BluetoothCommManager.defaultFirstParam = 2;
                    } else if (rfcommMethod3Used == 1) {
                        BluetoothCommManager.defaultFirstParam = 3;
                    }
                    // Saves 3000 as the working delay even when the loaded value was something
                    // other than 1000 or 3000.
                    owner.recvFrameNumber = 3000;

                    if (owner.pairResult == 0) {
                        owner.frameLength = owner.pairResult;
                    }
                    ModeConfig temParams = new ModeConfig(owner.sendFrameNumber, owner.recvFrameNumber, owner.frameLength);
                    isOpenOK = owner.saveCommParam(BluetoothCommManager.appContext, temParams);
                    if (!isOpenOK) {
                        LogUtil2.error("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
                        isOpenOK = true;
                    } else {
                        isOpenOK = true;
                    }
                } catch (IOException e) {
                    // Same handling as the first attempt: cancel2, and immediate failure on "Host
                    // is down".
                    LogUtil2.error("BluetoothCommManager", "connect failed--1--IOException--message=" + e.getMessage());

                    if (owner.setupConnectionThread != null) {
                        owner.setupConnectionThread.cancel2();
                    }
                    isOpenOK = false;
                    if (e.getMessage().contains("Host is down")) {
                        owner.setupConnectionThread = null;
                        owner.setupSucceeded = false;
                        owner.connectCondition.open();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isOpenOK = false;
                    LogUtil2.error("BluetoothCommManager", "connect failed--1--InterruptedException");
                    if (owner.setupConnectionThread != null) {
                        owner.setupConnectionThread.cancel2();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    isOpenOK = false;
                    LogUtil2.error("BluetoothCommManager", "connect failed--3--NullPointerException");
                    if (owner.setupConnectionThread != null) {
                        owner.setupConnectionThread.cancel2();
                    }
                }
            }

        } else {
            // No socket could be created, so the first attempt counts as failed without
            // connecting.
            isOpenOK = false;
            LogUtil2.warn("BluetoothCommManager", "mmSocket=null--0--");
        }

        // setupFailed set during the attempts ends the thread without signalling the waiter.
        if (owner.setupFailed) {
            LogUtil2.error("BluetoothCommManager", "openFailedReturned,setup thread now return--2");

            BluetoothCommManager.lastError++;
        } else {

            LogUtil2.warn("BluetoothCommManager", "phone model=" + Build.MODEL);
            // First fallback stage: only if nothing has connected, no bond request was sent, and
            // the API level is at least 10. The later stages have no API-level check.
            if (isOpenOK == false && owner.bondRequestSent == false) {
                if (android.os.Build.VERSION.SDK_INT >= 10) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Besides the abort flags, one hard-coded Build.MODEL value combined with
                    // waitingForConnect also ends setup here. The same test appears before each
                    // fallback stage.
                    if (owner.userAborted || owner.calibrating || owner.aborted2 || ((Build.MODEL.equals("MX4")) && BluetoothCommManager.waitingForConnect)) {
                        LogUtil2.error("BluetoothCommManager", "user BreakOpenProcess--4");
                        LogUtil2.error("BluetoothCommManager", "isBreakOpenProcess=" + owner.userAborted + ",isCalibrating=" + owner.calibrating + ",isOpenWithPara=" + owner.aborted2 + ",pairing=" + owner.pairing);

                        if (owner.setupConnectionThread != null) {
                            owner.setupConnectionThread = null;
                        }
                        owner.setupSucceeded = false;
                        owner.connectCondition.open();

                        return;
                    }

                    // Runs only if method 1 has not been tried. The flag is set only after
                    // creation returns, so a reflection failure here leaves it 0.
                    if (rfcommMethod1Used == 0) {

                        LogUtil2.warn("BluetoothCommManager", "try connect--RfCommMethod=1--sleep 3s ");

                        try {
                            socket = BluetoothReflect.createInsecureRfcommSocketToServiceRecord(device.getClass(), device, BluetoothCommManager.SPP_UUID);
                            rfcommMethod1Used = 1;

                            try {
                                if (socket == null) {
                                    LogUtil2.error("BluetoothCommManager", "mmSocket == null--2--");
                                } else {

                                    if (BluetoothCommManager.waitingForConnect) {
                                        LogUtil2.warn("BluetoothCommManager", "user set no delay,so no delay--3");
                                    } else {
                                        Thread.sleep(3000);
                                    }

                                    LogUtil2.warn("BluetoothCommManager", "BEGIN mmSocket.connect()---1 ");

                                    socket.connect();
                                    if (rfcommMethod1Used == 1) {
                                        BluetoothCommManager.defaultFirstParam = 1;
                                    }
                                    // The working method is now 1, regardless of what was
                                    // configured, and it is saved below.
                                    owner.sendFrameNumber = 1;

                                    // The delay saved after a fallback success comes from the
                                    // manager's commParams table, not from the delay actually
                                    // used. Example: table value 3000 saves 3000, while 1000, 0 or
                                    // any other value saves 1000.
                                    if (owner.commParams.getSleepTime() == 3000) {
                                        LogUtil2.warn("BluetoothCommManager", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---1 ");
                                        owner.recvFrameNumber = 3000;
                                    } else {
                                        owner.recvFrameNumber = 1000;
                                    }

                                    if (owner.pairResult == 0) {
                                        owner.frameLength = owner.pairResult;
                                    }

                                    ModeConfig temParams = new ModeConfig(owner.sendFrameNumber, owner.recvFrameNumber, owner.frameLength);
                                    isOpenOK = owner.saveCommParam(BluetoothCommManager.appContext, temParams);
                                    if (!isOpenOK) {
                                        LogUtil2.error("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
                                        isOpenOK = true;
                                    } else {
                                        isOpenOK = true;
                                    }
                                }
                            } catch (IOException e) {
                                // Connect failure in a fallback: same cancel2 and "Host is down"
                                // handling as the earlier attempts.
                                LogUtil2.error("BluetoothCommManager", "connect failed--2--IOException--message=" + e.getMessage());

                                if (owner.setupConnectionThread != null) {
                                    owner.setupConnectionThread.cancel2();
                                }
                                isOpenOK = false;
                                if (e.getMessage().contains("Host is down")) {
                                    owner.setupConnectionThread = null;
                                    owner.setupSucceeded = false;
                                    owner.connectCondition.open();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                isOpenOK = false;
                                LogUtil2.error("BluetoothCommManager", "connect failed--2--InterruptedException");
                                if (owner.setupConnectionThread != null) {
                                    owner.setupConnectionThread.cancel2();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                LogUtil2.error("BluetoothCommManager", "connect failed--4--NullPointerException");
                                if (owner.setupConnectionThread != null) {
                                    owner.setupConnectionThread.cancel2();
                                }
                                isOpenOK = false;
                            }
                        } catch (IllegalArgumentException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager", "IllegalArgumentException-", e);
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (NoSuchMethodException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager", "NoSuchMethodException-", e);
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (IllegalAccessException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager", "IllegalAccessException-", e);
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (InvocationTargetException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager", "InvocationTargetException-", e);
                            e.printStackTrace();
                            isOpenOK = false;
                        }
                    }


                }

            }

            // Re-checked after the first fallback stage, since setupFailed may have been set while
            // it slept or connected.
            if (owner.setupFailed) {
                LogUtil2.error("BluetoothCommManager", "openFailedReturned,setup thread now return--3");

                BluetoothCommManager.lastError++;
            } else {


                // Second fallback stage: method 3, the standard createRfcommSocketToServiceRecord,
                // used when still not open and no bond request was sent.
                if (isOpenOK == false && owner.bondRequestSent == false) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (owner.userAborted || owner.calibrating || owner.aborted2 || ((Build.MODEL.equals("MX4")) && BluetoothCommManager.waitingForConnect)) {
                        LogUtil2.error("BluetoothCommManager", "isBreakOpenProcess=" + owner.userAborted + ",isCalibrating=" + owner.calibrating + ",isOpenWithPara=" + owner.aborted2 + ",pairing=" + owner.pairing);
                        LogUtil2.error("BluetoothCommManager", "user BreakOpenProcess--5");
                        if (owner.setupConnectionThread != null) {
                            owner.setupConnectionThread = null;
                        }
                        owner.setupSucceeded = false;
                        owner.connectCondition.open();

                        return;
                    }

                    // Skipped when method 3 was the configured method or was forced by API level,
                    // since its flag was already set in the constructor.
                    if (rfcommMethod3Used == 0) {

                        LogUtil2.warn("BluetoothCommManager", "try connect--RfCommMethod=3--sleep 3s ");

                        try {
                            LogUtil2.warn("BluetoothCommManager", "RfCommMethod=3 ");
                            socket = device.createRfcommSocketToServiceRecord(BluetoothCommManager.SPP_UUID);
                            rfcommMethod3Used = 1;
                            try {
                                if (socket == null) {
                                    LogUtil2.error("BluetoothCommManager", "mmSocket == null--3--");
                                } else {

                                    if (BluetoothCommManager.waitingForConnect) {
                                        LogUtil2.warn("BluetoothCommManager", "user set no delay,so no delay--4");
                                    } else {
                                        Thread.sleep(3000);
                                    }

                                    LogUtil2.warn("BluetoothCommManager", "BEGIN mmSocket.connect()---3 ");

                                    socket.connect();
                                    if (rfcommMethod3Used == 1) {
                                        BluetoothCommManager.defaultFirstParam = 3;
                                    }
                                    // Method 3 becomes the saved method. The delay follows the
                                    // same commParams rule as the first fallback stage.
                                    owner.sendFrameNumber = 3;

                                    if (owner.commParams.getSleepTime() == 3000) {
                                        LogUtil2.warn("BluetoothCommManager", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
                                        owner.recvFrameNumber = 3000;
                                    } else {
                                        owner.recvFrameNumber = 1000;
                                    }

                                    if (owner.pairResult == 0) {
                                        owner.frameLength = owner.pairResult;
                                    }
                                    ModeConfig temParams = new ModeConfig(owner.sendFrameNumber, owner.recvFrameNumber, owner.frameLength);
                                    isOpenOK = owner.saveCommParam(BluetoothCommManager.appContext, temParams);
                                    if (!isOpenOK) {
                                        LogUtil2.error("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
                                        isOpenOK = true;
                                    } else {
                                        isOpenOK = true;
                                    }
                                }
                            } catch (IOException e) {
                                LogUtil2.error("BluetoothCommManager", "connect failed--4--IOException--message=" + e.getMessage());

                                if (owner.setupConnectionThread != null) {
                                    owner.setupConnectionThread.cancel2();
                                }
                                isOpenOK = false;
                                if (e.getMessage().contains("Host is down")) {
                                    owner.setupConnectionThread = null;
                                    owner.setupSucceeded = false;
                                    owner.connectCondition.open();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                isOpenOK = false;
                                LogUtil2.error("BluetoothCommManager", "connect failed--1--InterruptedException");
                                if (owner.setupConnectionThread != null) {
                                    owner.setupConnectionThread.cancel2();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                isOpenOK = false;
                                LogUtil2.error("BluetoothCommManager", "connect failed--6--NullPointerException");
                                if (owner.setupConnectionThread != null) {
                                    owner.setupConnectionThread.cancel2();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isOpenOK = false;
                        } catch (IllegalArgumentException e) {
                            LogUtil2.errorWithThrowable("BluetoothCommManager", "IllegalArgumentException-", e);
                            e.printStackTrace();
                            isOpenOK = false;
                        }
                    }
                }

                // Last re-check of setupFailed before the final fallback stage and the result
                // handling.
                if (owner.setupFailed) {
                    LogUtil2.error("BluetoothCommManager", "openFailedReturned,setup thread now return--4");

                    BluetoothCommManager.lastError++;
                } else {
                    // Third fallback stage: method 2, channel 6, under the same conditions as the
                    // others.
                    if (isOpenOK == false && owner.bondRequestSent == false) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (owner.userAborted || owner.calibrating || owner.aborted2 || ((Build.MODEL.equals("MX4")) && BluetoothCommManager.waitingForConnect)) {
                            LogUtil2.error("BluetoothCommManager", "user BreakOpenProcess--6");
                            LogUtil2.error("BluetoothCommManager", "isBreakOpenProcess=" + owner.userAborted + ",isCalibrating=" + owner.calibrating + ",isOpenWithPara=" + owner.aborted2 + ",pairing=" + owner.pairing);

                            if (owner.setupConnectionThread != null) {
                                owner.setupConnectionThread = null;
                            }
                            owner.setupSucceeded = false;
                            owner.connectCondition.open();

                            return;
                        }


                        // Skipped if method 2 was already tried, either as the configured method
                        // or in the constructor.
                        if (rfcommMethod2Used == 0) {

                            LogUtil2.warn("BluetoothCommManager", "try connect--RfCommMethod=2--sleep 3s ");

                            try {
                                LogUtil2.warn("BluetoothCommManager", "RfCommMethod=2 ");

                                socket = BluetoothReflect.createInsecureRfcommSocket(device.getClass(), device, 6);
                                rfcommMethod2Used = 1;

                                try {
                                    if (socket == null) {
                                        LogUtil2.error("BluetoothCommManager", "mmSocket == null--4--");
                                    } else {


                                        if (BluetoothCommManager.waitingForConnect) {
                                            LogUtil2.warn("BluetoothCommManager", "user set no delay,so no delay--5");
                                        } else {
                                            Thread.sleep(3000);
                                        }

                                        LogUtil2.warn("BluetoothCommManager", "BEGIN mmSocket.connect()---2 ");

                                        socket.connect();
                                        if (rfcommMethod2Used == 1) {
                                            BluetoothCommManager.defaultFirstParam = 2;
                                        }
                                        // Method 2 becomes the saved method, with the delay chosen
                                        // from commParams as in the other fallbacks.
                                        owner.sendFrameNumber = 2;

                                        if (owner.commParams.getSleepTime() == 3000) {
                                            LogUtil2.warn("BluetoothCommManager", "para file indicate sleep 3s,so save sleep 3s to btCommpara.xml---2 ");
                                            owner.recvFrameNumber = 3000;
                                        } else {
                                            owner.recvFrameNumber = 1000;
                                        }

                                        if (owner.pairResult == 0) {
                                            owner.frameLength = owner.pairResult;
                                        }
                                        ModeConfig temParams = new ModeConfig(owner.sendFrameNumber, owner.recvFrameNumber, owner.frameLength);
                                        isOpenOK = owner.saveCommParam(BluetoothCommManager.appContext, temParams);
                                        if (!isOpenOK) {
                                            LogUtil2.error("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
                                            isOpenOK = true;
                                        } else {
                                            isOpenOK = true;
                                        }
                                    }
                                } catch (IOException e) {
                                    LogUtil2.error("BluetoothCommManager", "connect failed--3--IOException--message=" + e.getMessage());

                                    if (owner.setupConnectionThread != null) {
                                        owner.setupConnectionThread.cancel2();
                                    }
                                    isOpenOK = false;
                                    if (e.getMessage().contains("Host is down")) {
                                        owner.setupConnectionThread = null;
                                        owner.setupSucceeded = false;
                                        owner.connectCondition.open();
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    isOpenOK = false;
                                    LogUtil2.error("BluetoothCommManager", "connect failed--3--InterruptedException");
                                    if (owner.setupConnectionThread != null) {
                                        owner.setupConnectionThread.cancel2();
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    isOpenOK = false;
                                    LogUtil2.error("BluetoothCommManager", "connect failed--7--NullPointerException");
                                    if (owner.setupConnectionThread != null) {
                                        owner.setupConnectionThread.cancel2();
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                isOpenOK = false;
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                isOpenOK = false;
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                                isOpenOK = false;
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                                isOpenOK = false;
                            }
                        }


                    }


                    // Final result. On failure the manager forgets this thread, reports false and
                    // releases the waiter.
                    if (isOpenOK == false) {
                        LogUtil2.error("BluetoothCommManager", "connect failed");

                        owner.setupConnectionThread = null;
                        owner.setupSucceeded = false;
                        owner.connectCondition.open();

                    } else {
                        LogUtil2.warn("BluetoothCommManager", "connect ok");


                        // Any previous data thread is cancelled and replaced, so only one
                        // ExchangeThread serves the manager at a time.
                        if (owner.dataThread != null) {
                            owner.dataThread.cancel3();
                            owner.dataThread = null;
                        }
                        // The connected socket passes to the ExchangeThread. This thread keeps its
                        // own reference, so a later cancel2 on it can still close that socket.
                        owner.dataThread = new ExchangeThread(owner, socket);
                        owner.dataThread.start();

                        try {
                            // Short pause after starting the exchange thread, before the first
                            // frame is sent through the manager.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The parameter frame is sent only when no bond request was sent during
                        // setup.
                        if (!owner.bondRequestSent) {
                            LogUtil2.warn("BluetoothCommManager", "send PARAMATER");
                            List<Byte> dataBuf = new ArrayList<Byte>();
                            byte rfCommMethod = (byte) owner.sendFrameNumber;
                            // The delay is split big-endian into two bytes. Example: 3000 = 0x0BB8
                            // gives 11 and 184, and 1000 = 0x03E8 gives 3 and 232. Values above
                            // 65535 would lose their upper bits.
                            byte sleepTemeHi = (byte) (owner.recvFrameNumber >> 8 & 0xFF);
                            byte sleepTemeLow = (byte) (owner.recvFrameNumber & 0xFF);
                            String phoneModel = Build.MODEL;
                            LogUtil2.warn("BluetoothCommManager", "phoneModel =" + phoneModel + ",rfCommMethod = " + rfCommMethod + ",sleepTemeHi=" + ((int) sleepTemeHi & 0XFF) + ",sleepTemeLow=" + ((int) sleepTemeLow & 0XFF));
                            dataBuf.add(rfCommMethod);
                            dataBuf.add(sleepTemeHi);
                            dataBuf.add(sleepTemeLow);
                            // Appends the model name bytes in the platform default charset. The
                            // payload is the method byte, two delay bytes, then the model bytes
                            // with no length prefix or terminator.
                            for (int i = 0; i < phoneModel.getBytes().length; i++) {
                                dataBuf.add(phoneModel.getBytes()[i]);
                            }
                            // Command code 0x50 carries the parameter payload, and sendFrame hands
                            // it to the manager for sending.
                            ResponseFrame response = new ResponseFrame((byte) 0x50, dataBuf);// PARAMATER
                            owner.sendFrame(response);
                        }
                        // Success is reported only after the data thread is running and any
                        // parameter frame has been sent.
                        owner.setupSucceeded = true;
                        owner.connectCondition.open();

                    }
                }

            }


        }

    }

    /**
     * Closes and nulls this thread's socket, which makes a blocking connect in run() fail. While
     * bondReceiverRegistered is set it closes without locking. Otherwise it waits up to 1 s for
     * stateLock but closes even if the lock was not acquired, and unlocks only if it was. Close
     * errors are logged, not thrown.
     */
    public final void cancel2() {
        try {
            LogUtil2.warn("BluetoothCommManager", "SetupConnectionThread--cancel()");

            if (BluetoothCommManager.bondReceiverRegistered) {
                LogUtil2.warn("BluetoothCommManager", "SetupConnectionThread--cancel()--readBlockFlag=" + BluetoothCommManager.bondReceiverRegistered);

                if (socket != null) {
                    socket.close();
                    socket = null;
                }


            } else {
                boolean lock = false;
                try {
                    // An interrupt while waiting leaves lock false, so the socket is closed and no
                    // unlock is attempted.
                    lock = owner.stateLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.warn("BluetoothCommManager", "SetupConnectionThread--cancel()--get socketObjectLock");
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                // Unlocking only after a successful tryLock avoids an IllegalMonitorStateException
                // from releasing a lock this thread does not hold.
                if (lock) {
                    owner.stateLock.unlock();
                }
            }

        } catch (IOException e) {
            LogUtil2.errorWithThrowable("BluetoothCommManager", "unable to close socket,socket during connection failure", e);
        }
    }
}
