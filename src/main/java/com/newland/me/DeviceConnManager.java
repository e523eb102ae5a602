package com.newland.me;

import android.content.Context;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

import java.io.IOException;

/**
 * 设备连接管理器
 */
public interface DeviceConnManager {
	/**
	 * 设备连接状态
	 */
	enum DeviceConnState{
		/**
		 * 已连接
		 */
		CONNECTED,
		/**
		 * 断开连接中
		 */
		DISCONNECTING,
		/**
		 * 连接中
		 */
		CONNECTING,
		/**
		 * 未连接
		 */
		DISCONNCECTED,
		
		/**
		 * 未初始化
		 */
		NOT_INIT;
	}
	
	/**
	 * 通过驱动类名和连接参数初始化连接管理器
	 * @param context 上下文,用于传入android.content.Context,以便于Android框架相关操作
	 * @param deviceName 设备驱动类完整名称
	 * @param connParams 连接参数
	 * @param listener 设备事件监听(设备连接、设备断开)
	 */
	public void init(Context context, String deviceName, DeviceConnParams connParams, DeviceEventListener listener);
	
	/**
	 * 通过设备驱动引擎初始化连接管理器
	 * @param context 上下文,用于传入android.content.Context,以便于Android框架相关操作
	 * @param driver 设备驱动引擎
	 * @param connParams 连接参数
	 * @param listener 设备事件监听(设备连接、设备断开)
	 */
	public void init(Context context, DeviceDriver driver, DeviceConnParams connParams, DeviceEventListener listener);
	
	/**
	 * 获取设备驱动主版本号
	 * @return 对于 "驱动版本号"是"1.2.3"的驱动,返回1;对于"驱动版本号"是"a.b.c"的驱动,返回a
	 */
	int getDriverMajorVersion();
	
	/**
	 * 获取设备驱动次版本号
	 * @return 次版本号
	 * @see #getDriverMajorVersion()
	 */
	int getDriverMinorVersion();
	
	/**
	 * 连接设备(阻塞方法)
	 */
	public void connect(BluetoothConnectListener pairedStateListener) throws IOException;
	
	/**
	 * 断开连接设备
	 */
	public void disconnect();

	/** Drops the connection and connects again with the last connect listener. */
	public void reconnect();
	
	/**
	 * 销毁连接管理器,断开设备连接并释放所持有的资源
	 */
	public void destroy();

	/**
	 * 连接状态
     * @return 设备当前连接状态
	 */
	public DeviceConnState getDeviceConnState();
	
	/**
	 * 获取设备控制器
	 * @return 设备控制器
	 */
	public Device getDevice();
}
