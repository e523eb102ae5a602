package com.fenvetix.platform.device;

import android.os.PowerManager;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.watch.listener.LKLUpdateInOTAListener;

class UpdateFirmwareTask extends ExecutorTask {
	
	final DeviceManger manager;
	final String otaFileName;
	final String otaVersion;
	final Device device;

	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	UpdateFirmwareTask(DeviceManger manager, ExecutingHandler handler, String otaFileName, String otaVersion, Device device) {
		super(handler);
		this.manager = manager;
		this.otaFileName = otaFileName;
		this.otaVersion = otaVersion;
		this.device = device;
	}

	@Override
	public void run() {
		// The wake lock is taken before the OTA update starts and released in the error or
		// finished callback, or if starting the update fails, so the device stays awake across the asynchronous transfer.
		PowerManager.WakeLock wakeLock = DeviceManger.createWakeLock();
		try {
		wakeLock.acquire();
		// STATE_OTA stays set until one of the callbacks resets it to STATE_NONE.
		manager.connectState = DeviceManger.DeviceConnectState.STATE_OTA;
		manager.watchController.startOtaUpdate(otaFileName, otaVersion, new LKLUpdateInOTAListener() {

			@Override
			public void onUpdateProgress(int opt, int n, int total) {
				postProgress(opt, n, total);
			}

			@Override
			public void onUpdateError(int pos) {
				manager.connectState = DeviceManger.DeviceConnectState.STATE_NONE;
				postError(new IllegalStateException(String.format("错误码%d", pos)));
				// Checked so release never runs on a lock that is no longer held.
				if (wakeLock.isHeld())
					wakeLock.release();
			}

			@Override
			public void onUpdateFinished() {
				manager.connectState = DeviceManger.DeviceConnectState.STATE_NONE;
				postResult(device, 100);
				if (wakeLock.isHeld())
					wakeLock.release();
			}
		});
		} catch (RuntimeException e) {
			manager.connectState = DeviceManger.DeviceConnectState.STATE_NONE;
			postError(e);
			if (wakeLock.isHeld())
				wakeLock.release();
		}
	}

}
