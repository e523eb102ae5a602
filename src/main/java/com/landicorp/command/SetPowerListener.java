package com.landicorp.command;

/**
 * 设置系统电源
 */
public interface SetPowerListener extends CommandListener {

	/**
	 * 发送电源设置参数后的结果回调
	 */
	void onComplete();
}
