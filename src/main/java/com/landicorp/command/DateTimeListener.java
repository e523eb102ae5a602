package com.landicorp.command;

/**
 * 获取日期时间的结果监听接口
 */
public interface DateTimeListener extends CommandListener {

	/**
	 * 获取日期时间的结果回调
	 * @param time 日期时间
	 */
	void onData(String time);
}
