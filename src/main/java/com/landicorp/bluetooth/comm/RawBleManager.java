/*
 * Supplies the raw Bluetooth LE channel as a process-wide singleton and starts its two workers. A
 * daemon RawRecvThread consumes received data, and a HandlerThread's looper runs a RawSendHandler
 * for outgoing writes.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import android.content.Context;
import android.os.HandlerThread;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

public class RawBleManager extends BleCommunicationManager {


	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RAW;
	}

	private static RawBleManager instance = null;

	protected RawBleManager(Context context) {
		super(context);
	}

	/**
	 * The first call with a non-null context creates the instance, and later calls return it and
	 * ignore their context. A null context before creation yields null.
	 */
	public static synchronized RawBleManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else if (context != null) {
			instance = new RawBleManager(context);
			return instance;
		} else {
			return null;
		}
	}

	/**
	 * Never creates an instance, and the StringBuilder is built and then discarded.
	 */
	public static synchronized RawBleManager refreshGatt() {
		new StringBuilder("LEBluetoothManager_Raw getInstance() ")
				.append(instance);

		return (instance != null) ? instance : null;
	}

	@Override
	protected void startRecvThread() {
		recvThread = new RawRecvThread(this);
		recvThread.setDaemon(true);
		recvThread.setName("Robert.BTLE.RecvThread_Raw");
		recvThread.start();
	}

	@Override
	protected void startSendThread() {
		sendThread = new HandlerThread("Robert.BTLE.SendThread_Raw");
		sendThread.setDaemon(true);
		sendThread.start();
		// The thread is started first because getLooper returns null for a HandlerThread that has
		// not started.
		sendHandler = new RawSendHandler(this, sendThread.getLooper());
	}
}
