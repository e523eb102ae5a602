// Stand-in for the Newland device SDK (no registry serves it): hands out the device connection manager.
package com.newland.me;

import com.newland.me.conn.DeviceConnManagerImpl;

public class ConnUtils {
	public static DeviceConnManager getDeviceManager() {
		return DeviceConnManagerImpl.getInstance();
	}
}
