/*
 * Contract for an audio-channel device controller. powerOn must succeed before the command calls
 * (sendCommand, sendThenRecv) return data, and powerOff releases what powerOn started. giveUp,
 * getLastError and getState report on or steer the device without sending a new command.
 */
package cn.com.melrevik.cube.base;

import android.content.Context;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.cube.enumertate.EnumControlState;

public interface DeviceControl {
	/**
	 * 底层硬件初始化
	 */
	public int powerOn(int rate4Record, int rate4Track, int format, int timeout,
			int mode, Context context, int hardwareVersion, String speedParam);
	
	/**
	 * 功能模块释放
	 */
	public int powerOff(boolean isStop) throws FM_Exception;

	/**
	 * 发送接口，接收模式1
	 * 
	 * @param recTimeOut
	 *            接收超时
	 */
	public byte[] sendCommand(byte[] cmd, int recTimeOut) throws FM_Exception;

	/**
	 * rxDataLen is the expected reply length and sleepTime is a wait between sending and
	 * receiving; both are passed on unchanged by the implementation.
	 */
	public byte[] sendThenRecv(byte[] payload, int rxDataLen, int sleepTime)
			throws FM_Exception;

	/**
	 * 请求终端退出当前状态并返回主菜单
	 */
	public boolean giveUp();

	/**
	 * 获取最后的错误码
	 */
	public int getLastError();

	/**
	 * 设备状态
	 */
	public EnumControlState getState();
}
