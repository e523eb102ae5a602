package com.fenvetix.platform.device;

class ResponseTask implements Runnable {
	
	final DeviceManger manager;
	final ExecutingHandler handler;
	final Object result;

	ResponseTask(DeviceManger manager, ExecutingHandler handler, Object result) {
		this.manager = manager;
		this.handler = handler;
		this.result = result;
	}

	/**
	 * Delivers success, then onFinish, so onFinish always runs after the result callback.
	 */
	public void run() {
		handler.onSuccess(manager.device, result);
		handler.onFinish();
	}

}
