package com.landicorp.command;

import java.util.Map;

/**
 * 获取TLV标签数据的结果监听接口
 */
public interface TlvDataListener extends CommandListener {

	/**
	 * 获取TLV标签数据的结果回调
	 */
	void onTlvData(Map map);
}
