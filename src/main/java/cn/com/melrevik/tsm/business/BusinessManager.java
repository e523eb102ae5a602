package cn.com.melrevik.tsm.business;

import cn.com.melrevik.script.ApduHandler;

/**
 * TSM业务处理的主接口
 */
public abstract interface BusinessManager {

	/**
	 * getCardAppInstall: 获取卡应用安装操作接口
	 */
	public abstract CardAppInstall getCardAppInstall();

	/**
	 * setApduHandler: 设置APDU处理类
	 */
	public abstract void setApduHandler(ApduHandler paramApduHandler);

	/**
	 * setLocalDataHandler: 设置本地数据处理类
	 */
	public abstract void setLocalDataHandler(
			LocalDataHandler paramLocalDataHandler);

	/**
	 * setInitData: 设置初始数据
	 */
	public abstract void setInitData(byte[] paramArrayOfByte);

	/**
	 * getCardAppTrade: 获取交易操作接口
	 */
	public abstract CardAppTrade getCardAppTrade();

}
