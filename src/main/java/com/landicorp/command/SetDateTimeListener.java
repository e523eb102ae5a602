package com.landicorp.command;

/**
 * 设置日期时间的结果监听接口
 */
public interface SetDateTimeListener extends CommandListener {

	/**
	 * 设置日期时间的结果回调
	 */
	void onComplete();
}
