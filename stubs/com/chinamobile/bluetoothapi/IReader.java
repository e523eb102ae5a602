// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): a secure element reader.
package com.chinamobile.bluetoothapi;

import java.io.IOException;

public interface IReader {
	ISession openSession() throws IOException;

	ISEService getSEService();
}
