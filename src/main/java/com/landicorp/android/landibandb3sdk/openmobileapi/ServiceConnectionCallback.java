/*
 * Adapts SEService connection events to an SEServiceCreateCallBack and releases the factory's
 * static reference to itself.
 */
package com.landicorp.android.landibandb3sdk.openmobileapi;

final class ServiceConnectionCallback implements SEService.Callback {
	final SEServiceCreateCallBack callback;
	
	ServiceConnectionCallback(SEServiceCreateCallBack callback) {
		this.callback = callback;
	}

	@Override
	public final void onConnected(SEService seService) {
		LDSEServiceFactory.pendingCallback = null;
		callback.serviceConnected(seService);
	}

	
	@Override
	public final void onDisconnected() {
		// Disconnection only drops the static reference; the wrapped callback is not told.
		LDSEServiceFactory.pendingCallback = null;
	}
}
