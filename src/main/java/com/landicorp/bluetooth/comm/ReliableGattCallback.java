/*
 * Routes GATT write confirmations to the reliable manager. Each characteristic write wakes the
 * writeData thread waiting on writeLock, with writeAck set only when the status is 0 and the value
 * equals lastWrittenData.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class ReliableGattCallback extends GattEventHandler {

	final ReliableBleManager owner;

	protected ReliableGattCallback(ReliableBleManager owner) {
		super(owner);
		this.owner = owner;
	}

	/**
	 * Empty, so completion of a reliable write triggers no action here.
	 */
	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		synchronized (owner.writeLock) {
			if ((status == 0)
					&& (characteristic.getValue().equals(owner.lastWrittenData))) {
				owner.writeAck = true;
			} else {
				Log.e("LEBluetoothManager_Reliable",
						"onCharacteristicWrite failure...");
				owner.writeAck = false;
			}
			owner.writeLock.notify();
		}
	}
}
