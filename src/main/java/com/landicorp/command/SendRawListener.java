package com.landicorp.command;

/**
 * 发送裸命令的结果监听接口
 */
public interface SendRawListener extends CommandListener {

	/**
	 * 发送裸命令的结果回调
	 */
	void onData(byte[] rawData);
}
