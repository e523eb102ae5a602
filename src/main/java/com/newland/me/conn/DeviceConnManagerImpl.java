/*
 * Keeps one process-wide manager that runs a single device driver through a small state machine.
 * init moves NOT_INIT to DISCONNCECTED and connect moves it to CONNECTING. disconnect, reconnect
 * and destroy all go through disconnectWithError, which marks DISCONNECTING and starts a
 * ConnectWatchdog. State changes are guarded by the static logger used as a lock. connectLock and
 * connectPending pace connect() against the ConnectListenerAdapter callback.
 */
package com.newland.me.conn;

import android.content.Context;

import com.newland.me.DeviceConnManager;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;

import java.io.IOException;

/**
 *
 * 设备连接管理器
 */
public class DeviceConnManagerImpl implements DeviceConnManager {
	Device device;

	private static DeviceConnManagerImpl instance;
	private DeviceDriver driver;

	private DeviceConnParams connParams;
	private Context context;
	DeviceEventListener eventListener;
	DeviceConnState connState = DeviceConnState.NOT_INIT;
	private ConnectWatchdog destroyThread;
	static DeviceLogger logger = DeviceLoggerFactory.getLogger(DeviceConnManagerImpl.class);
	/**
	 * Monitor shared with ConnectListenerAdapter: its callback waits here while connectPending is
	 * true, and connect() notifies it after the driver call ends, whether the call returned or
	 * threw.
	 */
	Object connectLock = new Object();
	// connect() 尚未返回时为 true, 连接回调据此等待 connectLock
	boolean connectPending = true;
	boolean connected = false;
	private BluetoothConnectListener lastListener;

	/**
	 * Lazily creates the singleton under the logger lock, so concurrent first calls get the same
	 * instance.
	 */
	public static final DeviceConnManager getInstance() {
		synchronized (logger) {
			if (instance == null) {
				instance = new DeviceConnManagerImpl();
			}
		}
		return instance;
	}

	/**
	 * Only acts from CONNECTED or CONNECTING; any other state is logged and ignored. The caller
	 * waits at most 300 ms for the watchdog thread, so that thread may still be running when this
	 * returns.
	 */
	private void disconnectWithError(Throwable e) {
		synchronized (logger) {
			if (connState != DeviceConnState.CONNECTED && connState != DeviceConnState.CONNECTING) {
				logger.debug("not expected state to disconnect!" + connState);
				return;
			}
			connState = DeviceConnState.DISCONNECTING;
		}
		logger.debug("==============simple Device manager disconnect0=== to destroy");
		destroyThread = new ConnectWatchdog(this);
		destroyThread.start();
		try{
			destroyThread.join(300);
		}catch (InterruptedException e1){

		}
	}

	private DeviceConnManagerImpl(){

	}

	@Override
	public void connect(BluetoothConnectListener bluetoothConnectListener) throws IOException{
		synchronized (logger) {
			// A call in any other state, for example before init or while already CONNECTING,
			// returns without connecting or throwing.
			if (DeviceConnState.DISCONNCECTED != connState) {
				logger.info("not expected state to connect!" + connState);
				return;
			}
			connState = DeviceConnState.CONNECTING;
			connectPending = true;
			lastListener = bluetoothConnectListener;

		}
		try {
			device = driver.connect(context, connParams, new StateListener(this), new ConnectListenerAdapter(this, bluetoothConnectListener));
			logger.debug("--------Thread-----=" + Thread.currentThread().getId());

			synchronized (connectLock){
				connectLock.notify();
				connectPending = false;
			}
			logger.debug("---------devicemanager:" + device);
			
		} catch (Exception e) {
			// Wakes a waiting callback even on failure; connectPending is left true here.
			synchronized (connectLock){
				connectLock.notify();
			}
			logger.debug("=======simple device manager connect to destroy");
			disconnectWithError(e);
			throw e;
		}
	}

	/**
	 * Waits with no time limit for any watchdog started by disconnectWithError. It then clears
	 * driver, parameters and context and returns to NOT_INIT, so init must run again before
	 * connect does anything.
	 */
	@Override
	public void destroy() {
		logger.debug("=========simple device destroy to  diestroy");
		this.disconnectWithError(null);
		try{
			if (destroyThread != null){
				destroyThread.join();
				destroyThread = null;
			}
		}catch (InterruptedException e){

		}finally{
			device = null;
			driver = null;
			connParams = null;
			context = null;
			connState = DeviceConnState.NOT_INIT;
		}
	}

	@Override
	public void disconnect() {
		logger.debug("=========simple device disconnect to  diestroy");
		this.disconnectWithError(null);
	}

	/**
	 * Reuses the listener from the last connect call. After the watchdog ends, connect proceeds
	 * only if the state is DISCONNCECTED by then. An IOException becomes DeviceRTException -101,
	 * and an interrupt restores the flag and skips connecting.
	 */
	@Override
	public void reconnect() {
		disconnectWithError(null);
		try {
			if (destroyThread != null) {
				destroyThread.join();
			}
			connect(lastListener);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			throw new DeviceRTException(-101, "reconnect failed!", e);
		}
	}

	@Override
	public DeviceConnState getDeviceConnState() {
		return connState;
	}

	@Override
	public Device getDevice() {
		return device;
	}

	/**
	 * Returns 0 before init or after destroy, when no driver is held.
	 */
	@Override
	public int getDriverMajorVersion() {
		return driver != null ? driver.getMajorVersion() : 0;
	}

	@Override
	public int getDriverMinorVersion() {
		return driver != null ? driver.getMinorVersion() : 0;
	}

	@Override
	public void init(Context context, DeviceDriver driver, DeviceConnParams connParams, DeviceEventListener eventListener) {
		synchronized (logger) {
			this.driver = driver;
			this.connParams = connParams;
			this.context = context;
			this.eventListener = eventListener;
			connState = DeviceConnState.DISCONNCECTED;
		}
	}

	/**
	 * Loads the driver by its full class name and builds it with its no-argument constructor. Any
	 * failure is wrapped in a DeviceRTException with code -100.
	 */
	@Override
	public void init(Context context, String driver, DeviceConnParams connParams, DeviceEventListener eventListener) {
		DeviceDriver driverObj;
		try {
			Class<?> driverClass = Class.forName(driver);
			if(driverClass == null){
				throw new DeviceRTException(-100, "driver class not found!" + driver);
			}
			driverObj = (DeviceDriver) driverClass.newInstance();
		} catch (Exception e) {
			throw new DeviceRTException(-100, "create driver failed!" + driver, e);
		}
		init(context, driverObj, connParams, eventListener);
	}

}
