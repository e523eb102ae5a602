// Stand-in for the Newland device SDK (no registry serves it): told when the BLE link comes up or goes down.
package com.newland.mtype.conn;

public interface BluetoothConnectListener {
	void isConnected(boolean isConnected, int status);
}
