package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

class DeleteCardAidTask extends ExecutorTask {
	final DeviceManger manager;
	final String aid;

	DeleteCardAidTask(DeviceManger manager, ExecutingHandler handler, String aid) {
		super(handler);
		this.manager = manager;
		this.aid = aid;
	}

	@Override
	public void run() {
		try {

			String result = "";
			String tempAid = "";
			// contains is tested against the longer literal, so any substring of it, including a
			// partial aid, maps to the shorter form. A null aid throws into the catch.
			if ("5943542E55534552AA".contains(aid.toUpperCase())) {
				tempAid = "5943542E55534552";
			} else if ("A00000000386980701AA".contains(aid.toUpperCase())) {
				tempAid = "A00000000386980701";
			} else {
				tempAid = aid;
			}

			if (manager.writeTlvAid(tempAid)) {
				result = "SUCCESS";
			} else {
				result = "FAILE";
			}
			postResult(manager.device, result);
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
		}

	}

}
