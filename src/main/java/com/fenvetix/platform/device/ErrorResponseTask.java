package com.fenvetix.platform.device;

class ErrorResponseTask implements Runnable {
	
	final DeviceManger manager ;
	final ExecutingHandler handler;
	final Exception error;

	ErrorResponseTask(DeviceManger manager, ExecutingHandler handler, Exception error) {
		this.manager = manager;
		this.handler = handler;
		this.error = error;
	}

	/**
	 * Delivers onFailure, then onFinish. This runnable never calls onError.
	 */
	public void run() {
		handler.onFailure(error);
		handler.onFinish();
	}

}
