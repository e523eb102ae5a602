package cn.com.melrevik.tsm.business;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.UserInfo;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import java.util.List;

/**
 * 卡应用业务交易流程接口
 */
public abstract interface CardAppTrade {

	/**
	 * login: 登录
	 */
	public abstract LoginInfo login(String paramString1, String paramString2)
			throws BusinessException;

	/**
	 * getTradeCount: 获取交易数量
	 */
	public abstract int getTradeCount() throws BusinessException;

	/**
	 * getUserTradeCount: 获取某个用户的交易数量
	 */
	public abstract int getUserTradeCount(UserInfo paramUserInfo)
			throws BusinessException;

	/**
	 * createMainOrder: 根据输入参数创建主订单
	 */
	public abstract MainOrder createMainOrder(byte[] paramArrayOfByte1,
			EnumCardAppType paramEnumCardAppType, byte[] paramArrayOfByte2)
			throws BusinessException;

	/**
	 * getCardAppInfo: 获取卡应用信息
	 */
	public abstract CardAppInfo getCardAppInfo(EnumCardAppType paramArrayOfByte)
			throws BusinessException;

	/**
	 * getBusinessOrder: 获取某个订单数据
	 */
	public abstract BusinessOrder getBusinessOrder(byte[] paramArrayOfByte)
			throws BusinessException;

	/**
	 * queryBusinessOrders: 根据条件查询业务订单信息
	 */
	public List queryBusinessOrders(int paramInt,
			EnumCardAppType paramArrayOfByte,
			EnumBusinessOrderType paramEnumBusinessOrderType, List paramList)
			throws BusinessException;

	/**
	 * checkTradeResult: 验证交易结果
	 */
	public abstract boolean checkTradeResult(byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) throws BusinessException;

	/**
	 * getTradeStatus: 获取某个订单的状态
	 */
	public abstract int getTradeStatus(byte[] paramArrayOfByte)
			throws BusinessException;

	/**
	 * updateOrderStatus: 更新某个订单状态
	 */
	public abstract int updateOrderStatus(byte[] paramArrayOfByte1,
			EnumOrderType paramEnumOrderType, byte[] paramArrayOfByte2,
			EnumOrderStatus paramEnumOrderStatus) throws BusinessException;

	/**
	 * getCardAppCount: 获取某种卡应用的数量
	 */
	public abstract Integer getCardAppCount(
			EnumCardAppType paramArrayOfByte) throws BusinessException;

	/**
	 * getCardAppList: 获取卡应用列表
	 */
	public abstract List getCardAppList(EnumCardAppType paramArrayOfByte)
			throws BusinessException;

	/**
	 * getCardAppHistory: 获取卡应用历史记录
	 */
	public abstract List getCardAppHistory(EnumCardAppType keyTag) throws BusinessException;

	/**
	 * getOrderNo: 根据数据获取订单号
	 */
	String getOrderNo(byte[] paramArrayOfByte) throws BusinessException;

}
