package com.fenvetix.cswiper5;

public interface IInstruct
{

	// 状态机枚举
	public static enum CMD
	{
		CMD_TO_RAND,        // 产生随机数

		CMD_TO_ID,            // 获取设备信息

		CMD_TO_AUTH,        // 应用标识认证
		CMD_TO_AUTHCLEAN,    // 应用标识数据清除

		CMD_TO_CARD,        // 取消下发（读刷卡数据用）
		CMD_TO_DATA,        // 可下发带鉴权数据to设备
		CMD_TO_FINISH,        // 确认完成信息帧（id用）

		CMD_TO_PASSTHROUGH,     // 预留（下发设备透传数据用）

		// 设备返回命令
		CMD_FROM_RAND,         // 随机数
		CMD_FROM_ID,         // 设备信息
		CMD_FROM_AUTH,         // 应用鉴权结果（签名数据）
		CMD_FROM_AUTHCLEAN,     // 应用标识数据清除

		CMD_FROM_CARD,         // 取消下发（读卡）
		CMD_FROM_DATA,         // 可下发带鉴权from设备
		CMD_FROM_FINISH,     // 确认完成信息帧（id用）
		CMD_FROM_TIMEOUT,     // 超时
		CMD_FROM_FINISTH,
		CMD_FROM_ABNORMAL,     // 异常信息

		CMD_FROM_PASSTHROUGH,     // 数据透传
		CMD_MAX
	}

	// 错误枚举
	public static enum ERROR
	{
		ERROR_SUCCESS,
		ERROR_CHECK,
		ERROR_CMD,
		ERROR_LEN,
		ERROR_FRAME,
		ERROR_DATA,
		ERROR_UNKNOW,
		ERROR_MAX
	}

	// 命令处理
	public CMD parseFrame(byte[] frame);

	public String getId();

	public byte[] buildFrame(CMD cmd);

	public String getSerial();

	public String getCertificate();

	public int getStateCode();

	public int getMode();

	public int getLevel();

	public String getKey();

	public String getTrack2();

	public String getSessionToken();

	public String getExtra();

	public ERROR getLastError();

}
