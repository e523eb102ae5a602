package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

class DeleteAlarmTask extends ExecutorTask {
	
	final DeviceManger manager;
	final boolean fromFirst;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	DeleteAlarmTask(DeviceManger manager, ExecutingHandler handler, boolean fromFirst) {
		super(handler);
		this.manager = manager;
		this.fromFirst = fromFirst;
	}

	@Override
	public void run() {
		try {
			// fromFirst picks the default AID read; otherwise the card number is read. Either
			// value is posted as is, even when null.
			String cardNo = fromFirst ? manager.readDefaultAid() : manager.readCardNumber();
			postResult(manager.device, cardNo);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
			
		}

	}

}
