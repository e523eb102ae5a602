/*
 * Receives LE scan results and reports each address once per search to the listener, with name,
 * RSSI and raw scan record. The address goes into scannedDevices before the listener is read, so a
 * device seen while no listener is set is not reported again in that search.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;

class ScanResultCallback implements BluetoothAdapter.LeScanCallback {

	final BleCommunicationManager outer;

	ScanResultCallback(BleCommunicationManager bleCommunicationManager)
	{
		outer = bleCommunicationManager;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		if ((outer.scannedDevices != null)
				&& (!outer.scannedDevices.containsKey(device.getAddress()))) {
			outer.scannedDevices.put(device.getAddress(), device.getName());
			DeviceInfo di = new DeviceInfo();
			di.setDevChannel(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
			di.setName(device.getName());
			di.setIdentifier(device.getAddress());
			di.setRSSI(rssi);
			di.setScanRecord(scanRecord);

			DeviceSearchListener dsl = (DeviceSearchListener) outer.searchListenerRef
					.get();
			if (dsl != null) {
				new StringBuilder("Name = ").append(device.getName()).append(" address = ").append(device.getAddress()).append(" rssi = ").append(rssi).append(" scanRecord = ").append(StringUtil.byte2HexStr(scanRecord));
				dsl.discoverOneDevice(di);
			}
		}
	}
}
