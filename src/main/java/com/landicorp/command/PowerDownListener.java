package com.landicorp.command;

/**
 * 下电并关闭IC卡工作电源的结果监听接口
 */
public interface PowerDownListener extends CommandListener {

	/**
	 * 下电并关闭IC卡工作电源的结果回调
	 */
	void onComplete();
}
