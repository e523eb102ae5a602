// Stand-in for the Newland device SDK (no registry serves it): how a device is reached.
package com.newland.mtype.conn;

public enum DeviceConnType {
	BLUETOOTH_BLE
}
