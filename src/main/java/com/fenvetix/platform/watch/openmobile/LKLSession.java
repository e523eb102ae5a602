package com.fenvetix.platform.watch.openmobile;

import java.io.IOException;

/**
 * A connection to one secure element, from which basic or logical channels are opened by
 * application id.
 */
public interface LKLSession {

	/**
	 * Open basic channel.
	 * 
	 * @param bytes
	 *            the aid
	 * @return the channel
	 * @throws IOException
	 *             the iO exception
	 */

	LKLChannel openBasicChannel(byte[] bytes) throws IOException;

	/**
	 * Open logical channel.
	 * 
	 * @param bytes
	 *            the aid
	 * @return the channel
	 * @throws IOException
	 *             the iO exception
	 */

	LKLChannel openLogicalChannel(byte[] bytes) throws IOException;

	/**
	 * Indicate if the Session is closed or not.
	 *
	 * @return true, if is closed
	 */

	boolean isClosed();

	/**
	 * Closes the connection to the Secure Element.
	 */
	void close();

	/**
	 * Disconnect.
	 */
	void disconnect();
}
