package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

class FetchDeviceInfoTask extends ExecutorTask {
	
	final DeviceManger manager;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	FetchDeviceInfoTask(DeviceManger manager, ExecutingHandler handler) {
		super(handler);
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			// The raw battery level integer is posted unchanged. A read failure goes to postError
			// after logging.
			int result = manager.watchController.getBatteryLevel();
			LogUtil.logMessage("----------");
			postResult(manager.device, result);
		} catch (Exception e) {
			e.printStackTrace();
			new StringBuilder("获取电量失败：").append(e.toString());
			LogUtil.logMessage("----------");
			postError(e);
		}
		

	}

}
