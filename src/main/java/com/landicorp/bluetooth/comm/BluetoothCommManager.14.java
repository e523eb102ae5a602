package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;

// Bluetooth implementation of the communication manager: closing connection resources, saving and
// loading communication parameters, unpacking incoming frames and calibrating parameters.
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	static Context appContext;
	static ConditionVariable aclDisconnectCondition = new ConditionVariable();
	static boolean connectStateReceiverRegistered = false;
	static BroadcastReceiver connectStateReceiver = new ConnectStateReceiver();
	
	SetupConnectionThread setupConnectionThread;
	ExchangeThread dataThread;

	Lock openLock = null;
	Lock stateLock = null;
	boolean opened = false;
	boolean reconnecting = false;
	boolean setupSucceeded = false;
	ConditionVariable connectCondition = null;
	CommunicationCallBack callBack = null;
	private Handler pairingHandler = null;

	static boolean closing = false;
	boolean frameError = false;
	boolean aborted = false;
	CtrlThread ctrlThread = null;
	UnpackDataThread unpackThread = null;
	Handler dataHandler = null;
	int retryCount = 0;
	static Handler connectHandler = null;
	HandlerThread connectBroadcastThread = null;
	private Handler connectBroadcastHandler = null;
	ConditionVariable btOpenCondition = null;
	
	static BluetoothDevice connectedDevice = null;
	
	boolean connected = false;
	boolean dataReady = false;
	boolean closeRequested = false;
	Timer ackTimer = null;
	Timer exchangeTimer = null;
	int commMode = -1;
	boolean discoveryActive = false;
	boolean bondRequestSent = false;
	Timer scanTimeoutTimer = null;
	FrameState frameState = FrameState.STX;
	ArrayList sendQueue = new ArrayList<>();
	ArrayList receiveQueue = new ArrayList<>();
	CommandPacket frameParser = null;
	byte sequenceNumber = 0;
	Object bufferLock = new Object();
	private boolean downloadIdle = true;
	boolean userAborted = false;
	int lastError2 = -1;
	
	static short defaultFirstParam = -1;
	static short defaultSecondParam = -1;
	static short defaultThirdParam = -1;
	BluetoothAdapter defaultAdapter = null;
	
	private List downloadQueue;
	ConditionVariable downloadCondition;
	int downloadIndex;
	boolean downloading;
	boolean downloadAborted;
	int frameIndex;
	private boolean downloadSuspended;
	private boolean clearBufferFirst;
	DownloadState downloadState;
	private short frameLength2;
	private int frameNumber;
	
	CalibrateParamCallback calibrateCallback;
	boolean calibrating;
	private String calibrateMessage;
	private boolean calibrateStopped;
	double calibrateCurrent;
	double calibrateScale;
	ModeConfig calibrateParam;
	

	/**
	 * Tears down every connection resource and resets the connection, download and scan state. The
	 * steps run in a fixed order: flags first, then timers, handlers and threads, then the wait
	 * for the link to drop, then receiver and state reset.
	 */
	private void closeResourceInner() {
		LogUtil2.warn("BluetoothCommManager", "closeResourceInner");
		// This flag is static, so it is seen by every instance and by the static receiver and
		// handler, not only by this manager.
		closing = true;
		
		closeRequested = true;
		
		// The short pause gives running threads a moment to see closeRequested before their
		// handlers and sockets are removed under them.
		try {
			Thread.sleep(20L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		this.dataReady = false;
		// Opening the condition releases any thread still blocked waiting for the adapter, so it
		// does not hang after the close.
		btOpenCondition.open();
		if (exchangeTimer != null) {
			exchangeTimer.cancel();
			exchangeTimer = null;
		}

		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		
		if (connectHandler != null) {
			connectHandler.removeMessages(0);
			connectHandler.getLooper().quit();
			connectHandler = null;
			ctrlThread = null;
		}
		
		if (dataHandler != null) {
			dataHandler.removeMessages(0);
			dataHandler.getLooper().quit();
			dataHandler = null;
			unpackThread = null;
		}
		
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel2();
			SetupConnectionThread thread_temp = setupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}
			setupConnectionThread = null;
		}
		
		if (dataThread != null) {
			dataThread.cancel3();
			dataThread = null;
		}

		long time1 = System.currentTimeMillis();
		
		LogUtil2.warn("BluetoothCommManager", "close--wait ACL disconnect broadcast");
		// Waits up to 3000 ms for the disconnect broadcast to open this condition. It returns
		// early if the broadcast has already arrived.
		aclDisconnectCondition.block(3000L);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Resetting the condition makes the next close wait for a fresh disconnect broadcast
		// rather than pass straight through on this one.
		aclDisconnectCondition.close();
				
		if (connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
		}
		
		LogUtil2.warn("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
		// The flag stays true if unregistering throws, so a later close will try again. An
		// IllegalArgumentException here only means the receiver was not registered.
		if (connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--13--");
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--58--");
			}
		}
		
		resetDeviceState();
		this.connected = false;
		
		// A download cut off by the close is ended here. Opening downloadCondition wakes the
		// thread waiting on it, and that thread then finds state DOWNLOAD_END.
		if (downloading) {
			LogUtil2.error("BluetoothCommManager", "closeResourceInner:downloadFlag=true,reset it");
			downloadQueue.clear();
			downloading = false;
			downloadAborted = false;
			downloadIndex = 0;
			downloadIdle = true;
			downloadState = DownloadState.DOWNLOAD_END;
			downloadCondition.open();
		}
		
		commMode = -1;
		discoveryActive = false;
		lastError2 = -1;
		bondRequestSent = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null) {
			LogUtil2.warn("BluetoothCommManager", "cancel mScanTimeoutTimer--9");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		
		long time2 = System.currentTimeMillis();
		
		LogUtil2.warn("BluetoothCommManager", "tempTime2=" + time2 + ",tempTime1=" + time1 + ",tempTime2-tempTime1=" + (time2-time1));
		// This sets a floor on the close time. For example, if the steps above took 400 ms,
		// another 1000 ms pass before the method returns. A close that took 2000 ms or more
		// returns at once.
		if (time2-time1 < 2000L) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		stateLock = null;

		LogUtil2.warn("BluetoothCommManager", "closeResourceInner done");
	}
	
	/**
	 * Does the same teardown as closeResourceInner for a reconnect, but it keeps the scan,
	 * download and exchange timer state. openLock is held for the whole teardown and released on
	 * both exits. The ETX step of unpackFrame takes the same lock, so a frame cannot be handed to
	 * connectHandler while the handlers are being removed.
	 */
	final synchronized void closeResourceForReconnect() {
		
		openLock.lock();
		
		// If the manager is not open, there is nothing to release. The lock must still be freed
		// before returning.
		if (!opened){
			LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect--not open");
			openLock.unlock();
			return;
		}else {
			LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect");
		}
		
		closeRequested = true;
		
		try {
			Thread.sleep(20L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		this.dataReady = false;
		btOpenCondition.open();

		if (this.ackTimer != null) {
			LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect-cancel mWaitAckTimeoutTimer");
			this.ackTimer.cancel();
			this.ackTimer = null;
		}
		
		if (connectHandler != null) {
			connectHandler.removeMessages(0);
			connectHandler.getLooper().quit();
			connectHandler = null;
			ctrlThread = null;
		}
		
		if (dataHandler != null) {
			dataHandler.removeMessages(0);
			dataHandler.getLooper().quit();
			dataHandler = null;
			unpackThread = null;
		}
		
		if (setupConnectionThread != null) {
			setupConnectionThread.cancel2();
			SetupConnectionThread thread_temp = setupConnectionThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}
			setupConnectionThread = null;
		}
		
		if (dataThread != null) {
			dataThread.cancel3();
			dataThread = null;
		}

		// A fixed 500 ms pause lets the cancelled threads wind down. This path does not wait for
		// the disconnect broadcast.
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		if (connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			LogUtil2.warn("BluetoothCommManager", "broadcastThreadConnect=null");
		}
		
		LogUtil2.warn("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectStateReceiverRegistered);
		if (connectStateReceiverRegistered) {
			try {
				appContext.unregisterReceiver(connectStateReceiver);
				connectStateReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				LogUtil2.warn("BluetoothCommManager", "Receiver not registered--13--");
			} catch (Exception e) {
				LogUtil2.warn("BluetoothCommManager", "--unknown Exception catched--59--");
			}
		}
		
		resetDeviceState();
		this.connected = false;
		lastError2 = -1;
		bondRequestSent = false;
		stateLock = null;
		
		connectedDevice = null;
		
		openLock.unlock();
		LogUtil2.warn("BluetoothCommManager", "closeResourceForReconnect end");
	}
	
	/**
	 * Writes the parameters to btCommParam/btCommParams.xml under the app files directory. It
	 * returns true only when saveConfig succeeds.
	 */
	private boolean saveCommParam(Context paramContext, ModeConfig BluetoothCommParam) {
		
		boolean retult = false;
		
		BluetoothConfig btConfig = new BluetoothConfig(BluetoothCommParam);
		
		LogUtil2.warn("BluetoothCommManager", "save par to filesystem,BluetoothCommParam.rfCommMethod="+ (int) BluetoothCommParam.getRfCommMethod() + 
				 ",BluetoothCommParam.sleepTime=" + (int) BluetoothCommParam.getSleepTime() + ",BluetoothCommParam.needPair=" + (int) BluetoothCommParam.getNeedPair());

		File cacheFileDir = paramContext.getFilesDir();
        File btComParSubDir = new File(cacheFileDir.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(cacheFileDir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        
        // The file is created only together with a missing directory. If the directory already
        // exists, saveConfig must handle an absent file itself.
        if (!btComParSubDir.exists()) {
        	btComParSubDir.mkdirs();
        	try {
				btComParFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil2.warn("BluetoothCommManager", "save--btComParFile.createNewFile() failure!---IOException");
				return retult;
			}
        }
        
        LogUtil2.warn("BluetoothCommManager", "save path = " + btComParFile.getAbsolutePath());
        if (btConfig.saveConfig(btComParFile.getAbsolutePath()) == true){
        	LogUtil2.warn("BluetoothCommManager", "save path success!");
        	retult = true;
        }else {
        	LogUtil2.warn("BluetoothCommManager", "save path failure!");
		}
		
		return retult;
	}
	
	/**
	 * Returns null when the file does not exist or cannot be parsed. Callers must handle that
	 * case.
	 */
	final ModeConfig loadCommParam(Context paramContext) {
		
		ModeConfig modeConfig = null;
		
		BluetoothConfig btConfig = new BluetoothConfig();
		
		File cacheFileDir = paramContext.getFilesDir();
        File btComParSubDir = new File(cacheFileDir.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(cacheFileDir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        
        if (!btComParFile.exists()){
        	LogUtil2.warn("BluetoothCommManager", "load-- " + btComParFile.toString() + "," + "not exist " );
        } else {
        	LogUtil2.warn("BluetoothCommManager", "Load path = " + btComParFile.getAbsolutePath());
			if (btConfig.loadConfig(btComParFile.getAbsolutePath()) == true){
				LogUtil2.warn("BluetoothCommManager", "load path success!");
				LogUtil2.warn("BluetoothCommManager", "load--commparams = " + btConfig.getConfig().toString());
				modeConfig = btConfig.getConfig();
			}else{
				LogUtil2.warn("BluetoothCommManager", "load--load path failure!");
			}
        }
        
        return modeConfig;
	}

	// Feeds raw bytes into the frame state machine:
	// STX | type | number(2) | length(2) | data | LRC | ETX
	public void unpackFrame(byte[] rawData, int rawDataLen) {
		synchronized (bufferLock) {
			for (int i = 0; i < rawDataLen; i++) {
				sendQueue.add(Byte.valueOf(rawData[i]));
			}

			LogUtil2.warn("BluetoothCommManager", "UnPackBluetoothFrame, rawDataList.size=" + sendQueue.size() + ",curUnpackState=" + frameState);
			while (sendQueue.size() != 0) {
				switch (frameState) {
				case STX:
					LogUtil2.warn("BluetoothCommManager", "STX");
					// The first byte must be 2 (STX). Any other leading byte ends parsing with
					// error code -1.
					if (((Byte) sendQueue.get(0)).byteValue() != 2) {
						LogUtil2.warn("BluetoothCommManager", "STX is wrong!");
						CommException stxError = new CommException("STX is wrong!");
						stxError.setErrorCode(-1);
						throw stxError;
					}
					frameParser.setCommand(((Byte) sendQueue.get(0)).byteValue());
					sendQueue.remove(0);
					frameState = FrameState.FRAMETYPE;
					break;

				case FRAMETYPE:
					LogUtil2.warn("BluetoothCommManager", "FRAMETYPE");
					LogUtil2.warn("BluetoothCommManager", "FRAMETYPE=" + sendQueue.get(0));
					// Only these seven frame type values are accepted. Any other value gives error
					// code -3.
					if (((Byte) sendQueue.get(0)).byteValue() != 80 && ((Byte) sendQueue.get(0)).byteValue() != 83
							&& ((Byte) sendQueue.get(0)).byteValue() != 65 && ((Byte) sendQueue.get(0)).byteValue() != 78
							&& ((Byte) sendQueue.get(0)).byteValue() != 77 && ((Byte) sendQueue.get(0)).byteValue() != 68
							&& ((Byte) sendQueue.get(0)).byteValue() != 67) {
						LogUtil2.warn("BluetoothCommManager", "FrameType is wrong!");
						CommException typeError = new CommException("FrameType is wrong!");
						typeError.setErrorCode(-3);
						throw typeError;
					}
					// The LRC is the XOR of every byte from the frame type through the last data
					// byte. STX, LRC and ETX are left out. For example, the bytes 0x01, 0x00, 0x02
					// give an LRC of 0x03.
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					frameParser.setSubCommand(((Byte) sendQueue.get(0)).byteValue());
					sendQueue.remove(0);
					frameState = FrameState.FRAMENUMBER_HI;
					break;

				case FRAMENUMBER_HI:
					LogUtil2.warn("BluetoothCommManager", "FRAMENUMBER_HI,FRAMENUMBER_HI=" + (((Byte) sendQueue.get(0)).byteValue() & 0xff));
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					frameNumber = 0;
					// The frame number is big-endian. For example, 0x01 then 0x2C gives 0x0100 |
					// 0x2C = 300. The 0xff00 mask drops the sign bits of a high byte that is 0x80
					// or more.
					frameNumber = ((Byte) sendQueue.get(0)).byteValue() << 8 & 0xff00;
					sendQueue.remove(0);
					frameState = FrameState.FRAMENUMBER_LO;
					break;

				case FRAMENUMBER_LO:
					LogUtil2.warn("BluetoothCommManager", "FRAMENUMBER_LO,FRAMENUMBER_LO=" + (((Byte) sendQueue.get(0)).byteValue() & 0xff));
					frameNumber = ((Byte) sendQueue.get(0)).byteValue() & 0xff | frameNumber;
					LogUtil2.warn("BluetoothCommManager", "RcvFrameNumber=" + frameNumber);
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					sendQueue.remove(0);
					frameParser.setSequence(frameNumber);
					frameState = FrameState.FRAMELENGTH_HI;
					break;

				case FRAMELENGTH_HI:
					LogUtil2.warn("BluetoothCommManager", "FRAMELENGTH_HI");
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					frameLength2 = 0;
					// The high byte is shifted without a mask, so a high byte of 0x80 or more
					// makes the short negative. The negative check below then rejects that length.
					frameLength2 = (short) (((Byte) sendQueue.get(0)).byteValue() << 8);
					sendQueue.remove(0);
					frameState = FrameState.FRAMELENGTH_LO;
					break;

				case FRAMELENGTH_LO:
					LogUtil2.warn("BluetoothCommManager", "FRAMELENGTH_LO");
					// For example, 0x00 then 0x05 gives a length of 5.
					frameLength2 = (short) (((Byte) sendQueue.get(0)).byteValue() & 0xff | frameLength2);
					LogUtil2.warn("BluetoothCommManager", "frameLength=" + (int) frameLength2);
					if (frameLength2 < 0 || frameLength2 > 65534) {
						LogUtil2.warn("BluetoothCommManager", "FrameLength is wrong!");
						CommException lengthError = new CommException("FrameLength is wrong!");
						lengthError.setErrorCode(-2);
						throw lengthError;
					}
					sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
					sendQueue.remove(0);
					frameParser.setParam(frameLength2);
					frameState = FrameState.FRAMEDATA;
					break;

				case FRAMEDATA:
					// One byte is consumed for each loop pass. With a length of 0, nothing is
					// consumed and the state moves straight to LRC on the same pass.
					if (receiveQueue.size() < frameParser.getParam()) {
						sequenceNumber = (byte) (((Byte) sendQueue.get(0)).byteValue() ^ sequenceNumber);
						receiveQueue.add((Byte) sendQueue.get(0));
						sendQueue.remove(0);
					}
					if (receiveQueue.size() == frameParser.getParam()) {
						LogUtil2.warn("BluetoothCommManager", "FRAMEDATA--read all data=" + receiveQueue.size());
						frameParser.setPayload(receiveQueue);
						frameState = FrameState.FRAMELRC;
					}
					break;

				case FRAMELRC:
					LogUtil2.warn("BluetoothCommManager", "FRAMELRC");
					byte lrc = (Byte) sendQueue.get(0);
					sendQueue.remove(0);
					LogUtil2.warn("BluetoothCommManager", " calcLRC:" + (sequenceNumber & 0xff) + " compareLRC:" + (lrc & 0xff));
					// A mismatch marks frameError under openLock and fails with error code -4. On
					// a match, the running XOR is reset to 0 for the next frame.
					if (sequenceNumber != lrc) {
						CommException lrcError = new CommException("FrameLRC is wrong! calcLRC:" + (sequenceNumber & 0xff) + " compareLRC:"
								+ (lrc & 0xff));
						openLock.lock();
						frameError = true;
						openLock.unlock();
						lrcError.setErrorCode(-4);
						throw lrcError;
					}
					frameParser.setSum(lrc);
					sequenceNumber = 0;
					frameState = FrameState.FRAMEETX;
					break;

				case FRAMEETX:
					LogUtil2.warn("BluetoothCommManager", "FRAMEETX");
					// The frame must end with 3 (ETX). Any other byte gives error code -5.
					if (((Byte) sendQueue.get(0)).byteValue() != 3) {
						LogUtil2.warn("BluetoothCommManager", "ETX is wrong!");
						CommException etxError = new CommException("ETX is wrong!");
						etxError.setErrorCode(-5);
						throw etxError;
					}
					frameParser.setTail(((Byte) sendQueue.get(0)).byteValue());
					sendQueue.remove(0);
					LogUtil2.warn("BluetoothCommManager", "rawDataList size=" + sendQueue.size());
					// The payload is copied, because receiveQueue is cleared and reused for the
					// next frame right after this.
					ArrayList payload = new ArrayList<>();
					for (int i = 0; i < receiveQueue.size(); i++) {
						payload.add((Byte) receiveQueue.get(i));
					}
					ResponseFrame rf = new ResponseFrame(frameParser.getSubCommand(), payload);
					rf.setStatus(frameParser.getSequence());
					receiveQueue.clear();
					frameState = FrameState.STX;
					frameParser = new CommandPacket();
					openLock.lock();
					if (connectHandler != null) {
						// When the state code is 2 at the moment a full frame arrives, it is moved
						// to 4 and aborted is set before the frame is posted.
						if (getStateCode() == 2) {
							setStateCode(4);
							aborted = true;
						}
						LogUtil2.warn("BluetoothCommManager", "UnPackBluetoothFrame-send data handle event");
						Message msg = connectHandler.obtainMessage();
						msg.arg1 = 0;
						msg.obj = rf;
						msg.sendToTarget();
					}
					openLock.unlock();
					break;

				default:
					break;
				}
			}
		}
	}
	
	
	@Override
	public void stopCalibrate() {
		LogUtil2.warn("BluetoothCommManager", "stopCalibrate()");
		this.calibrateStopped = true;
	}
	
	@Override
	public boolean calibrateCommParameter(String sAddr, CalibrateParamCallback cpcb) {

		LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter begin!!");
		this.calibrateCallback = cpcb;
		if (sAddr == null) {
			if (cpcb != null) {
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--identifiers==null");
				this.calibrateMessage = "identifiers==null";
				new CalibrateIdentifierNullThread(this, calibrateMessage).start();
			}
			this.calibrating = false;
			return false;
		}

		if (this.calibrating) {
			if (cpcb != null) {
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--is Calibrating now, can't calibrate again!");
				this.calibrateMessage = "is Calibrating now, can't calibrate again!";
				new CalibrateBusyThread(this, calibrateMessage).start();
			}
			return false;
		}

		this.calibrating = true;
		this.calibrateStopped = false;
		double op = 0;
		double ct = 0;
		// op is the total progress weight, 0+1+…+12 = 78.
		for (int i = 0; i <= 12; i++) {
			op += i;
		}
		
		for (int k = 0; k <= 12; k++) {
			
			// stopCalibrate is checked only between attempts. An attempt that has already started
			// runs to the end.
			if (this.calibrateStopped != true) {
				
				this.calibrateParam = new ModeConfig((short)(k + (short)0));
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--try use PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex());
				// ct is the running sum of the indexes tried. After k = 3 it is 6, so the progress
				// reported is 6 of 78. At k = 12 it reaches 78.
				ct += k;
				
				if (cpcb != null) {
					if (k == 0) {
						this.calibrateMessage = "try use PARAMETER_NUMBER_DEFAULT to open"; 
					} else {
						this.calibrateMessage = "try use PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " to open";
					}
					this.calibrateCurrent = ct;
					this.calibrateScale = op;
					new CalibrateTryThread(this, calibrateMessage).start();
				}
				
				closeResource();
				
				BluetoothDevice device = defaultAdapter.getRemoteDevice(sAddr);
				// Any existing pairing is removed before each attempt, and then 3000 ms pass
				// before the open. Each attempt therefore starts unpaired.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					try {

						boolean cancelBondSuccess = BluetoothReflect.removeBond(device.getClass(), device);

						if (!cancelBondSuccess) {
							LogUtil2.warn("BluetoothCommManager", "cancel pair failed");
						} else {
							LogUtil2.warn("BluetoothCommManager", "cancel pair Success");
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil2.warn("BluetoothCommManager", "cancel pair Exception");
					}	
				}else {
					LogUtil2.warn("BluetoothCommManager", "not paired");
				}
		
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				if (tryOpenDevice2(sAddr, this.calibrateParam) == 0){

					LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + (int) calibrateParam.resolveIndex() + " is ok");
					this.closeResource();
					
					if (cpcb != null){
						if (k == 0) {
							// A success at index 0 is reported with the static default parameters,
							// not with the set that was tried.
							this.calibrateParam = new ModeConfig(defaultFirstParam, defaultThirdParam, defaultSecondParam);
							this.calibrateMessage = "PARAMETER_NUMBER_DEFAULT is ok";
						} else{
							this.calibrateMessage = "PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " is ok";
						}
						
						new CalibrateSuccessThread(this, calibrateMessage).start();
						this.calibrating = false;
						return true;
					}else {
						LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--cpcb=null,return directly");
						this.calibrating = false;
						return true;
					}
				} else {
					LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " is failed");
					if (cpcb != null) {
						if (k == 0) {
							this.calibrateMessage = "PARAMETER_NUMBER_DEFAULT is failed";
						} else {
							this.calibrateMessage = "PARAMETER_NUMBER_" + (int) this.calibrateParam.resolveIndex() + " is failed";	
						}
						new CalibrateFailedThread(this, calibrateMessage).start();
					}
				}
			}else {//you stop it
				LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--exit beacuse stopCalibrate()");
				if (cpcb != null) {
					this.calibrateMessage = "stopCalibrate successful"; 
					new CalibrateStoppedThread(this, calibrateMessage).start();
				}
				this.calibrating = false;
				return false;
			}
			
		}
		LogUtil2.warn("BluetoothCommManager", "calibrateCommParameter--sorry...all para is failed,");
		if (cpcb != null) {
			this.calibrateMessage = "all PARAMETER_NUMBER failed";
			new CalibrateAllFailedThread(this, calibrateMessage).start();
		}
		this.calibrating = false;
		return false;
	}
	
	
	@Override
	public boolean isConnected() {
		// This reports the opened flag, not the connected flag.
		return opened;
	}
	@Override
	public void breakOpenProcess() {
		LogUtil2.warn("BluetoothCommManager", "breakOpenProcess");
		this.userAborted = true;
	}
	
	@Override
	public int openDevice(String adapterName, CommParameter commParameter) {
		LogUtil2.warn("BluetoothCommManager", "openDevice(identifier, param) begin!");
		return tryOpenDevice2(adapterName, commParameter.getBluetoothCommParam());
	}

	@Override
	public int openDevice(String adapterName, CommParameter commParameter, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode) {
		LogUtil2.warn("BluetoothCommManager", "openDevice(identifier,param, cb, mode) begin!");
		return openBluetoothDevice(adapterName, commParameter.getBluetoothCommParam(), cb, mode);
	}

	@Override
	public int openDevice(String adapterName, CommunicationCallBack cb, CommunicationManagerBase.CommunicationMode mode, int mscTxTimeout, int mscRxTimeout) {
		return 0;
	}

	@Override
	public void cancelDownload() {
		LogUtil2.warn("BluetoothCommManager", "downloadSuspend,set bDownloadSuspend = true");
		this.downloadSuspended = true;
	}
	
	@Override
	public void newDownload(String extra, CommCallback cb) {
		LogUtil2.warn("BluetoothCommManager", "newDownload,set bDownloadClear = true");
		// clearBufferFirst is true only for the length of this downLoad call.
		this.clearBufferFirst = true;
		this.downLoad(extra, cb);
		this.clearBufferFirst = false;
	}
	
	@Override
	public int getCommunicationMode() {
		LogUtil2.warn("BluetoothCommManager", "getCommunicationMode--commMode=" + this.commMode);
		return this.commMode;
	}

	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
	}

}
