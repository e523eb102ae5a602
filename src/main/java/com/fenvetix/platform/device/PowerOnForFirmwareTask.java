package com.fenvetix.platform.device;

class PowerOnForFirmwareTask extends ExecutorTask {
	
	final DeviceManger manager;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	PowerOnForFirmwareTask(DeviceManger manager, ExecutingHandler handler) {
		super(handler);
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			// A reset failure is reported through postError rather than thrown to the executor.
			manager.watchController.startOperation();
			postResult(manager.device, true);
		} catch (Exception e) {
			e.printStackTrace();
			postError(e);
		}
	}

}
