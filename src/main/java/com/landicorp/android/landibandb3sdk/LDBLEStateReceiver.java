/*
 * Receives a broadcast, logs its "deviceState" string extra, and, if a StateListener was set
 * through setListener, calls its onStateChanged without passing the state on.
 */
package com.landicorp.android.landibandb3sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LDBLEStateReceiver extends BroadcastReceiver {
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Null until setListener is called; while null, broadcasts are only logged.
	 */
	private StateListener listener;


	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	public LDBLEStateReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String deviceState = intent.getStringExtra("deviceState");
		Log.e(tag, "DeviceState:" + deviceState);
		if (listener != null) {
			listener.onStateChanged();
		}
	}
}
