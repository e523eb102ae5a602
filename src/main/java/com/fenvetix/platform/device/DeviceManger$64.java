package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

class DeviceManger$64 extends ExecutorTask {
	
	final DeviceManger manager;
	final boolean fromFirst;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	DeviceManger$64(DeviceManger manager, ExecutingHandler handler, boolean fromFirst) {
		this.manager = manager;
		this.fromFirst = fromFirst;
		super(handler);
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
