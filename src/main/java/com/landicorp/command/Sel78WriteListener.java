package com.landicorp.command;

/**
 * sel78写页结果监听接口
 */
public interface Sel78WriteListener extends CommandListener {

	/**
	 * sel78写页的结果回调.
	 */
	void onComplete();
}
