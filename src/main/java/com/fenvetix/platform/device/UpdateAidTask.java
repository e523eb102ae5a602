package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

class UpdateAidTask extends ExecutorTask {

	final DeviceManger manager;
	final String first;
	final String second;
	final boolean flag;

	UpdateAidTask(DeviceManger manager, ExecutingHandler handler, String first, String second, boolean flag) {
		super(handler);
		this.manager = manager;
		this.first = first;
		this.second = second;
		this.flag = flag;
	}

	@Override
	public void run() {
		try {
			// The boolean from smartSetCardAttribute is posted as the result, so false arrives
			// through onSuccess and not as an error.
			boolean result = manager.authenticate(first, second, flag);
			postResult(manager.device, result);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
		}
	}

}
