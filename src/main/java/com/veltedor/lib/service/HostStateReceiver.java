package com.veltedor.lib.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth state for HostMonitor, which registers it on itself: turning Bluetooth off stops the
 * reconnect scan and timer; turning it on scans again for the saved watch.
 */
final class HostStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!(context instanceof HostMonitor)
				|| !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			return;
		}
		HostMonitor monitor = (HostMonitor) context;
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		if (state == BluetoothAdapter.STATE_OFF) {
			monitor.scanning = false;
			monitor.stopTimer();
		} else if (state == BluetoothAdapter.STATE_ON && HostMonitor.linkerUtils != null) {
			monitor.loadAddress();
			if (!monitor.savedAddress.equals("") && !HostMonitor.linkerUtils.isConnected()) {
				monitor.startScan();
			}
		}
	}
}
