/*
 * Reports a lost link as onError 20 directly on a new thread, because closeResource has already
 * removed callbackHandler.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationCallBack;

class ConnectionLossNotifier
		extends Thread
{
	final GattEventHandler outer;

	ConnectionLossNotifier(GattEventHandler gattEventHandler)
	{
		outer = gattEventHandler;
	}

	@Override
	public void run() {
		if ((outer.outer.callbackRef != null) &&
				(outer.outer.callbackRef.get() != null)) {
			((CommunicationCallBack) outer.outer.callbackRef.get())
					.onError(20,
							"Remote device connection loss.");
		}
	}
}
