package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

class GetSim2AccountTask extends ExecutorTask {
	
	final DeviceManger manager;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	GetSim2AccountTask(DeviceManger manager, ExecutingHandler handler) {
		super(handler);
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			// Power-on failures are logged and sent to postError, so the handler always gets one
			// outcome.
			manager.powerOn();
			postResult(manager.device, true);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
			
		}

	}

}
