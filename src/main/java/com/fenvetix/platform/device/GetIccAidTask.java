package com.fenvetix.platform.device;

class GetIccAidTask implements Runnable {
	
	final DeviceManger manager;
	final ExecutingHandler handler;

	GetIccAidTask(DeviceManger manager, ExecutingHandler handler) {
		this.manager = manager;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// Any exception from finishing the OTA connection is sent to postError instead of
			// postResult, so the handler gets exactly one outcome.
			manager.watchController.stopOtaUpdate();
			manager.postResult(handler, true);
		} catch (Exception e) {
			e.printStackTrace();
			manager.postError(handler, e);
		}

	}
}
