// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): a channel to an application on the secure element.
package com.chinamobile.bluetoothapi;

import java.io.IOException;

public interface IChannel {
	void close();

	byte[] transmit(byte[] apdu) throws IOException;

	boolean isClosed();

	/** The answer to the SELECT that opened the channel, or null. */
	byte[] receive();
}
