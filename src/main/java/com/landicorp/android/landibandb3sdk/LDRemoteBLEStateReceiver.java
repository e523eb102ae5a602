/*
 * Reads a BleResultState from the "REMOTE_DEVICE_BLE_STATE_KEY" extra, maps it to an integer code
 * and a connected flag, and passes both to the static mBluetoothConnectListener on
 * LDLKLBandControllerProxy when that listener is set.
 */
package com.landicorp.android.landibandb3sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.android.landibandb3sdk.services.command.BleResultState;

/**
 * Turns a serialized BleResultState into the (connected, code) pair given to the shared
 * connect listener.
 */
public class LDRemoteBLEStateReceiver extends BroadcastReceiver{
	@Override

	public void onReceive(Context context, Intent intent) {
		BleResultState state = (BleResultState) intent.getSerializableExtra(
				"REMOTE_DEVICE_BLE_STATE_KEY");
		Log.e("LDBLEStateReceiver", "BleResultState:" + state);
		// Codes: connect success 1, disconnect 0, connect failed 6, reconnect failed 3, reconnect
		// success 4, reconnect disconnect 2, and both timeouts share 5, so the code alone cannot
		// tell the two timeouts apart.
		int states = 0;
		// Only the connect-success and reconnect-success cases set this to true; a state with no
		// case leaves code 0 and false.
		boolean b = false;
		switch (state) {
			case BLE_RESULT_STATE_CONNECT_SUCCESS:
				states = 1;
				b = true;
				break;
			case BLE_RESULT_STATE_DISCONNECT:
				states = 0;
				break;
			case BLE_RESULT_STATE_CONNECT_FAILED:
				states = 6;
				break;
			case BLE_RESULT_STATE_CONNECT_TIME_OUT:
				states = 5;
				break;
			case BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED:
				states = 3;
				break;
			case BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS:
				states = 4;
				b = true;
				break;
			case BLE_RESULT_STATE_RECONNECT_CONNECT_TIME_OUT:
				states = 5;
				break;
			case BLE_RESULT_STATE_RECONNECT_DISCONNECT:
				states = 2;
				break;
		}
		if(LDLKLBandControllerProxy.mBluetoothConnectListener !=null)
			LDLKLBandControllerProxy.mBluetoothConnectListener.isConnected(b, states);
	}
}
