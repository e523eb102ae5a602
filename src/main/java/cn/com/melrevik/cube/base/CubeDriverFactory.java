/*
 * Lazily creates one shared factory whose private constructor builds a single DeviceControlImpl,
 * so every caller of getInstance().getDeviceControl() drives the same controller and sees the same
 * power state.
 */
package cn.com.melrevik.cube.base;

import cn.com.melrevik.cube.driver.DeviceControlImpl;

public class CubeDriverFactory {
	private static CubeDriverFactory instance = null;
	private DeviceControlImpl deviceControl = null;

	private CubeDriverFactory() {
		deviceControl = new DeviceControlImpl();
	}

	public static CubeDriverFactory getInstance() {
		if (instance == null) {
			instance = new CubeDriverFactory();
		}
		return instance;
	}

	/**
	 * 设备-命令控制
	 */
	public final DeviceControl getDeviceControl() {
		if (deviceControl == null) {
			return null;
		}
		return deviceControl;
	}

}
