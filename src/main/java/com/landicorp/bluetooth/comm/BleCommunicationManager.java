/*
 * Keeps one Bluetooth Low Energy link to a device and runs framed request/reply exchanges over it.
 * startSearch drives an LE scan that reports devices to a DeviceSearchListener until ScanStopTask
 * or stopSearch ends it. openDevice connects through GATT and blocks on connectLock while
 * GattEventHandler steps through connection, service discovery and enabling notifications; on
 * success it starts the SendHandler thread, the RecvThread and the callback thread. Outgoing
 * frames go from queueFrame to SendHandler, which writes them with writeData and waits on
 * ackQueue; notifications reach rawDataQueue, where RecvThread rebuilds frames and calls back into
 * the handle methods. The state field and communicationMode decide which of those events reach the
 * app callback, which CallbackHandler invokes in order on its own thread.
 */
package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.link.CommPackage;
import com.landicorp.robert.comm.link.SyncQueue;
import com.landicorp.robert.comm.setting.BleCommParam;
import com.landicorp.robert.comm.util.StringUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
/**
 * 面向APP的蓝牙通信控制模块
 *
 */
public class BleCommunicationManager extends CommunicationManagerBase{

	/**
	 * Connection settings. A CommParameter passed to openDevice replaces it; otherwise it is
	 * loaded once from the bundled XML resource and kept for later opens. Its connect count and
	 * timeout apply only when no custom values were passed.
	 */
	protected BleCommParam commParam = null;

	//use for discover and send/receive thread synchronization
	protected final Object searchLock = new Object();
	/**
	 * openDevice waits on this between connection steps and GattEventHandler notifies it;
	 * closeResource also waits on it for the disconnect callback. Waiting releases only this lock,
	 * not the manager's own monitor.
	 */
	protected final Object connectLock = new Object();
	/**
	 * writeData holds this lock across a whole write and waits on it once per chunk;
	 * onCharacteristicWrite and notifyWriteComplete notify it.
	 */
	protected final Object writeLock = new Object();
	/**
	 * True only after onCharacteristicWrite confirms the current chunk. It is reset before each
	 * chunk, so a wake-up without confirmation makes writeData return -5.
	 */
	protected boolean writeAck = false;
	/**
	 * Set true only by a successful descriptor write; openDevice treats the link as usable only
	 * when this is true and gattService was found.
	 */
	protected boolean connectFlag = false;
	/**
	 * Retry-loop flag for openDevice: cleared only by a successful descriptor write, and set back
	 * to true by every failure callback.
	 */
	protected boolean connecting = false;
	/**
	 * Tracks whether the GATT link is up, so that the failure paths call disconnect and wait for
	 * its callback only when the link was up.
	 */
	protected boolean gattConnected = false;

	/**
	 * Set by the five-argument openDevice so the four-argument one keeps the caller's count and
	 * timeout instead of the defaults or the commParam values; every return from the four-argument
	 * openDevice resets it.
	 */
	protected boolean customTimeout = false;//use set timeout
	protected int reconnectNum=5;//reConnTime
	/**
	 * Seconds per attempt. With the defaults, 5 attempts × 6 s give up to 30 s of connect waiting,
	 * plus up to 10 s of disconnect wait and a 3 s pause after each failed attempt.
	 */
	protected int connectTimeout = 6;//Max time:connectOuTtime * reconnectNum

	/**
	 * These three are static and set by the constructor; ScanStopTask reads bluetoothAdapter
	 * through the class, and creating another instance overwrites all three.
	 */
	protected static BluetoothManager bluetoothManager = null;
	protected static BluetoothAdapter bluetoothAdapter = null;
	protected static Context context = null;

	//scan params
	protected volatile boolean scanning = false;
	/**
	 * Main-looper handler that holds the pending ScanStopTask; startSearch removes an earlier task
	 * before posting a new one.
	 */
	protected Handler scanHandler = null;
	protected Runnable scanStopTask = null;

	protected CommunicationManagerBase.CommunicationMode communicationMode = CommunicationMode.MODE_DUPLEX;
	/**
	 * Weak reference to the app callback, so this manager does not keep it reachable. Once the
	 * callback is collected, get() returns null and CallbackHandler drops the event.
	 */
	protected volatile WeakReference callbackRef = new WeakReference(null);
	/**
	 * Checked first by most methods: nothing is queued, sent or delivered unless a link was fully
	 * opened.
	 */
	protected volatile boolean deviceOpened = false;
	protected volatile BluetoothGatt gatt = null;
	protected volatile BluetoothDevice bluetoothDevice = null;
	/**
	 * The service and characteristics are filled in by GattEventHandler and openDevice during
	 * connection and cleared by closeResource.
	 */
	protected volatile BluetoothGattService gattService = null;
	protected volatile BluetoothGattCharacteristic notifyCharacteristic = null;
	protected volatile BluetoothGattDescriptor cccdDescriptor = null;
	protected volatile BluetoothGattCharacteristic writeCharacteristic = null;

	/**
	 * Maps address to name for devices already reported in the current search, so each address is
	 * reported once. It is cleared at each startSearch and shared by ScanResultCallback and
	 * DeviceFoundReceiver.
	 */
	protected Map scannedDevices = new HashMap();

	/**
	 * Delivers app callbacks on callbackThread. It is null before the first open and after
	 * closeResource, and every caller checks for that.
	 */
	protected CallbackHandler callbackHandler = null;
	
	protected HandlerThread callbackThread = null;
	protected HandlerThread sendThread = null;
    protected SendHandler sendHandler = null;
    protected RecvThread recvThread = null;
    
	/**
	 * SendHandler blocks here for the reply to the frame it just wrote. RecvThread adds ACK, NAK
	 * and cancel notifications, and both shutdown paths add a result-3 notification so the wait
	 * ends.
	 */
	protected SyncQueue ackQueue = new SyncQueue(); // include ack frame,close,cancel feedback, exception
	/**
	 * Filled on the GATT callback thread by onCharacteristicChanged and drained by RecvThread, so
	 * framing work stays off the callback thread.
	 */
	protected SyncQueue rawDataQueue= new SyncQueue();// received raw data
	/**
	 * Used only outside duplex mode: holds progress frames (type 77) that arrive while a send is
	 * still unconfirmed, which handleSendComplete replays.
	 */
	protected List pendingMessages = new ArrayList(); // receive big pack in send operation
	/**
	 * Used only outside duplex mode: holds the latest data reply that arrived before the send was
	 * acknowledged, so it has at most one entry.
	 */
	protected List receivedMessages = new ArrayList();

	/**
	 * At most one timeout is pending: scheduleTimeout cancels the previous Timer and cancelTimeout
	 * drops it.
	 */
	protected Timer timer = null;// timer task

	/**
	 * The chunk most recently handed to writeCharacteristic; onCharacteristicWrite compares
	 * against it before confirming the write.
	 */
	protected byte[] lastWrittenData = new byte[0];
	
	/**
	 * Set when the link dropped on the remote side, which makes closeResource skip waiting for a
	 * disconnect callback; openDevice clears it before connecting.
	 */
	protected boolean disconnectedByRemote = false;

	protected WeakReference searchListenerRef = new WeakReference(null);

	/**
	 * Phase of the current exchange. The handle methods and the timeout tasks read it together
	 * with communicationMode, and it is changed inside methods synchronized on the manager.
	 */
	volatile ExchangeState state = ExchangeState.STATE_CLOSED;

	//get UUID
	protected static final UUID notifyCharUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	protected static final UUID writeCharUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");

    /**
     * The 16-bit id 2902 in Bluetooth base UUID form; GattEventHandler looks it up on the notify
     * characteristic and writes to it to enable notifications.
     */
    protected static final UUID descriptorUuid = uuidFromShort("2902");

	protected static final UUID serviceUuid = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");


	/**
	 * Created lazily by getInstance7 and then returned to every caller.
	 */
	private static BleCommunicationManager instance=null;
	
	
	private final BroadcastReceiver discoveryReceiver = new DeviceFoundReceiver(this);

	protected BluetoothAdapter.LeScanCallback leScanCallback = new ScanResultCallback(this);

	/**
	 * One callback object serves every connectGatt call, so all GATT events update this manager's
	 * fields.
	 */
	protected final BluetoothGattCallback gattCallback = new GattEventHandler(this);

	/**
	 * Registered only while startSearch waits for the adapter to turn on.
	 */
	protected final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);
	
	/**
	 * Looks up a public no-argument method named refresh on the gatt object's runtime class by
	 * reflection and returns its Boolean result. The result is false if gatt is null, the method
	 * is absent or the call throws. openDevice calls it after close, while gatt still holds the
	 * closed object.
	 */
	private boolean  refreshGatt(){
		if(gatt!=null){
			try{		
				BluetoothGatt localGatt = gatt;
				Method localMethod=localGatt.getClass().getMethod("refresh");
				if(localMethod!=null){
					return ((Boolean) localMethod.invoke(localGatt))
							.booleanValue();
				}
			}catch(Exception e){
				
			}
		}
		return false;
	}
	
	/**
	 * Stores the system BluetoothManager, its adapter and the context in static fields; ctx must
	 * not be null.
	 */
	protected BleCommunicationManager(Context ctx) {
		bluetoothManager = (BluetoothManager) ctx
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		context = ctx;
	}

	/**
	 * Expands a 4-character id into the Bluetooth base UUID; for example 2902 becomes
	 * 00002902-0000-1000-8000-00805f9b34fb. Any other length gives null, and four characters that
	 * are not hex make UUID.fromString throw.
	 */
	public static UUID uuidFromShort(String uuid16) {
		if (!uuid16.matches(".{4}")) {
			return null;
		}
		String serviceUuidStr = "0000" + uuid16 + "-0000-1000-8000-00805f9b34fb";
		return UUID.fromString(serviceUuidStr);
	}

	/**
	 * Returns the existing instance whatever context is passed. A null context matters only before
	 * the first creation, where it gives null.
	 */
	public static synchronized BleCommunicationManager getInstance7(Context context) {
		if (instance != null) {
			return instance;
		} else if (context == null) {
			return null;
		} else {
			instance = new BleCommunicationManager(context);
			return instance;
		}
	}

	public static synchronized BleCommunicationManager peekInstance() {
		return (instance != null) ? instance : null;
	}

	/**
	 * Returns 0 when scanning started, -5 for a null listener or context, -4 without BLE support,
	 * -2 when the adapter could not be turned on, and -3 when startLeScan fails. timeout is in
	 * milliseconds; hasNotify decides whether the timed stop calls discoverComplete.
	 */
	public synchronized int startSearch(
			DeviceSearchListener dsl,
			long timeout, Context ctx, boolean hasNotify) {
		new StringBuilder("BLE searchDevices timeout:").append(timeout).append(", needCompleteNotify:").append(hasNotify);
		if ((ctx == null) || (dsl == null)) {
			Log.e("LEBluetoothManager", "searchDevices--ctx==null||dsl==null");
			return -5;
		}

		if (!ctx.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.e("LEBluetoothManager", "searchDevices--BTLE not support.");
			return -4;
		}
		// Stops a scan left running by an earlier call before a new one starts.
		if ((bluetoothAdapter != null)&&bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.stopLeScan(leScanCallback);
		}

		// Drops the stop task of an earlier search. Afterwards scanHandler is null, so a new stop
		// task is always posted below.
		if (scanHandler != null) {
			scanHandler.removeCallbacks(scanStopTask);
			scanHandler = null;
			scanStopTask = null;
		}

		searchListenerRef = new WeakReference(dsl);

		// The adapter is off, so this turns it on and waits for BluetoothStateReceiver. searchLock
		// is held from registering the receiver until wait(), and the receiver notifies under the
		// same lock, so the state change cannot be signalled before this thread waits.
		if(bluetoothAdapter == null||!(bluetoothAdapter.isEnabled())){
			synchronized(searchLock){
				Log.e("LEBluetoothManager", "searchDevices--BluetoothAdapter is Unabled. Set enable!");
				//register bluetooth adapter status receiver.
				HandlerThread hrd = new HandlerThread("searchDevicesHandleThread");
				hrd.start();
				Handler hnd = new Handler(hrd.getLooper());
				// The receiver runs on its own HandlerThread, so the broadcast is handled even
				// when this call blocks the main thread.
				ctx.registerReceiver(stateReceiver, new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED), null, hnd);

				if (!bluetoothAdapter.enable()) {
					Log.e("LEBluetoothManager",
							"[XXX]searchDevices BluetoothAdapter enable failure.");
					ctx.unregisterReceiver(stateReceiver);
					hrd.quit();
					return -2;
				}

				try {
					// Waits at most 12 s. Whether the wait ended by notify or by time does not
					// matter, because isEnabled is checked again below.
					searchLock.wait(12000);  // notified by stateReceiver
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
				
				ctx.unregisterReceiver(stateReceiver);
				
				hrd.quit();

				if (!bluetoothAdapter.isEnabled()) {
					Log.e("LEBluetoothManager",
							"searchDevices--BluetoothAdapter is Unabled.");
					return -2;
				}
			}
		}

		// Devices found in an earlier search are reported again.
		if (scannedDevices != null)
			scannedDevices.clear();

		if (!bluetoothAdapter.startLeScan(leScanCallback)) {
			Log.e("LEBluetoothManager", "[XXX]startLeScan failure.");
			return -3;
		}

		scanning = true;

		if (scanHandler == null) {
			// The stop task runs on the main looper after timeout milliseconds.
			scanHandler = new Handler(Looper.getMainLooper());
			scanStopTask = new ScanStopTask(this, hasNotify);
			scanHandler.postDelayed(scanStopTask, timeout);
		}
		return 0;
	}

	public synchronized int startSearch(DeviceSearchListener dsl,
			long timeout, Context ctx) {
		return startSearch(dsl, timeout, ctx, true);
	}

	/**
	 * Unlike the timed stop, this reports discoverComplete whenever a scan was running, whatever
	 * hasNotify was. A ScanStopTask that runs later finds scanning false and does nothing.
	 */
	public synchronized void stopSearch() {
		if (scanning) {
			if (bluetoothAdapter != null) {
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
			scanning = false;

			DeviceSearchListener dsl = (DeviceSearchListener) searchListenerRef
					.get();
			if (dsl != null) {
				dsl.discoverComplete();
			}
		}
	}

	/**
	 * Removes queued but not yet handled data and cancel frames, then queues this one; a frame
	 * SendHandler is already processing is not affected.
	 */
	public synchronized void sendFrame(byte packType, byte[] data) {
		cancelQueuedFrames();
		queueFrame(packType, data);
	}

	/**
	 * Queues the frame for SendHandler only when the device is open and packType is one of
	 * CommPackage.COMMPACKTYPE other than ACK and NAK. The message's what is the frame type, which
	 * lets cancelQueuedFrames remove frames by type.
	 */
	public synchronized void queueFrame(byte packType, byte[] data){
		boolean found = false;
		if (!deviceOpened) {
			return;
		}
		// ACK (65) and NAK (78) frames are never queued
		for (byte element : CommPackage.COMMPACKTYPE) {
			if (element == packType 
					&& packType != 65 
					&& packType != 78) {
				found = true;
				break;
			}
		}

		if (!found) {
			return;
		}
		
		byte[] buffer = null;
		// The copy lets the caller reuse its array while the frame waits in the queue.
		if (data != null) buffer = data.clone();
		Message msg = sendHandler.obtainMessage(packType, buffer);
		msg.sendToTarget();
		return;
	}

	protected void cancelQueuedFrames() {
		if (!deviceOpened) return;
		for (byte element : CommPackage.COMMPACKTYPE) {
			if(element != 65 &&
				 element != 78 && sendHandler != null) {
				sendHandler.removeMessages(element);
			}
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so each call makes a new daemon Timer. A null task
	 * or an ms of 0 or less schedules nothing, and the previous timer is kept in that case.
	 */
	protected synchronized void scheduleTimeout(TimerTask tt, long ms) {
		if ((tt == null) || (ms <= 0)) return;
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer("Robert.BTLE.Exchange.Timer", true);
		timer.schedule(tt, ms);
	}

	protected synchronized void cancelTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Reports a timeout only while sending or receiving, or while canceling in master-slave mode.
	 * The timer is dropped and the state returns to idle before the callback is posted.
	 */
	protected synchronized void handleTimeout() {
		if (!deviceOpened) return;
		if ((ExchangeState.STATE_RECVING != state) &&
				((ExchangeState.STATE_SENDING != state) &&
				((ExchangeState.STATE_CANCELING != state) || (CommunicationMode.MODE_MASTERSLAVE != communicationMode)))) {
			return;
		}
        cancelTimeout();
        state = ExchangeState.STATE_IDLE;

		Log.w("LEBluetoothManager", "onTimeout");
		if (callbackHandler != null) {
			callbackHandler.postTimeout((CommunicationCallBack) callbackRef
					.get());
		}
	}

	/**
	 * Acts in the same states as handleTimeout and also, in duplex mode, in any state except
	 * closing and closed. SendHandler write failures and both cancel outcomes (codes 12 and 13)
	 * are reported through here.
	 */
	protected synchronized void handleError(int errorCode, String reason) {
		if (!deviceOpened) return;
		if ((ExchangeState.STATE_RECVING != state) &&
				((ExchangeState.STATE_SENDING != state) &&
				((ExchangeState.STATE_CANCELING != state) || (CommunicationMode.MODE_MASTERSLAVE != communicationMode)) &&
				((CommunicationMode.MODE_DUPLEX != communicationMode) || ((ExchangeState.STATE_CLOSING == state) || (ExchangeState.STATE_CLOSED == state))))) {
			return;
		}
        cancelTimeout();
        state = ExchangeState.STATE_IDLE;

		Log.w("LEBluetoothManager", "onError : onError [" +
						errorCode + "] " + reason);
		if (callbackHandler != null) {
			callbackHandler.postError(errorCode, reason,
					(CommunicationCallBack) callbackRef.get());
		}
	}

	/**
	 * Delivers a progress frame at once while receiving, or in duplex mode unless closing or
	 * closed. Otherwise the frame is kept in pendingMessages while sending and dropped in any
	 * other state.
	 */
	protected synchronized void handleIncomingFrame(byte[] data) {
		if (!deviceOpened) return;
		if ((ExchangeState.STATE_RECVING != state) &&
				((CommunicationMode.MODE_DUPLEX != communicationMode) || ((ExchangeState.STATE_CLOSING == state) || (ExchangeState.STATE_CLOSED == state)))) {
			if (ExchangeState.STATE_SENDING == state) {
				pendingMessages.add(data);
				new StringBuilder("onData : sending but recv message,then add to messageList = ").append(pendingMessages.size());
			}
		} else if (callbackHandler != null) {
			callbackHandler.postProgress(data,(CommunicationCallBack) callbackRef.get());			
		}
	}

	/**
	 * Runs when SendHandler gets the matching ACK. It posts onSendOK, then every buffered progress
	 * frame, then the buffered reply if one came; for example, two progress frames and one reply
	 * give onSendOK, onProgress, onProgress, onReceive. With a reply the exchange ends in idle;
	 * without one it stays in receiving until handleReceivedData or the timeout.
	 */
	protected synchronized void handleSendComplete() {
		if (!deviceOpened) return;
		if ((ExchangeState.STATE_SENDING == state) ||
				((CommunicationMode.MODE_DUPLEX == communicationMode) &&
				((ExchangeState.STATE_CLOSING != state) && (ExchangeState.STATE_CLOSED != state)))) {
			state = ExchangeState.STATE_RECVING; 
			if (callbackHandler != null) {
				callbackHandler.postSendOk((CommunicationCallBack) callbackRef.get());
			}
			if (pendingMessages.size() > 0) {
				new StringBuilder("onSend : onProgress = ").append(pendingMessages.size());				
				if (callbackHandler != null) {
					for (int i =0;i < pendingMessages.size();i++) {
						callbackHandler.postProgress((byte[]) pendingMessages
								.get(i), (CommunicationCallBack) callbackRef
								.get());
					}
				}
				pendingMessages.clear();
			}

			if (receivedMessages.size() > 0) {
				cancelTimeout();   
				state = ExchangeState.STATE_IDLE;
				new StringBuilder("onSend : onReceive = ").append(receivedMessages.size());
				if (callbackHandler != null) {
					callbackHandler.postReceive(
							(byte[]) receivedMessages.get(receivedMessages.size() - 1),
							(CommunicationCallBack) callbackRef
									.get());
				}

				receivedMessages.clear();
			}
		}
	}

	/**
	 * A reply ends the exchange when receiving, or in duplex mode unless closing or closed. A
	 * reply that arrives while still sending outside duplex mode replaces any earlier one and
	 * waits for handleSendComplete.
	 */
	protected synchronized void handleReceivedData(byte[] data) {
		if (!deviceOpened) return;
		if ((ExchangeState.STATE_RECVING == state) ||
				((CommunicationMode.MODE_DUPLEX == communicationMode) &&
				((ExchangeState.STATE_CLOSING != state) && (ExchangeState.STATE_CLOSED != state)))) {
			cancelTimeout();
			state = ExchangeState.STATE_IDLE;
			new StringBuilder("onData : onReceive = ").append(data.length);
			if (callbackHandler != null) {
				callbackHandler.postReceive(data, (CommunicationCallBack) callbackRef.get());
			}
		} else if (ExchangeState.STATE_SENDING == state) {
			receivedMessages.clear();
			receivedMessages.add(data);
		}
	}

    /**
     * Wakes writeData with writeAck false, so a blocked write ends with -5; closeResource uses
     * this to free the send thread.
     */
    protected void notifyWriteComplete() {
        synchronized(writeLock) {
            writeAck = false;
            writeLock.notify();
        }
    }

	/**
	 * Writes destData as consecutive chunks of at most 20 bytes and waits up to 6 s for each
	 * chunk's confirmation before sending the next. Returns 0 on success, -1 for null input, -2
	 * without a gatt or write characteristic, -3 when writeCharacteristic refuses, -4 when the
	 * wait is interrupted, and -5 when no confirmation arrives. An empty array writes nothing and
	 * returns 0. Both SendHandler and RecvThread call it, and writeLock keeps their chunks from
	 * interleaving.
	 */
	protected int writeData(byte[] destData) {
		if(destData == null) return -1;

		// the data is written in chunks of 20 bytes
		int packNum = (destData.length + 20 - 1)/20;
		byte[] writeBuffer;

		//local copy of bluetooth gatt  characteristic.
		BluetoothGatt cGatt = gatt;
		// These local copies keep the write on one gatt and characteristic even if closeResource
		// clears the fields meanwhile.
		BluetoothGattCharacteristic cWritePt = writeCharacteristic;

		int result = 0;
		if ((cGatt == null) || (cWritePt == null)) {
			Log.e("LEBluetoothManager", "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
			return -2;
		}

        synchronized(writeLock) {
        int index = 0;
        while(index < destData.length){
			int actualSize = 0;
			// Example: 45 bytes give packNum 3. At index 0 and 20 a full 20-byte chunk is sent; at
			// index 40 (40/20 == 2) the last 5 bytes are sent.
			if(index / 20 == packNum - 1){
				//last chunk
				actualSize = destData.length - index;
			}else{
				actualSize = 20;
			}

			writeBuffer = new byte[actualSize];
			System.arraycopy(destData, index, writeBuffer, 0, writeBuffer.length);
			// Recorded so onCharacteristicWrite can check its confirmation against this chunk.
			lastWrittenData = writeBuffer;
			cWritePt.setValue(writeBuffer);	
			writeAck = false;		
			if (cGatt.writeCharacteristic(cWritePt)) {	// Call the Gatt interface system method
				try {
					// wait releases writeLock, which lets onCharacteristicWrite take it and
					// notify.
					writeLock.wait(6000L);				
				} catch (Exception e) {
					Log.e("LEBluetoothManager", "mBTWriteLock wait interrupt : " + e.toString());
					e.printStackTrace();
					result = -4;
					break;
				}	
				if(!writeAck){
					Log.e("LEBluetoothManager", "mBTWriteLock wait failure : ");
					result = -5;
					break;
				}
			} else {
				Log.e("LEBluetoothManager", "[XXX]WriteData writeCharacteristic failure.");
				result = -3;
				break;
			}
			index = index + 20;
        }
        return result;
        }
	}

	 /**
	  * Stores the caller's attempt count and per-attempt timeout in seconds and marks them custom
	  * before opening. Values of zero or less are only logged; a connectNum of 0, for example,
	  * runs no connection attempt, and the open returns -1.
	  */
	 @Override
	public synchronized int openDevice(String deviceIdentifier, CommunicationCallBack cb, CommunicationMode mode, int connectTimeout, int connectNum) {
		new StringBuilder("openDevice --- timeOut:").append(connectTimeout).append(", reConnectNum:").append(connectNum);
		if (connectTimeout <= 0) {
			Log.e("LEBluetoothManager", "openDevice --- the timeout param is invalid");
		}
		if (connectNum <= 0) {
			Log.e("LEBluetoothManager", "openDevice --- the connectNum param is invalid");
		}
		this.connectTimeout = connectTimeout;
		this.reconnectNum = connectNum;
		customTimeout = true;
		return openDevice(deviceIdentifier, null, cb, mode);
	}
	@Override 
    public synchronized int openDevice(String deviceIdentifier) {
		return openDevice(deviceIdentifier, null, null, CommunicationMode.MODE_DUPLEX);
	}
	@Override 
	public synchronized int openDevice(String deviceIdentifier, CommParameter commParam) {
	       	return openDevice(deviceIdentifier, commParam, null, CommunicationMode.MODE_DUPLEX);
	}
	@Override 
	public synchronized int openDevice(String deviceIdentifier, CommunicationCallBack cb) {
		return openDevice(deviceIdentifier, null, cb, CommunicationMode.MODE_DUPLEX);
	}
	@Override 
	public synchronized int openDevice(String deviceIdentifier, CommunicationCallBack cb, CommunicationMode mode) {
		return openDevice(deviceIdentifier, null, cb, mode);
	}
	/**
	 * Returns 0 when the link is open, including when it is already open to the same address.
	 * Returns -4 without BLE support, -5 for an invalid address or when connectGatt throws, -6
	 * when the adapter is off, -2 when the write characteristic is missing, and -1 when no attempt
	 * produced a usable link. The retry count and timeout come from the five-argument overload if
	 * it was used, else from commParam, else 5 attempts and 6 s. The manager's monitor stays held
	 * during every wait here, so its other synchronized methods block until this returns.
	 */
	@Override 
	public    synchronized int openDevice(String deviceIdentifier, CommParameter commParam, CommunicationCallBack cb, CommunicationMode mode) {
		new StringBuilder("phone model=").append(Build.MODEL).append(", manufacturer=").append(Build.MANUFACTURER);
		if (!customTimeout) {
			reconnectNum=5;
			connectTimeout=6;
		}
		new StringBuilder("openDevice() --- mac:").append(deviceIdentifier).append(", callback:").append(cb).append(", mode:").append(mode).append(", mReconnectNum:").append(reconnectNum).append(", mConnectOuttime:").append(connectTimeout);
		// Uses the static context stored by the constructor.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.e("LEBluetoothManager", "openDevice is not support BLE.");
			customTimeout = false;
			return -4;
		}
		if ((deviceIdentifier == null)
				|| (!BluetoothAdapter.checkBluetoothAddress(deviceIdentifier))) {
			Log.e("LEBluetoothManager", "openDevice mac address invalid." +
							deviceIdentifier);
			customTimeout = false;
			return -5;
		}

		// A null callback or mode keeps the previous one.
		if (cb != null) {
			callbackRef = new WeakReference(cb);
		}
		if (mode != null) {
			communicationMode = mode;
		}
		if (commParam != null)
		{
			this.commParam = commParam.getBleCommParam();
		}else if(this.commParam==null){		
			//Load default Bluetooth commParams.
			this.commParam = ((BleCommParam)new CommParamLoader2(
							"ble").loadFromResource(
							"com/landicorp/robert/comm/setting/BleCommParams.xml"));
		}
		
		if(!customTimeout)
		{	
			if(this.commParam!=null){
				reconnectNum=this.commParam.XCP_getConnectNum();
				connectTimeout = this.commParam.XCP_getConnectOutTime();
			}
		}

		// Opening another address first closes the current link.
		if (deviceOpened) {
			new StringBuilder("Address:").append(bluetoothDevice.getAddress()).append(", identifier:").append(deviceIdentifier);
			if (bluetoothDevice.getAddress().equals(deviceIdentifier)) {
				customTimeout = false;
				return 0;
			}
			closeResource();
		}
		// Stops any LE scan still running; scanning is then marked false below without a
		// discoverComplete call.
		if (bluetoothAdapter != null) {
		    if(!bluetoothAdapter.isEnabled()) {
			customTimeout = false;
			return -6;
		    }else{
			  bluetoothAdapter.stopLeScan(leScanCallback);
			}	
		}
		scanning = false;
        cancelTimeout();
		gattConnected = false;
		deviceOpened = false;
		connectFlag = false;
		// connecting stays true until onDescriptorWrite succeeds; every failure callback sets it
		// true again and notifies connectLock.
		connecting = true;
		disconnectedByRemote = false;

		new StringBuilder("mReconnectNum:").append(reconnectNum).append(", mConnectOuttime:").append(connectTimeout);
		synchronized (connectLock) {
			int num = 0;
			// Each pass starts connectGatt and waits up to connectTimeout seconds. The wait ends
			// early when GattEventHandler notifies after a success or a failed step.
			while(connecting&&(num<this.reconnectNum)){
				boolean bOk = connectDevice(deviceIdentifier);
				if (!bOk) {
					Log.e("LEBluetoothManager", "[XXX]ConnectToRemoteDevice failure.");
					customTimeout = false;
					return -5;
				}

				try {
					connectLock.wait(this.connectTimeout * 1000);
				} catch (Exception e) {
				    e.printStackTrace();
				}
				
				//connecting is true
				if(connecting)
				{
					// The attempt failed or timed out. If the link was up, this disconnects and
					// waits up to 10 s for the callback; then it closes and refreshes the gatt and
					// pauses 3 s before the next attempt.
					if (gatt != null) {
						//close gatt, set gatt null;
						if(gattConnected){
							gatt.disconnect();
							try {
								connectLock.wait(10000L);
							} catch (Exception e) {
							    e.printStackTrace();
							}
						}
						gatt.close();
						refreshGatt();
						gatt = null;
						gattConnected = false;
						try{
							Thread.sleep(3000);
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
				}
				num++;
				
			}
			    
			// Success needs both the descriptor write and the service found during discovery.
			if (connectFlag&&(gattService != null)) {
				writeCharacteristic = gattService.getCharacteristic(writeCharUuid);
				if (writeCharacteristic == null) {
					if (gatt != null) {
						//close gatt, set gatt null;
						if(gattConnected){
							gatt.disconnect();
							try {
								connectLock.wait(10000L);
							} catch (Exception e) {
							    e.printStackTrace();
							}
						}
			                    	gatt.close();
			                    	gatt = null;
						try{
							Thread.sleep(3000);
						}catch(InterruptedException e){
							e.printStackTrace();
						}	
					}
					Log.e("LEBluetoothManager", "[XXX] no write UUID." + writeCharUuid);
					customTimeout = false;
					return -2;
				}
				// The default write type asks for a response, which produces the
				// onCharacteristicWrite callback that each chunk in writeData waits for.
				writeCharacteristic.setWriteType(
						BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				// The worker threads start before deviceOpened is set, so queueFrame finds
				// sendHandler ready as soon as the device counts as open.
				startSendThread();
				startRecvThread();
				startCallbackThread();
				state = ExchangeState.STATE_IDLE;
				deviceOpened = true;
			} else {
				Log.e("LEBluetoothManager",
						"openDevice failure. mConnectFlag=" + connectFlag +
				",mBluetoothGattService=" + gattService +
						",mBluetoothGatt=" + gatt);
				if (gatt != null) {
					//close gatt, set gatt null;
					if(gattConnected){
						gatt.disconnect();
						try {
							connectLock.wait(10000L);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}
                    gatt.close();
					refreshGatt();
					gatt = null;
					try{
						Thread.sleep(3000);
					}
					catch(InterruptedException e){
						e.printStackTrace();
					}
				}
				customTimeout = false;
				return -1;
			}
		}
		customTimeout = false;
		return 0;
	}

	/**
	 * Looks up the remote device, starts connectGatt without auto-connect and stores the new gatt;
	 * the outcome arrives in GattEventHandler. Any exception, for example from an invalid address,
	 * gives false.
	 */
	protected boolean connectDevice(String macAddress) {
		boolean result = true;
		try {
			bluetoothDevice = bluetoothAdapter
					.getRemoteDevice(macAddress);
			gatt = bluetoothDevice
					.connectGatt(context, false, gattCallback);
		} catch (Exception e) {
			result = false;
		    e.printStackTrace();

		}
		return result;
	}

	/**
	 * Each open creates a fresh thread and handler, because closeResource quits the old looper.
	 */
	protected void startCallbackThread() {
		callbackThread = new HandlerThread("Robert.BTLE.CallBackThread");
		callbackThread.setDaemon(true);
		callbackThread.start();
		callbackHandler = new CallbackHandler(this, callbackThread.getLooper());
	}

	protected void startRecvThread() {
		recvThread = new RecvThread(this);
		recvThread.setDaemon(true);
		recvThread.setName("Robert.BTLE.RecvThread");
		recvThread.start();
	}

	protected void startSendThread() {
		sendThread = new HandlerThread("Robert.BTLE.SendThread");
		sendThread.setDaemon(true);
		sendThread.start();
		sendHandler = new SendHandler(this, sendThread.getLooper());
	}

	 /**
	  * Uses the callback currently registered.
	  */
	 @Override
	public synchronized int exchangeData(List data, long timeout) {
		return exchangeData(data, timeout, (CommunicationCallBack) callbackRef.get());
	}

	 /**
	  * Returns -2 when not open, and -1 outside duplex mode when the state is not idle; duplex
	  * mode starts a new exchange in any state. It replaces the callback, even with null, clears
	  * both buffers, sends data as a type 68 frame and arms ReceiveTimeoutTask for timeout
	  * milliseconds. A timeout of 0 or less arms nothing.
	  */
	 @Override
	public   synchronized int exchangeData(List data, long timeout,
			CommunicationCallBack cb) {
		if (!deviceOpened) {
			return -2;
		}

		if ((ExchangeState.STATE_IDLE != state) && (CommunicationMode.MODE_DUPLEX != communicationMode)) {
			return -1;
		}

		callbackRef = new WeakReference(cb);
		cancelTimeout();
        	receivedMessages.clear();
        	pendingMessages.clear();

		state = ExchangeState.STATE_SENDING;
		sendFrame((byte) 68, StringUtil.ByteList2byteArray(data));
		scheduleTimeout( new ReceiveTimeoutTask(this), timeout);
		return 0;
	}

	 /**
	  * Returns -2 when not open and -3 when a cancel is already pending outside duplex mode. Sends
	  * a type 67 frame with no payload and arms CancelTimeoutTask for 6 s; SendHandler reports
	  * success through handleError with code 12.
	  */
	 @Override
	public synchronized int cancelExchange() {
		if (!deviceOpened) {
			return -2;
		}

		if ((CommunicationMode.MODE_DUPLEX == communicationMode) ||
				(ExchangeState.STATE_CANCELING != state)) {
			cancelTimeout();
			state = ExchangeState.STATE_CANCELING;

			sendFrame((byte) 67, null);
			scheduleTimeout(new CancelTimeoutTask(this), 6000L);
			return 0;
		}
		return -3;
	}

	 @Override
	public synchronized void closeDevice() {
		closeResource();
	}

	/**
	 * Teardown runs in this order: mark the device closed, stop the send thread, stop RecvThread,
	 * quit the callback thread, then disconnect and close the gatt. Every join is bounded (8 s or
	 * 6 s), so a stuck thread only delays the close.
	 */
	@Override
	public synchronized void closeResource() {
		if (!deviceOpened) {
			return;
		}

		cancelTimeout();

		// Cleared first so that calls from RecvThread and SendHandler into the handle methods
		// return early during teardown.
		deviceOpened = false;
		connectFlag = false;
		
		if (sendThread != null) {
			// The send looper quits first so no further queued frame starts. shutdown and
			// notifyWriteComplete then wake a thread blocked on ackQueue or in writeData, so the
			// join can finish.
			sendHandler.getLooper().quit();
			sendHandler.shutdown();
			notifyWriteComplete();
			try {
				sendThread.join(8000L);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
		}

		if (recvThread != null){
			recvThread.shutdown();
			try {
				recvThread.join(6000L);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
		}

		if (callbackThread != null) {
			callbackThread.quit();
            		// closeResource can run on the callback thread when an app callback calls
            		// closeDevice.
            		if (callbackThread.getId() != Thread.currentThread().getId()) {   // never join the current thread
				try {
					callbackThread.join(6000L);
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
			}

			callbackThread = null;
			callbackHandler = null;
		}
		synchronized (connectLock) {
			BluetoothGatt tmpGatt = gatt;
			if (tmpGatt != null) {
				tmpGatt.disconnect();
				
				// After a remote drop no disconnect callback is awaited. This is also the path
				// taken when onConnectionStateChange calls closeResource while holding
				// connectLock.
				if(!disconnectedByRemote){
					try {
						connectLock.wait(10000L);
					} catch (Exception e) {
					    e.printStackTrace();
					}
				}
				tmpGatt.close();
				gatt = null;	
				try{
					Thread.sleep(3000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}	
			}
		}
		bluetoothDevice = null;
		gattService = null;
		writeCharacteristic = null;
		notifyCharacteristic = null;
	}

	@Override
	public boolean calibrateCommParameter(String identifier, CalibrateParamCallback cb) {
		return false;
	}

	@Override
	public void stopCalibrate() {
	}

	 @Override
	public synchronized boolean isConnected() {	
		if (!deviceOpened) {
			return false;
		}try{
			// Needs an opened device and the system reporting GATT connection state 2 for it; any
			// exception while asking gives false.
			if ((bluetoothManager != null) && (bluetoothDevice != null) && (2 == bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT))) {
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("LEBluetoothManager", "unSupport Gatt!");
		}
		return false;
	}
	@Override
	public void downLoad(String scriptfile, CommCallback callback) {
	}

	@Override
	public void newDownload(String scriptfile, CommCallback callback) {
	}

	@Override
	public void downLoad(String scriptfile, CommCallback callback,
			String passString) {
	}

	@Override
	public void cancelDownload() {
	}

	@Override
	public void breakOpenProcess() {
	}

	@Override
	public ArrayList getBondedDevices(){
		return null;
	}

	@Override
	public int getCommunicationMode()
	 {
	    	return 0;
	 }

	@Override
	 public int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack cb)
	 {
	 	return -1;
	 }

	@Override
	public int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack cb, CommunicationMode mode)
	{
		return -1;
	}

	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel()
	{
		return DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY;
	}

    /**
     * Calls the app callback on the looper it was given, callbackThread, in the order events were
     * posted. Message codes are 1 send ok, 2 progress, 3 receive, 4 timeout and 5 error.
     */
    static class CallbackHandler extends Handler {
    	final BleCommunicationManager outer;

    	public void postSendOk(CommunicationCallBack cb) {
    		obtainMessage(1, new CallbackMessage(this, cb))
    				.sendToTarget();
    	}

    	public void postProgress(byte[] data, CommunicationCallBack cb) {
    		CallbackMessage cm = new CallbackMessage(this, cb);
    		cm.data = data;
    		obtainMessage(2, cm).sendToTarget();
    	}

    	public void postReceive(byte[] data, CommunicationCallBack cb) {
    		CallbackMessage cm = new CallbackMessage(this, cb);
    		cm.data = data;
    		obtainMessage(3, cm).sendToTarget();
    	}

    	public void postError(int errorCode, String errorMessage,
    						  CommunicationCallBack cb) {
    		CallbackMessage cm = new CallbackMessage(this, cb);
    		cm.errorCode = errorCode;
    		cm.errorMessage = errorMessage;
    		obtainMessage(5, cm).sendToTarget();
    	}

    	public void postTimeout(CommunicationCallBack cb) {
    		obtainMessage(4, new CallbackMessage(this, cb)).sendToTarget();
    	}

    	public CallbackHandler(BleCommunicationManager bleCommunicationManager, Looper looper) {
    		super(looper);
    		outer = bleCommunicationManager;
    	}

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		new StringBuilder("handleMessage:").append(msg.what);
    		CallbackMessage cm = (CallbackMessage) msg.obj;
    		// The event is dropped if the callback was null or already collected when posted.
    		if ((cm == null) || (cm.callback == null)) {
    			return;
    		}
    		switch (msg.what) {
    			case 1:
    				cm.callback.onSendOK();
    				break;
    			case 2:
    				cm.callback.onProgress(cm.data);
    				break;
    			case 3:
    				cm.callback.onReceive(cm.data);
    				break;
    			case 5:
    				cm.callback.onError(cm.errorCode, cm.errorMessage);
    				break;
    			case 4:
    				cm.callback.onTimeout();
    				break;
    		}
    	}
    }
}
