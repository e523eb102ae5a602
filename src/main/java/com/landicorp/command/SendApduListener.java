package com.landicorp.command;

/**
 * 发送APDU命令的结果监听接口
 */
public interface SendApduListener extends CommandListener {

	/**
	 * 发送APDU命令的结果回调
	 */
	void onData(byte[] apduRet);
}
