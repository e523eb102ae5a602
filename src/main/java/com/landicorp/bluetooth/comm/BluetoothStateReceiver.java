/*
 * Wakes startSearch, which waits on searchLock after asking the adapter to turn on, when an
 * adapter state broadcast arrives.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothStateReceiver extends BroadcastReceiver
{
	final BleCommunicationManager outer;

	BluetoothStateReceiver(BleCommunicationManager bleCommunicationManager)
	{
		outer = bleCommunicationManager;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		if (paramIntent.getAction().equals(
				BluetoothAdapter.ACTION_STATE_CHANGED)) {
			int cbStatus = paramIntent.getIntExtra(
					BluetoothAdapter.EXTRA_STATE,
					-2147483648);

			// Notifying needs the monitor. States 12 and 10 wake the waiter, while 11 and 13 leave
			// it waiting. Any other value, including the -2147483648 default for a missing extra,
			// is logged and also wakes it; startSearch then checks isEnabled itself.
			synchronized (outer.searchLock) {
				switch (cbStatus)
				{
					case 12:
						outer.searchLock.notify();
						break;
					case 10:
						outer.searchLock.notify();
						break;
					case 11:

					case 13:

						break;
					default:
						Log.e("LEBluetoothManager", "[XXX]mBluetoothStatusReceiver: default error :" +
								cbStatus);
						outer.searchLock.notify();
				}
			}
		}
	}
}
