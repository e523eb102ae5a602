package com.landicorp.command;

/**
 * 设置个性化参数的结果监听接口
 */
public interface SetParamsListener extends CommandListener{

	/**
	 * 设置个性化参数的结果回调
	 */
	void onComplete();
}
