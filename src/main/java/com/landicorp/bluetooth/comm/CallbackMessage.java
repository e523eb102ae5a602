/*
 * Carries one queued app callback and its payload to CallbackHandler. data is set for progress and
 * receive events, and the error fields for error events.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationCallBack;

public class CallbackMessage {
	final BleCommunicationManager.CallbackHandler outer;

	public CommunicationCallBack callback = null;
	public byte[] data = null;
	public int errorCode = 0;
	public String errorMessage = null;

	public CallbackMessage(BleCommunicationManager.CallbackHandler callbackHandler, CommunicationCallBack cb) {
		outer = callbackHandler;
		callback = cb;
	}
}
