/*
 * Handles classic discovery broadcasts for the search listener. On API 18 and above, a found
 * device is reported only if its type is LE and its address is not yet in scannedDevices.
 * ScanResultCallback fills the same map, so either path reports an address once per search. Below
 * API 18, found devices are only logged, and a discovery-finished broadcast calls
 * discoverComplete.
 */
package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;

class DeviceFoundReceiver extends BroadcastReceiver {
	final BleCommunicationManager outer;

	DeviceFoundReceiver(BleCommunicationManager bleCommunicationManager)
	{
		outer = bleCommunicationManager;
	}

	@Override
	@SuppressLint("NewApi")
	public void onReceive(Context paramContext, Intent paramIntent) {
		String action = paramIntent.getAction();
		// The listener is read once per broadcast and may be null once collected.
		DeviceSearchListener dsl = (DeviceSearchListener) outer.searchListenerRef
				.get();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice paramBluetoothDevice = (BluetoothDevice) paramIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.w("LEBluetoothManager", "find Device:" +
					paramBluetoothDevice.getName() + ",address:" +
					paramBluetoothDevice.getAddress());
			if(Build.VERSION.SDK_INT>=18){
				//if api >= 18, search only for BLE device
				Log.w("LEBluetoothManager", " api level>=18,level=:" + Build.VERSION.SDK_INT);
				int deviceType = paramBluetoothDevice.getType();
				Log.w("LEBluetoothManager", " device type:" + deviceType);
				if (deviceType == BluetoothDevice.DEVICE_TYPE_LE){
					// The address is recorded only after it was reported, so a device seen while
					// no listener is set can still be reported later.
					if (!(outer.scannedDevices.containsKey(
							paramBluetoothDevice.getAddress())) && (dsl != null)) {
						DeviceInfo di = new DeviceInfo();
						di.setDevChannel(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
						di.setName(paramBluetoothDevice.getName());
						di.setIdentifier(paramBluetoothDevice.getAddress());

						dsl.discoverOneDevice(di);

						outer.scannedDevices.put(paramBluetoothDevice.getAddress(),
								paramBluetoothDevice.getName());
					}

				}
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
				.equals(action)) {
			Log.w("LEBluetoothManager", "start search!");
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
				.equals(action)) {
			Log.w("LEBluetoothManager", "BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
			if (dsl != null) {
				Log.w("LEBluetoothManager", "complete search!");
				dsl.discoverComplete();
			}
		}
	}
}
