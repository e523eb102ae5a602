package com.fenvetix.platform.device;

class FailureResponseTask implements Runnable {
	
	final DeviceManger manager;
	final ExecutingHandler handler;
	final Exception error;

	FailureResponseTask(DeviceManger manager, ExecutingHandler handler, Exception error) {
		this.manager = manager;
		this.handler = handler;
		this.error = error;
	}

	/**
	 * Delivers onError, then onFinish. This runnable never calls onFailure.
	 */
	public void run() {
		handler.onError(error);
		handler.onFinish();
	}

}
