package cn.com.melrevik.tsm.business;

import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.exception.BusinessException;

/**
 * 与安装卡应用相关的接口
 */
public abstract interface CardAppInstall {
	/**
	 * verifyCardApp: 验证卡应用
	 */
	public abstract boolean verifyCardApp(byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) throws BusinessException;

	/**
	 * installCardApp: 安装卡应用
	 */
	public abstract CardAppInfo installCardApp(byte[] paramArrayOfByte1,
			EnumCardAppType paramEnumCardAppType, byte[] paramArrayOfByte2,
			String paramString) throws BusinessException;

	/**
	 * verifyInstallResult: 验证安装结果
	 */
	public abstract boolean verifyInstallResult(String paramString1,
			byte[] paramArrayOfByte, String paramString2)
			throws BusinessException;
}
