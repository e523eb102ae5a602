/*
 * Runs the blocking openDevice call on its own thread, then posts OpenSuccessTask or OpenFailTask
 * to the main looper so the listener is called on the main thread.
 */
package com.landicorp.command;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.robert.comm.api.DeviceInfo;

class OpenDeviceThread extends Thread {

	/** 目标设备 */
	private final DeviceInfo deviceInfo;

	/** 监听 */
	private final OpenDeviceListener listener;

	/** 所属的设备接口 */
	final DeviceApi owner;

	/**
	 * 构造器
	 * 
	 * @param deviceInfo 目标设备信息
	 * @param listener 监听
	 */
	OpenDeviceThread(DeviceApi owner, DeviceInfo deviceInfo, OpenDeviceListener listener) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Each run posts exactly one result; an exception thrown by openDevice leaves run without
		// posting either task.
		if (owner.mCommandMachine.openDevice(deviceInfo)) {
			new Handler(Looper.getMainLooper()).post(new OpenSuccessTask(this, listener));
		} else {
			new Handler(Looper.getMainLooper()).post(new OpenFailTask(this, listener));
		}
	}
}
