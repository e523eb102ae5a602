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
 * Manages one Bluetooth link to a remote device in master/slave mode. It enables the adapter if it
 * is off, pairs if needed, opens the connection on SetupConnectionThread, and then starts the
 * control and unpack threads.
 */
public class BluetoothCommManager2 extends CommunicationManagerBase{
	
	/**
	 * These static fields are shared by every instance, so the broadcast receivers registered
	 * against them see only the most recently opened device.
	 */
	static Context context;
	/**
	 * Tracks whether connectStateReceiver is registered with context, so openDevice registers it
	 * once and the failure paths can clear the flag after unregistering.
	 */
	private static boolean connectReceiverRegistered = false;
	static boolean setupInProgress = false;
	static boolean ackPending = false;
	static BluetoothDevice currentDevice = null;
	static boolean connectAborted = false;
	private static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
	
	SetupConnectionThread setupConnectionThread;
	private BluetoothAdapter bluetoothAdapter;
	
	//保护openDevice方法；确保不会多线程同时执行代码
	Lock openLock = null;
	//保护 连接过程各类状态值 的修改过程；以免相互冲突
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
	boolean connectFlagF = false;
	short pairPolicy = -1;
	short pairResult = -1;	

    private CtrlThread ctrlThread = null;
    private UnpackThread unpackThread = null;

	ConditionVariable failCondition = null;
	
	private String macAddress = null;
	private boolean bondRequested = false;
	private int retryCount = 0;
	
	boolean receiverReady = false;

    int commMode = -1;//连接模式：主次；主主模式
    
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
	//等待蓝牙适配器开启
	ConditionVariable enableCondition;
	BluetoothAdapter defaultAdapter;
	private final BroadcastReceiver bluetoothStateChangeReceiver;
	private BroadcastReceiver pairingReceiver;
	
/**
 * Returns 0 when connected or already open, -1 for a malformed MAC address, and -2 for any setup
 * failure. It returns -3 when the connection failed only after waiting out almost the full 60 s
 * window.
 */
@Override
	public synchronized int openDevice(String identifiers) {
		int ret = -2;
		
		this.openLock.lock();
		// A second call on an open device succeeds at once, without touching any state.
		if(this.opened){			
			this.openLock.unlock();
			return 0;
		}
		
    	this.opening = true;
		
        LogUtil2.warn("BluetoothCommManager_noAck","openDevice(String identifiers)");	
        LogUtil2.warn("BluetoothCommManager_noAck","mac="+identifiers);
        LogUtil2.warn("BluetoothCommManager_noAck","commMode = MODE_MASTERSLAVE");

    	//通知取消搜索设备
    	CommunicationManagerBase.stopSearchDevices();
		// All per-attempt state is reset before the address is checked, so even a call that
		// returns -1 clears the queues and flags.
		this.macAddress = identifiers;
		this.bondRequested = false;
		this.retryCount = 0;
		this.commMode = 0;

		this.currentFrameNumber = -1;

		this.pairingInProgress = false;
		this.pairCondition = new ConditionVariable();
        createBondCount=0;
        userBreak=false;
        
        setupInProgress = false;
		this.pairing = false;
        
        stateLock = new ReentrantLock();
        ackPending = false;
        connectFailed = false;
        pairingRequested = false;

        connectFlagF = false;
        connectAttempts=0;
      
        pairResult = -1;
        active = false;
        if(this.scanTimeoutTimer != null)
        {
        	LogUtil2.warn("BluetoothCommManager_noAck","cancel mScanTimeoutTimer--2");
        	this.scanTimeoutTimer.cancel();
        	this.scanTimeoutTimer = null;
        }
        
        // The framing state, both queues, the packet buffer and the sequence counter are reset
        // together under queueLock. This stops the ctrl and unpack threads from seeing a
        // half-cleared state.
        synchronized (this.queueLock) {
        	this.state = FrameState.STX;
        	this.sendQueue.clear();
        	this.receiveQueue.clear();
        	this.frameBuffer = new CommandPacket();
        	
        	this.sequence = 0;
        }
        
       	// The address is checked before getRemoteDevice, which rejects malformed addresses.
       	if (!BluetoothAdapter.checkBluetoothAddress(identifiers))
    	{
    		LogUtil2.error("BluetoothCommManager_noAck", "bluetooth device is not legal,"+identifiers);
    		this.openLock.unlock();
    		return -1;
    	}           

        
		this.bluetoothAdapter = this.defaultAdapter;
        
        //获取远程设备
        this.remoteDevice = this.bluetoothAdapter.getRemoteDevice(identifiers);
		// The static copy lets the static connectStateReceiver tell which device a disconnect
		// belongs to.
		currentDevice = remoteDevice;

       	//蓝牙未打开
        if(!this.bluetoothAdapter.isEnabled())
        {
        	LogUtil2.error("BluetoothCommManager_noAck","Bluetooth is not open,opening now!");
        	//打开蓝牙
        	HandlerThread bluetoothOpenThread = new HandlerThread("BluetoothOPThread");
        	bluetoothOpenThread.start();
        	Handler BluetoothOpenHandler = new Handler(bluetoothOpenThread.getLooper());
        	try
        	{
        		Thread.sleep(200);
        	} catch (InterruptedException e1)
    		{
    			e1.printStackTrace();
    		}
        	
        	try
        	{
	            IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
	            // Broadcasts are delivered on the temporary BluetoothOPThread handler rather than
	            // the main looper, because this thread is about to block.
	            context.registerReceiver(bluetoothStateChangeReceiver, filter2,null,BluetoothOpenHandler);
        	} catch (java.lang.IllegalStateException e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--1-1-");
    			bluetoothOpenThread.quit();
    			this.openLock.unlock();
    			return -2;
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--3--");
    			bluetoothOpenThread.quit();
    			this.openLock.unlock();
    			return -2;
    		}
            
            // If enable() refuses, the receiver is removed and the temporary thread stopped before
            // returning -2.
            if( !this.bluetoothAdapter.enable() ){
            	LogUtil2.error("BluetoothCommManager_noAck","Bluetooth is opening failed !");        			
        		try
        		{
					context.unregisterReceiver(bluetoothStateChangeReceiver);
				} catch (java.lang.IllegalArgumentException e)
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
				} catch (Exception e)
				{
					LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--9--");
				}
            	bluetoothOpenThread.quit();
            	this.openLock.unlock();
            	return -2;
            }
            //发起打开请求后，阻塞，确保打开完成，也等待够多的时间；
            this.enableCondition.block(10000);
            this.enableCondition.close();
    		try
    		{
				context.unregisterReceiver(bluetoothStateChangeReceiver);
			} catch (java.lang.IllegalArgumentException e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "IllegalArgumentException");
			} catch (Exception e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--10--");
			}
    		bluetoothOpenThread.quit();
            // Opening continues only if bondSucceeded is true by the time the wait ends, whether
            // or not the wait timed out.
            if(!this.bondSucceeded){
            	this.openLock.unlock();
            	return -2;
            }
        }

        
        // Discovery is cancelled before any bond or connect attempt.
        if(this.bluetoothAdapter.isDiscovering())
        {
        	LogUtil2.error("BluetoothCommManager_noAck","is discovering, cancelDisCovery");

        	this.bluetoothAdapter.cancelDiscovery();
        }

        
        this.pairingThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        this.pairingThread.start();
        this.pairingHandler = new Handler(this.pairingThread.getLooper());
        //用于匹配蓝牙
    	IntentFilter bluetoothPairingRequest=new IntentFilter();
    	//监听事件的action
        bluetoothPairingRequest.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bluetoothPairingRequest.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //设置优先级
        bluetoothPairingRequest.setPriority(Integer.MAX_VALUE);
        //注册监听器
        try
        {
        	// The pairing and bond-state broadcasts run on pairingThread. They can signal
        	// pairCondition while this thread is blocked in the 40 s wait.
        	context.registerReceiver(this.pairingReceiver,bluetoothPairingRequest,null,this.pairingHandler);
        } catch (java.lang.IllegalStateException e)
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--2-1-");
			this.pairingThread.quit();
			this.openLock.unlock();
			return -2;
		} catch (Exception e)
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--4--");
			this.pairingThread.quit();
			this.openLock.unlock();
			return -2;
		}            

        this.receiverReady = false;
        
        
		LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--ConnectStateReceiverRegistered="+BluetoothCommManager2.connectReceiverRegistered);
        // The static receiver is registered only once across instances. Any earlier registration
        // is unregistered first, and "not registered" errors are ignored.
        if(!BluetoothCommManager2.connectReceiverRegistered)
        {
        	try
        	{
				context.unregisterReceiver(connectStateReceiver);
				BluetoothCommManager2.connectReceiverRegistered = false;
			} catch (IllegalArgumentException e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--7--");
			} catch (Exception e)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--11--");
			}
        	
            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());
            //用于侦听蓝牙断开连接
        	IntentFilter bluetoothStateChange=new IntentFilter();
        	//监听事件的action
        	bluetoothStateChange.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            //设置优先级
        	bluetoothStateChange.setPriority(Integer.MAX_VALUE);
            //注册监听器
            try
            {
                // If this registration fails, the pairing receiver and both handler threads
                // registered so far are torn down before returning -2.
                context.registerReceiver(connectStateReceiver,bluetoothStateChange,null,this.connectBroadcastHandler);
            } catch (java.lang.IllegalStateException e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "IllegalStateException--3-1-");
    			this.pairingThread.quit();
        		try
        		{
    				context.unregisterReceiver(this.pairingReceiver);
    			} catch (java.lang.IllegalArgumentException e2)
    			{
    				LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
    			} catch (Exception e2)
    			{
    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
    			}
    			this.connectBroadcastThread.quit();
    			this.openLock.unlock();
    			return -2;
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    			LogUtil2.error("BluetoothCommManager_noAck", "registerReceiver-unknow Exception catched--5--");
    			this.pairingThread.quit();
        		try
        		{
    				context.unregisterReceiver(this.pairingReceiver);
    			} catch (java.lang.IllegalArgumentException e2)
    			{
    				LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
    			} catch (Exception e2)
    			{
    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--12--");
    			}
    			this.connectBroadcastThread.quit();
    			this.openLock.unlock();
    			return -2;
    		}            
        	BluetoothCommManager2.connectReceiverRegistered = true;
        }

 
        this.setupSuccess = false;
        // The thread is created here but started only on one of the branches below, each followed
        // by setCurrentFrameNumber(1).
        this.setupConnectionThread = new SetupConnectionThread(this,this.remoteDevice);
        
        LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--cancelDiscovery");
        this.bluetoothAdapter.cancelDiscovery();
        LogUtil2.warn("BluetoothCommManager_noAck","phone model="+Build.MODEL);
        
        //是否可以pair？
        if(this.pairPolicy == 0)
        {
        	 LogUtil2.warn("BluetoothCommManager_noAck","par file indicate this phone can not pair here.");
             this.setupConnectionThread.setDaemon(true);
        	this.setupConnectionThread.start();
        	this.setCurrentFrameNumber(1);
        }
        else{
        	//创建时，未配对
            if(this.remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            	this.bondedLastTime =false;
            	
	            try {
	                // If createBond returns false, the code still tries to connect without
	                // pairing.
	                if(!ClsUtils.createBond(this.remoteDevice.getClass(), this.remoteDevice)){
	                    //绑定失败；主动发起链接
	                	LogUtil2.error("BluetoothCommManager_noAck","ClsUtils.createBond fail.");

	                    this.setupConnectionThread.setDaemon(true);
	                    this.setupConnectionThread.start();
	                    this.setCurrentFrameNumber(1);
	                }else {
	                	LogUtil2.warn("BluetoothCommManager_noAck","opendevice()--wait pair");
	                    //绑定请求已发起；阻塞等待：40s；bluetoothPairingRequest广播通知完成阻塞等待；主要用来进行pin匹配的
	                    boolean blockRet = this.pairCondition.block(40000);
	                    this.pairCondition.close();
	                	this.pairCondition = null;
	                	
	    	        	//PAIR成功
	                    if(this.remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {  
	                        this.setupConnectionThread.setDaemon(true);
	                        this.setupConnectionThread.start();
	                        this.setCurrentFrameNumber(1);
	    	        	}
	    	        	else{
	                        LogUtil2.debug("BluetoothCommManager_noAck","pairing="+this.pairing+",block ret="+blockRet+",creabBondCount="+this.createBondCount);
	    	        		//返回等待异常；
	                        if(!this.pairing && !blockRet)
	                        {
	                            this.pairResult = 0;
	                            this.setupConnectionThread.setDaemon(true);
	                            this.setupConnectionThread.start();
	                            this.setCurrentFrameNumber(1);
	                        }
	                        else{
	                            // If pairing did start but no bond exists, or fewer than 6
	                            // createBond attempts were counted, everything is torn down and -2
	                            // is returned. At 6 or more attempts, it falls through and
	                            // connects anyway.
	                            if(this.pairing || this.createBondCount < 6){
	                                this.pairingThread.quit();
	                                try
	                                {
	                                    context.unregisterReceiver(this.pairingReceiver);
	                                } catch (java.lang.IllegalArgumentException e1)
	                                {
	                                    LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
	                                } catch (Exception e1)
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
	                                }
	                                if(this.connectBroadcastThread != null)
	                                {
	                                    this.connectBroadcastThread.quit();
	                                    this.connectBroadcastThread = null;
	                                }
	                                else
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck","broadcastThreadConnect=null");
	                                }
	                                try
	                                {
	                                    context.unregisterReceiver(connectStateReceiver);
	                                    BluetoothCommManager2.connectReceiverRegistered = false;
	                                } catch (IllegalArgumentException e1)
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
	                                } catch (Exception e1)
	                                {
	                                    LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
	                                }
	                                // A frame number of 0 marks the failed state. 1 marks
	                                // connecting and 2 marks opened.
	                                this.setCurrentFrameNumber(0);
	
	             	        		if(this.setupConnectionThread != null)
	             	        		{
	             	        			// The RFCOMM socket is closed before the interrupt, so the
	             	        			// interrupt cannot leave a blocked connect waiting.
	             	        			this.setupConnectionThread.cancel5();//关闭RFCOMM SOCKET
	                                    SetupConnectionThread threadTmp = this.setupConnectionThread;
	    	    						try{
	    	     		        			threadTmp.interrupt();
	    	     		        		} catch ( Exception e )
	    	     		        		{
	    	     		        			LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
	    	     		        		}
	    	    						this.setupConnectionThread = null;
	             	        		}
	                                try {
	                                    Thread.sleep(100);
	                                } catch (InterruptedException e) {
	                                    e.printStackTrace();
	                                }
	                                LogUtil2.error("BluetoothCommManager_noAck","opendevice--pair timeout or pinCode wrong");
	                                this.openLock.unlock();
	                                return -2;
	                            }
	
	                            this.pairResult = 0;
	                            this.setupConnectionThread.setDaemon(true);
	                            this.setupConnectionThread.start();
	                            this.setCurrentFrameNumber(1);
	                        }
	    	        	}
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                LogUtil2.error("BluetoothCommManager_noAck","Exception e--ClsUtils.createBond fail.");
	                // On an exception from the bond path, teardown happens only if there is no
	                // setup thread. Otherwise the connection is attempted as usual.
	                if(this.setupConnectionThread == null)
	        		{
	        			LogUtil2.error("BluetoothCommManager_noAck","mSetupConnectionThread=null--1--");
	                	
	            		this.pairingThread.quit();
		        		try
		        		{
		    				context.unregisterReceiver(this.pairingReceiver);
		    			} catch (java.lang.IllegalArgumentException e1)
		    			{
		    				LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
		    			} catch (Exception e1)
		    			{
		    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--13--");
		    			}            
		    			if(this.connectBroadcastThread != null)
		    			{
		    				this.connectBroadcastThread.quit();
		    				this.connectBroadcastThread = null;
		    			}
		    			else
		    			{
		                	LogUtil2.warn("BluetoothCommManager_noAck","broadcastThreadConnect=null");
		    			}
		    			
		    			try
		    			{
		    				context.unregisterReceiver(connectStateReceiver);
		    				BluetoothCommManager2.connectReceiverRegistered = false;
		    			} catch (IllegalArgumentException e1)
		    			{
		    				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
		    			} catch (Exception e1)
		    			{
		    				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--14--");
		    			}		    			
		    			this.setCurrentFrameNumber(0);
		                	
	 	        		if(this.setupConnectionThread != null){
	 	        			this.setupConnectionThread.cancel5();//关闭RFCOMM SOCKET
	                        SetupConnectionThread threadTmp = this.setupConnectionThread;
							try{
	     		        			threadTmp.interrupt();
	     		        		} catch ( Exception e1 )
	     		        		{
	     		        			LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e1);
	     		        		}
	
							this.setupConnectionThread = null;
	 	        		}
	                    try {
	                        Thread.sleep(100);
	                    } catch (InterruptedException e1) {
	                        e1.printStackTrace();
	                    }
	                    
	                    LogUtil2.error("BluetoothCommManager_noAck", "opendevice--mSetupConnectionThread=null,return -2");
		        		this.openLock.unlock();
	                    return -2;
	        		}
	        		this.setupConnectionThread.setDaemon(true);
	        		this.setupConnectionThread.start();
	        		this.setCurrentFrameNumber(1);
	            }
            }else {
            	//创建时，已配对
            	this.bondedLastTime =true;
            	LogUtil2.warn("BluetoothCommManager_noAck","bonded last time, connect directly");
                this.setupConnectionThread.setDaemon(true);
            	this.setupConnectionThread.start();
            	this.setCurrentFrameNumber(1);
            }
        }   
        
        long time_1 = System.currentTimeMillis();
        // Waits up to 60 s for SetupConnectionThread to open connectCondition. The elapsed time is
        // kept to tell a timeout from an early failure.
        this.connectCondition.block(60000);
        this.connectCondition.close();
        long retTimes = System.currentTimeMillis()-time_1;
        // Cleared after every wait so an abort does not carry over into the next open.
        connectAborted = false;

        // Pairing broadcasts are no longer needed once the connect phase ends, whether it
        // succeeded or failed.
        this.pairingThread.quit();
		try
		{
			context.unregisterReceiver(this.pairingReceiver);
		} catch (java.lang.IllegalArgumentException e)
		{
			LogUtil2.error("BluetoothCommManager_noAck", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e)
		{
			LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--15--");
		}                       
        
        if(this.setupSuccess){
            // A user break that arrives during connecting wins over a successful setup: resources
            // are released and -2 is returned.
            if(this.userBreak)
            {
            	LogUtil2.error("BluetoothCommManager_noAck","connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeResourceInner();
            	this.openLock.unlock();
            	ret = -2;
            }else
            {
            	ret = 0;

                LogUtil2.error("BluetoothCommManager_noAck","creat CtrlThread");

                // The ctrl and unpack threads are started only after the link exists. The 100 ms
                // pause comes before opened is set.
                this.ctrlThread = new CtrlThread(this);
                this.ctrlThread.start();

                LogUtil2.error("BluetoothCommManager_noAck","creat UnpackDataThread");
                this.unpackThread = new UnpackThread(this);
                this.unpackThread.start();
                
                try
				{
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
        		
                // opened is set last, so a concurrent openDevice returns 0 only after both worker
                // threads have been started.
                this.opened = true;
                this.closing = false;

                this.setCurrentFrameNumber(2);
            	LogUtil2.error("BluetoothCommManager_noAck","connecting bluetooth success");
            	this.openLock.unlock();            	
            }
        }else{
        	LogUtil2.error("BluetoothCommManager_noAck", "mSetupConnectionSuccess="+this.setupSuccess);

    		//handler:connectStateReceiver 注销
            if(this.connectBroadcastThread != null)
			{
				this.connectBroadcastThread.quit();
				this.connectBroadcastThread = null;
			}
			else
			{
	        	LogUtil2.warn("BluetoothCommManager_noAck","broadcastThreadConnect=null");
			}
			
			try
			{
				context.unregisterReceiver(connectStateReceiver);
				BluetoothCommManager2.connectReceiverRegistered = false;
			} catch (IllegalArgumentException e1)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "Receiver not registered--133--");
			} catch (Exception e1)
			{
				LogUtil2.warn("BluetoothCommManager_noAck", "--unknown Exception catched--16--");
			}

			this.connectFailed = true;
			this.setCurrentFrameNumber(0);

	        if(this.setupConnectionThread!=null) {
	            // The failure notification runs on its own thread. This thread waits up to 10 s on
	            // failCondition before interrupting the setup thread.
	            new ConnectFailNotifyThread(this).start();
	            
	            this.failCondition.block(10000);
	            this.failCondition.close();

        		SetupConnectionThread threadTmp = this.setupConnectionThread;
 				try{
     		        			threadTmp.interrupt();
     		        		} catch ( Exception e )
     		        		{
     		        			LogUtil2.warn("BluetoothCommManager_noAck","Exception-1-thread_temp.interrupt Exception:"+e);
     		        		}			        			
 				
        		this.setupConnectionThread = null;

	        }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil2.error("BluetoothCommManager_noAck", "connecting bluetooth failed");
        	this.openLock.unlock();

        	// A result of -3 reports a timeout. For example, if connectCondition.block returns
        	// after 60000 ms, retTimes exceeds 59000 and the result is -3; a failure signalled
        	// after 5000 ms keeps -2.
        	if(retTimes > 59000)
            	ret = -3;
        }

        return  ret;
	}

}
