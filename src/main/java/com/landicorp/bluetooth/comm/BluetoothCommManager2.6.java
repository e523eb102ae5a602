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

public class BluetoothCommManager2 extends CommunicationManagerBase {

    Lock openLock = null;

    private boolean opened = false;
    private boolean closing = false;

    static Context context = null;

    boolean setupSuccess = false;		//连接是否成功

    ConditionVariable connectCondition = null;

    private BluetoothAdapter bluetoothAdapter;

    ConditionVariable pairCondition = null;

    static boolean setupInProgress = false;
    static boolean ackPending = false;

    static BluetoothDevice currentDevice = null;

    private static BroadcastReceiver connectStateReceiver =  new StateChangeReceiver();

    private static boolean connectReceiverRegistered = false;

    static boolean connectAborted = false;

    SetupConnectionThread setupConnectionThread;

    Lock stateLock = null;

    private HandlerThread pairingThread = null;
    private Handler pairingHandler = null;
    private HandlerThread connectBroadcastThread = null;

    private Handler connectBroadcastHandler = null;

    boolean connectFailed = false;

    boolean bondedLastTime = false;

    boolean pairingRequested = false;

    // callback to open result
    CommunicationCallBack callBack = null;

    boolean opening = false;
    boolean connectFlagF = false;
    private CtrlThread ctrlThread = null;
    private UnpackThread unpackThread = null;

    short pairPolicy = -1;
    short pairResult = -1;

    ConditionVariable failCondition = null;

    String pinCode = "0000";
    boolean connectStarted = false;

    private String macAddress = null;

    private boolean bondRequested = false;

    private int retryCount = 0;

    boolean receiverReady = false;

    int commMode = -1;

    boolean pairingInProgress;
    BluetoothDevice remoteDevice;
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
    private int currentFrameNumber;
    boolean bondSucceeded;
    ConditionVariable enableCondition;
    BluetoothAdapter defaultAdapter;
    private final BroadcastReceiver adapterStateReceiver;
    private BroadcastReceiver pairingReceiver;


    /**
     * Opens a duplex Bluetooth link to the device at mac, pairing with pin first if needed. It
     * blocks the caller for up to 10 s while the adapter turns on, 40 s while pairing and 60 s
     * while connecting. It returns 0 on success or when already open, -1 for a malformed address,
     * -2 for any setup, pairing or connect failure, and -3 when the connect wait ran out.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String mac, String pin, CommunicationCallBack communicationCallBack) {
        // Every return path below must call openLock.unlock() itself, since there is no finally
        // block. Any new early return has to unlock too, or later opens will hang.
        openLock.lock();
        // A second open on an open link is a no-op that reports success. None of the state below
        // is reset in that case.
        if (opened) {
            openLock.unlock();

            return 0;
        }

        LogUtil2.warn("BluetoothCommManager_noAck", "openDeviceWithSetpin(identifiers,pinCode,cb)");
        LogUtil2.warn("BluetoothCommManager_noAck", "mac="+mac);
        LogUtil2.warn("BluetoothCommManager_noAck", "commMode = MODE_DUPLEX");

        opening = true;

        CommunicationManagerBase.stopSearchDevices();

        connectStarted = true;

        pinCode = pin;

        macAddress = mac;

        callBack = communicationCallBack;

        bondRequested = false;
        retryCount = 0;
        //生会用的是 只有蓝牙duplex 模式
        commMode = 1;

        // Per-attempt state is reset before the address is checked, so even a rejected call (-1)
        // leaves these fields cleared.
        currentFrameNumber = -1;
        pairingInProgress = false;
        pairCondition = new ConditionVariable();
        createBondCount = 0;
        userBreak = false;
        setupInProgress = false;
        pairing = false;
        // A fresh lock is made on every open, so no lock held from an earlier attempt carries
        // over.
        stateLock = new ReentrantLock();
        ackPending = false;
        connectFailed = false;
        pairingRequested = false;

        connectFlagF = false;
        connectAttempts = 0;
        pairResult = -1;
        active = false;
        if (scanTimeoutTimer != null) {
            LogUtil2.warn("BluetoothCommManager_noAck", "cancel mScanTimeoutTimer--4");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        // The framing state and both queues are reset under queueLock so they change together. The
        // parser then restarts at STX with sequence 0 and empty buffers.
        synchronized (queueLock) {
            state = FrameState.STX;
            sendQueue.clear();
            receiveQueue.clear();
            frameBuffer = new CommandPacket();
            sequence = 0;
        }

        // A malformed address is rejected before getRemoteDevice, which would otherwise throw on
        // it.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil2.error("BluetoothCommManager_noAck", "bluetooth device is not legal,"+mac);
            openLock.unlock();
            return -1;
        }

        // step-1
        // 判断系统是否开启蓝牙，未开启则开启
        bluetoothAdapter = defaultAdapter;
        // Stored in both the instance field and the static currentDevice, which the static
        // receivers can reach.
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(mac);
        this.remoteDevice = remoteDevice;
        currentDevice = remoteDevice;

        if (!bluetoothAdapter.isEnabled()) {
            LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is not open,opening now!");
            HandlerThread handlerThread = new HandlerThread("BluetoothOPThread");
            handlerThread.start();
            // Receivers registered with this handler run on BluetoothOPThread, not the main
            // thread, so enableCondition can be signalled while this thread blocks.
            Handler handler = new Handler(handlerThread.getLooper());


            // Short pause after starting the handler thread, before registering the state
            // receiver.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                // The state receiver must be registered before enable() is called, or the on-state
                // broadcast could be missed.
                context.registerReceiver(adapterStateReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null , handler);
            }catch(IllegalStateException e2){
                e2.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--1-3-");
                handlerThread.quit();
                openLock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--9--");
                handlerThread.quit();
                openLock.unlock();
                return -2;
            }
            // enable() returning false means the request was not even started. The receiver and
            // thread are torn down and the call fails.
            if(!bluetoothAdapter.enable()){
                LogUtil2.error("BluetoothCommManager_noAck", "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e1) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                } catch (Exception e2) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--25--");
                }
                handlerThread.quit();
                openLock.unlock();
                return -2;
            }else{
                // Returns early if the adapter turns on sooner. After a timeout, execution still
                // continues here, and the bondSucceeded check below decides the outcome.
                enableCondition.block(10000);		// wait up to 10 seconds for the adapter to turn on
                // Closed again so the next open waits afresh instead of passing straight through.
                enableCondition.close();
                try {
                    context.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e1) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
                } catch (Exception e2) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--26--");
                }
                handlerThread.quit();
                // Continues only if bondSucceeded was set during the wait; otherwise the open
                // fails with -2.
                if(!bondSucceeded){
                    openLock.unlock();
                    return -2;
                }
            }
        }

        // An active discovery is cancelled before bonding and connecting.
        if (bluetoothAdapter.isDiscovering()) {
            LogUtil2.error("BluetoothCommManager_noAck", "is discovering, cancelDisCovery");									// step-2
            bluetoothAdapter.cancelDiscovery();	// 取消搜索

        }

        // setp-3

        // 针对蓝牙的广播接收器
        pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        pairingThread.start();
        pairingHandler = new Handler(pairingThread.getLooper());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);		// 蓝牙配对请求
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);	// 绑定状态改变事件
        // The highest priority makes this receiver see pairing requests before lower-priority
        // receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);	// 设置最高优先级
        try {
            context.registerReceiver(pairingReceiver,intentFilter,null,pairingHandler);
        }catch(IllegalStateException e){
            e.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--2-3-");
            pairingThread.quit();
            openLock.unlock();
            return -2;
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--10--");
            pairingThread.quit();
            openLock.unlock();
            return -2;
        }
        // Cleared here, before the connect thread exists.
        receiverReady = false;

        LogUtil2.warn("BluetoothCommManager_noAck", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
        // The static receiver is shared by all instances and is registered only once. The flag is
        // false here, yet the receiver is first unregistered to drop any stale registration.
        // IllegalArgumentException just means nothing was registered.
        if(!connectReceiverRegistered){

            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered=false;
            } catch (IllegalArgumentException e1) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--9--");
            } catch (Exception e2) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--27--");
            }

            // thread that receives the ACL disconnect broadcast
            connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            connectBroadcastThread.start();
            connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
            IntentFilter intentConnectFilter = new IntentFilter();
            intentConnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentConnectFilter.setPriority(Integer.MAX_VALUE);
            try {
            context.registerReceiver(connectStateReceiver,intentConnectFilter,null,connectBroadcastHandler);
            }catch(IllegalStateException e3){
                e3.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--3-3-");
                // If this registration fails, the pairing receiver and its thread from step 3 are
                // undone as well, so nothing stays registered.
                pairingThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e4) {
                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                }catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return -2;

            } catch (Exception e4) {
                e4.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--11--");
                pairingThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e5) {
                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                }catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--28--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return -2;
            }



            // Set only after registration succeeded, so a failed attempt retries registration next
            // time.
            connectReceiverRegistered = true;
        }



        setupSuccess = false;

        // 启动连接蓝牙设备线程，并等待异步回调
        setupConnectionThread = new SetupConnectionThread(this,remoteDevice);



        LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--cancelDiscovery");

        // Discovery is cancelled again right before connecting, in case it restarted after the
        // earlier check.
        bluetoothAdapter.cancelDiscovery();

        // step-4
        LogUtil2.warn("BluetoothCommManager_noAck", "phone model="+Build.MODEL);
        // 先判断是否已经配对
        if(pairPolicy == 0){
            LogUtil2.warn("BluetoothCommManager_noAck", "par file indicate this phone can not pair here.");
            setupConnectionThread.setDaemon(true);
            setupConnectionThread.start();
            setCurrentFrameNumber(1);

        }else if(remoteDevice.getBondState() == BluetoothDevice.BOND_NONE){
            boolean rt = false;
            bondedLastTime = false;
            try {
                // createBond is called through reflection. A false result does not end the
                // attempt; connecting is still tried unbonded.
                rt = BluetoothReflect.createBond(remoteDevice.getClass(),remoteDevice);
                if(!rt){
                    LogUtil2.error("BluetoothCommManager_noAck", "ClsUtils.createBond fail.");
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setCurrentFrameNumber(1);

                }else{
                    LogUtil2.warn("BluetoothCommManager_noAck", "opendevice()--wait pair");
                    // Waits up to 40 s for the pairing receiver to signal. ret is false on
                    // timeout. The field is then nulled, so late signals no longer have a
                    // condition to open.
                    boolean ret =  pairCondition.block(40000);
                    pairCondition.close();
                    pairCondition=null;
                    // The bond state, not ret, decides success. A bond completed just after the
                    // timeout still connects.
                    if(remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                        setupConnectionThread.setDaemon(true);
                        setupConnectionThread.start();
                        setCurrentFrameNumber(1);
                    }else{
                        LogUtil2.debug("BluetoothCommManager_noAck", "pairing="+pairing+",block ret="+ret+",creabBondCount="+createBondCount);
                        // Gives up when the pairing flag is still set, or when the wait was
                        // signalled with fewer than 6 bond attempts counted. Any other unbonded
                        // outcome falls to the else branch and connects anyway.
                        if(pairing || (ret && createBondCount<6)){
                            pairingThread.quit();
                            try {
                                context.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException e) {
                                LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                            }catch (Exception e) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
                            }

                            if(connectBroadcastThread!=null){
                                connectBroadcastThread.quit();
                                connectBroadcastThread=null;
                            }else{
                                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                            }
                            try {
                                context.unregisterReceiver(connectStateReceiver);
                                connectReceiverRegistered=false;
                            } catch (IllegalArgumentException e) {
                                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                            }catch (Exception e) {
                                 LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
                            }

                            // Frame number 0 marks the attempt as failed or idle.
                            setCurrentFrameNumber(0);

                            // 退出动作
                            if(setupConnectionThread!=null){
                                // The thread was never started on this path. cancel5 and interrupt
                                // run only so no thread object is left behind.
                                setupConnectionThread.cancel5();
                                Thread thread_temp=setupConnectionThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception e) {
                                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
                                }
                                setupConnectionThread = null;

                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }

                            LogUtil2.error("BluetoothCommManager_noAck", "opendevice--pair timeout or pinCode wrong");
                            openLock.unlock();
                            return -2;
                        }else{
                            // pairResult 0 records that pairing ended without a bond before the
                            // unbonded connect.
                            pairResult = 0;
                            setupConnectionThread.setDaemon(true);
                            setupConnectionThread.start();
                            setCurrentFrameNumber(1);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil2.error("BluetoothCommManager_noAck", "Exception e--ClsUtils.createBond fail.");

                // setupConnectionThread was assigned above, so this null branch is reached only if
                // another thread cleared the field.
                if(setupConnectionThread!=null){
                    setupConnectionThread.setDaemon(true);
                    setupConnectionThread.start();
                    setCurrentFrameNumber(1);
                }else{

                    LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionThread=null--3--");

                    pairingThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e) {
                        LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                    }catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--29--");
                    }
                    if(connectBroadcastThread!=null){
                        connectBroadcastThread.quit();
                        connectBroadcastThread=null;
                    }else{
                        LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
                    }
                    try {
                        context.unregisterReceiver(connectStateReceiver);
                        connectReceiverRegistered=false;
                    } catch (IllegalArgumentException e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
                    }catch (Exception e) {
                        LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--30--");
                    }

                    setCurrentFrameNumber(0);

                    if(setupConnectionThread!=null){
                        setupConnectionThread.cancel5();
                        Thread thread_temp=setupConnectionThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e) {
                            LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
                        }
                        setupConnectionThread = null;

                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }

                    LogUtil2.error("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
                    openLock.unlock();
                    return -2;
                }
            }
        }else{
            // 已经配对过
            bondedLastTime = true;
            LogUtil2.warn("BluetoothCommManager_noAck", "bonded last time, connect directly");

            setupConnectionThread.setDaemon(true);
            setupConnectionThread.start();
            setCurrentFrameNumber(1);


        }
        long startTime = System.currentTimeMillis();
        // The connect thread is expected to set setupSuccess and open connectCondition. Elapsed
        // time is measured so a full 60 s timeout can be told apart from an early failure.
        connectCondition.block(60000);
        connectCondition.close();
        long endTime =  System.currentTimeMillis();
        long past = endTime-startTime;
        // Cleared after the wait whatever the outcome, so the next attempt starts unaborted.
        connectAborted = false;
        // Pairing is over after the connect phase, so its receiver and thread are released on both
        // the success and failure paths.
        pairingThread.quit();

        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
        }catch (Exception e4) {
            LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--31--");
        }

        int ret = 0;
        if(setupSuccess){


            // A user break during the connect overrides the success. Resources are released and -2
            // is returned.
            if(userBreak) {
                LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed,beacuse user BreakOpenProcess--3");

                closeResourceInner();


                ret = -2;
                openLock.unlock();
                return ret;
            }

            // start thread for receive data and send data

            LogUtil2.error("BluetoothCommManager_noAck", "creat CtrlThread");
            // The control and unpack threads are started only after a successful setup, and before
            // opened is set.
            ctrlThread = new CtrlThread(this);
            ctrlThread.start();

            LogUtil2.error("BluetoothCommManager_noAck", "creat UnpackDataThread");
            unpackThread = new UnpackThread(this);
            unpackThread.start();



            // Short pause so the worker threads are running before the caller is told the link is
            // open.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ret = 0;
            opened = true;
            closing = false;
            // Frame number 2 marks the link as open.
            setCurrentFrameNumber(2);

            LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth success");
            openLock.unlock();
            return ret;
        }else{
            LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionSuccess="+setupSuccess);
            // On failure the shared ACL-disconnect receiver is also removed, and its flag cleared,
            // so the next open registers it again.
            if(connectBroadcastThread!=null){
                connectBroadcastThread.quit();
                connectBroadcastThread=null;
            }else{
                LogUtil2.warn("BluetoothCommManager_noAck", "broadcastThreadConnect=null");
            }

            try {
                context.unregisterReceiver(connectStateReceiver);
                connectReceiverRegistered=false;
            }catch (IllegalArgumentException e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
            }catch (Exception e) {
                LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--32--");
            }

            // Set before cleanup starts.
            connectFailed = true;
            setCurrentFrameNumber(0);

            if(setupConnectionThread!=null){
                // Cleanup runs on its own thread. This thread waits up to 10 s on failCondition
                // before interrupting the connect thread.
                ConnectCleanupThread cct = new ConnectCleanupThread(this);
                cct.start();


                failCondition.block(10000);
                failCondition.close();
                Thread thread_temp=setupConnectionThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception e) {
                    LogUtil2.warn("BluetoothCommManager_noAck", "Exception-1-thread_temp.interrupt Exception:"+e);
                }
                setupConnectionThread = null;

            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed");
            // -3 when the whole connect wait ran out
            if(past>59000){
                openLock.unlock();
                return -3;
            }else{
                openLock.unlock();
                return -2;
            }


        }



    }



}
