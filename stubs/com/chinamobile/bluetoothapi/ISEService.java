// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): the SE service: its readers.
package com.chinamobile.bluetoothapi;

public interface ISEService {
	boolean isConnected();

	IReader[] getReaders();

	void shutdown();
}
