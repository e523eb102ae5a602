// Stand-in for the Newland device SDK (no registry serves it): what a driver needs to reach a device.
package com.newland.mtype.conn;

import java.util.Set;

public interface DeviceConnParams {
	DeviceConnType getConnectType();

	String getParam(String key);

	Set getParamKeys();
}
