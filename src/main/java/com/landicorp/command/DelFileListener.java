package com.landicorp.command;

/**
 * 删除文件结果监听接口
 */
public interface DelFileListener extends CommandListener {

	/**
	 * 删除文件结果回调
	 */
	void onComplete();
}
