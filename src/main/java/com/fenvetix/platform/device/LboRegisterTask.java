package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.newland.mtype.util.ISOUtils;

class LboRegisterTask extends ExecutorTask {
	
	final DeviceManger manager;
	final String key;
	
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	LboRegisterTask(DeviceManger manager, ExecutingHandler handler, String key) {
		super(handler);
		this.manager = manager;
		this.key = key;
	}

	@Override
	public void run() {
		try {
			String boosterParam = "";
			// key is read as four 12-character APDUs followed by a 2-character XOR value at
			// 48..50, so it needs at least 50 characters. Each APDU minus its first 4 characters
			// is appended to the expected value, e.g. 4 x 8 = 32 hex characters.
			for(int i = 0 ; i<4 ; i++){
				String apdu = key.substring(i * 12,(i + 1) * 12);
				boosterParam = boosterParam + apdu.substring(4, apdu.length());
				byte[] data = manager.watchController.encrypt(ISOUtils.hex2byte(apdu));
				if (data != null && data.length > 0) {
				    String result = StringUtil.bytesToHex(data);
				}
			}
			
			//异或值
			String XORVerify = key.substring(48, 50);
			byte[] data = manager.watchController.encrypt(ISOUtils.hex2byte(XORVerify));
			
			/**
			 * 01, 02, 04, /* 002--003, 004--007,
			 * 008--015, 016--031
			 * 32, 64, 128, /* 032--063, 064--127, 128--255
			 */
			
			byte[] boosterParam_bytes = {32};
			data = manager.watchController.decrypt(boosterParam_bytes);
			String result = "";
			if (data != null && data.length > 0) {
			    result = StringUtil.bytesToHex(data);
			    LogUtil.log();
			    // Success requires the read-back data to equal the concatenated payloads, ignoring
			    // case.
			    if(boosterParam.equalsIgnoreCase(result)){
			    	postResult(manager.device, result);
			    }
			    else {
			    		postError(new Exception("写入booster参数错误："+result));
					}
			}
			else {
				postError(new Exception("写入booster参数错误："+""));
			}
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
			
		}

	}

}
