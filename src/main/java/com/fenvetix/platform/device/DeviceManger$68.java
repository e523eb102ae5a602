package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

class DeviceManger$68 extends ExecutorTask {

	final DeviceManger manager;
	final String first;
	final String second;
	final boolean flag;

	DeviceManger$68(DeviceManger manager, ExecutingHandler handler, String first, String second, boolean flag) {
		this.manager = manager;
		this.first = first;
		this.second = second;
		this.flag = flag;
		super(handler);
	}

	@Override
	public void run() {
		try {
			// The boolean from smartSetCardAttribute is posted as the result, so false arrives
			// through onSuccess and not as an error.
			boolean result = manager.smartSetCardAttribute(first, second, flag);
			postResult(manager.device, result);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
		}
	}

}
