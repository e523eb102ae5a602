package com.landicorp.command;

/**
 * sel78读页结果监听接口
 */
public interface Sel78ReadListener extends CommandListener {

	/**
	 * sel78读页的结果回调
	 */
	void onData(byte[] page);
}
