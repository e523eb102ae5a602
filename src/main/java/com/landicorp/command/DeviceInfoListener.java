package com.landicorp.command;

import com.landicorp.command2.DeviceInfoData;

/**
 * 获取设备信息的结果监听接口
 */
public interface DeviceInfoListener extends CommandListener {

	/**
	 * 成功获得设备信息.
	 */
	void onDeviceInfo(DeviceInfoData deviceInfoData);
}
