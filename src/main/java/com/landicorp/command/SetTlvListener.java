package com.landicorp.command;

/**
 * 设置TLV标签数据的结果监听接口
 */
public interface SetTlvListener extends CommandListener {

	/**
	 * 设置TLV标签数据的结果回调
	 */
	void onComplete();
}
