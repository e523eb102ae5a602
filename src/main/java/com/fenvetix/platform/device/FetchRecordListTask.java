package com.fenvetix.platform.device;

class FetchRecordListTask extends ExecutorTask {
	
	final DeviceManger manager;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	FetchRecordListTask(DeviceManger manager, ExecutingHandler handler) {
		super(handler);
		this.manager = manager;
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
