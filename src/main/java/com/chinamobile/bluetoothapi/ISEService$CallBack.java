package com.chinamobile.bluetoothapi;

/**
 * CallBack interface implemented by application to receive callback when the
 * communication with the seservice is established
 * 
 */
public interface ISEService$CallBack {

	/**
	 * Called when the connection to the seservice is established.
	 * 
	 * @param serviceConnected
	 *            the seservice connected
	 */
	void onServiceConnected(ISEService serviceConnected);
}
