/*
 * No-argument callback that LDBLEStateReceiver invokes on each broadcast it receives.
 */
package com.landicorp.android.landibandb3sdk;

public interface StateListener {
	void onStateChanged();
}
