package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

class FetchCardAidB extends ExecutorTask {
	
	final DeviceManger manager;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	FetchCardAidB(DeviceManger manager, ExecutingHandler handler) {
		super(handler);
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			String cardAid = manager.readCardInfo();
			if(StringUtil.isNotEmpty(cardAid)){
				// This drops the first and last four characters, e.g. a 20-character value keeps
				// the middle 12. Values shorter than 8 characters throw and are posted as errors.
				cardAid = cardAid.substring(4,cardAid.length()-4);
				postResult(manager.device, cardAid);
			}else {
				postResult(manager.device, cardAid);
			}
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
			
		}

	}

}
