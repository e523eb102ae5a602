package com.landicorp.command;

/**
 * 打开设备结果监听接口
 */
public interface OpenDeviceListener {

	/**
	 * 打开设备成功回调
	 */
	void onSuccess();
	
	/**
	 * 打开设备失败回调
	 */
	void onFailure();
}
