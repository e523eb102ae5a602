package com.landicorp.command;

/**
 * 圈存结果监听接口
 */
public interface FlushBalanceListener extends CommandListener {

	/**
	 * 圈存结果回调
	 */
	void onComplete();
}
