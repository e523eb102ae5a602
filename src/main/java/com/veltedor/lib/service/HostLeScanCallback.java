package com.veltedor.lib.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class HostLeScanCallback implements BluetoothAdapter.LeScanCallback{

	private HostMonitor monitor;

	HostLeScanCallback(HostMonitor hm){
		super();
		monitor=hm;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int i, byte[] abyte) {
		if (device==null||HostMonitor.linkerUtils==null)
			return;
		// Seeing the saved device ends the scan. The timer is stopped first because startTimer
		// ignores calls while one exists, then restarted so a connect attempt runs after 100 ms.
		if(device.getAddress().equals(monitor.savedAddress)){
			monitor.bluetoothAdapter.stopLeScan(monitor.leScanCallback);
			monitor.scanning = false;
			monitor.stopTimer();
			monitor.startTimer(100);
		}
	}

}
