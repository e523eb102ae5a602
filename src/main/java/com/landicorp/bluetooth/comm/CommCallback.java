package com.landicorp.bluetooth.comm;

public interface CommCallback
{
	/**
	* 当服务开始时的回调
	*/
	void onStart();
	/**
	* 通信状态更改的回调
	* @param newState 新状态
	*/
	void onStateChanged(int newState);
	/**
	 * Reports progress as n out of sum.
	 */
	void onProgress(int n, int sum);
}
