package com.landicorp.command;

/**
 * 数据循环测试结果监听接口
 */
public interface CycleDataTestListener extends CommandListener {

	/**
	 * 数据循环测试结果回调
	 * 数据循环测试结果.
	 */
	void onData(byte[] bytedata);
}
