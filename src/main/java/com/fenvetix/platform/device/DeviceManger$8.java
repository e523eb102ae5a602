package com.fenvetix.platform.device;

class DeviceManger$8 extends ExecutorTask {
	
	final DeviceManger manager;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	DeviceManger$8(DeviceManger manager, ExecutingHandler handler) {
		this.manager = manager;
		super(handler);
	}

	@Override
	public void run() {
		try {
			// A single zero byte is written. Success only means writeData did not throw.
			byte[] data = {00};
			manager.watchController.writeData(data);
			postResult(manager.device, true);
		} catch (Exception e) {
			e.printStackTrace();
			postError(e);
		}

	}

}
