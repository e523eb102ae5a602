/*
 * Runs the blocking openDeviceWithTimeouts call on its own thread, then posts
 * OpenWithParamsSuccessTask or OpenWithParamsFailTask to the main looper. This way the listener
 * hears the result on the main thread rather than on this worker.
 */
package com.landicorp.command;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.robert.comm.api.DeviceInfo;

class OpenDeviceWithParamsThread extends Thread {

	/** 目标设备 */
	private final DeviceInfo deviceInfo;

	/** 监听 */
	private final OpenDeviceListener listener;

	/**
	 * This holds the retry count that DeviceApi passes in, and it is forwarded unchanged as the
	 * second argument of openDeviceWithTimeouts.
	 */
	private final int openMode;
	private final int timeout;
	/** 所属的设备接口 */
	final DeviceApi owner;

	/**
	 * 构造器
	 * 
	 * @param deviceInfo 目标设备信息
	 * @param listener 监听
	 */
	OpenDeviceWithParamsThread(DeviceApi owner, DeviceInfo deviceInfo, int openMode, int timeout, OpenDeviceListener listener) {
		this.owner = owner;
		this.deviceInfo = deviceInfo;
		this.openMode = openMode;
		this.timeout = timeout;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Exactly one task is posted per run, chosen by the boolean result of the open.
		if (owner.mCommandMachine.openDeviceWithTimeouts(this.deviceInfo, this.openMode, this.timeout)) {
			new Handler(Looper.getMainLooper()).post(new OpenWithParamsSuccessTask(this, listener));
		} else {
			new Handler(Looper.getMainLooper()).post(new OpenWithParamsFailTask(this, listener));
		}
	}
}
