/*
 * Posted on the main looper by startSearch to end the scan after its timeout. If stopSearch
 * already ended the scan, scanning is false and nothing happens. Otherwise the scan stops and,
 * when reportComplete is set, the listener gets discoverComplete.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;

class ScanStopTask implements Runnable {
	final BleCommunicationManager outer;

	private final boolean reportComplete;
	ScanStopTask(BleCommunicationManager bleCommunicationManager, boolean reportComplete) {
		outer = bleCommunicationManager;
		this.reportComplete = reportComplete;
	}

	@Override
	public void run() {
		if (outer.scanning) {
			if (BleCommunicationManager.bluetoothAdapter != null) {
				BleCommunicationManager.bluetoothAdapter.stopLeScan(outer.leScanCallback);
			}
			outer.scanning = false;
			if (reportComplete) {
				DeviceSearchListener dsl = (DeviceSearchListener) outer.searchListenerRef
						.get();
				if (dsl != null){
					dsl.discoverComplete();
				}
			}
		}
	}
}
