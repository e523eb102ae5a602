package com.fenvetix.platform.device;

class DeviceManger$59 extends ExecutorTask {
	
	final DeviceManger manager;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	DeviceManger$59(DeviceManger manager, ExecutingHandler handler) {
		this.manager = manager;
		super(handler);
	}

	@Override
	public void run() {
		try {
			// A reset failure is reported through postError rather than thrown to the executor.
			manager.watchController.resetDevice();
			postResult(manager.device, true);
		} catch (Exception e) {
			e.printStackTrace();
			postError(e);
		}
	}

}
