/*
 * Holds BLE connection settings as string pairs: the remote address goes under a fixed key at
 * construction and an optional timeout under KEY_CONNECT_OVERTIME, both read back through
 * getParam.
 */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: BlueToothBLEConnParams
 * @Description: 连接参数，用于存储蓝牙设备地址等必要参数
 */
public class BlueToothBLEConnParams implements DeviceConnParams {
	/**
	 * 连接超时参数key
	 */
	public static final String KEY_CONNECT_OVERTIME = "KEY_CONNECT_OVERTIME";
	private Map params = new HashMap();

	public BlueToothBLEConnParams(String remoteAddr) {
		params.put("PARAM_BLUETOOTH_REMOTEADDR", remoteAddr);
	}

	@Override
	public DeviceConnType getConnectType() {
		return DeviceConnType.BLUETOOTH_BLE;
	}

	@Override
	public String getParam(String key) {
		return (String) params.get(key);
	}

	@Override
	public Set getParamKeys() {
		return params.keySet();
	}
	
	/**
	 * The int is stored as decimal text, e.g. 5000 becomes "5000", because getParam casts every
	 * value to String.
	 */
	public void setConnectOverTime(int timeout){
		params.put(KEY_CONNECT_OVERTIME, String.valueOf(timeout));
	}

}
