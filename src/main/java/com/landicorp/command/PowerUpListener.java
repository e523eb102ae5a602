package com.landicorp.command;

/**
 * 获取IC卡片信息的结果监听接口
 */
public interface PowerUpListener extends CommandListener {

	/**
	 * 获取IC卡片信息的结果回调
	 * @param  ICCardData 获取IC卡片的相关数据.
	 */
	void onData(String ICCardData);
}
