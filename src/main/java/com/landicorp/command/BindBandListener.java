package com.landicorp.command;

/**
 * 绑定表带的结果监听接口
 */
public interface BindBandListener extends CommandListener {

	/**
	 * 绑定表带的结果回调
	 */
	void onComplete();
}
