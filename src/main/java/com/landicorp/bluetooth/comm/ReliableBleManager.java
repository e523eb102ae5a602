/*
 * Supplies the reliable Bluetooth LE channel as a singleton whose GATT events go to a
 * ReliableGattCallback. writeData sends a buffer as one GATT reliable write: it begins the
 * transaction, writes 20-byte pieces one at a time and waits for the callback to acknowledge each
 * piece before the next. It then executes the transaction, and it aborts the transaction when a
 * piece fails. writeData and the callback meet on writeLock, writeAck and lastWrittenData.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

@SuppressLint("NewApi")
public class ReliableBleManager extends BleCommunicationManager {

	private static ReliableBleManager instance2 = null;
	/**
	 * Outer lock held for a whole reliable write, so concurrent writeData calls run their
	 * transactions one after another. writeLock is taken inside it.
	 */
	protected final Object writeLock2 = new Object();
	protected final BluetoothGattCallback gattCallback2;

	protected ReliableBleManager(Context context) {
		super(context);

		gattCallback2 = new ReliableGattCallback(this);
	}

	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RELIABLE;
	}

	public static synchronized ReliableBleManager getInstance(Context context) {
		if (instance2 != null) {
			return instance2;
		} else if (context != null) {
			instance2 = new ReliableBleManager(context);
			return instance2;
		} else {
			return null;
		}
	}

	public static synchronized ReliableBleManager refreshGatt() {
		return (instance2 != null) ? instance2 : null;
	}


	@Override
	protected boolean connectDevice(String bluetoothAddress) {

		try {
			bluetoothDevice = bluetoothAdapter
					.getRemoteDevice(bluetoothAddress);

			gatt = bluetoothDevice.connectGatt(context, false, gattCallback2);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected int writeData(byte[] data) {
		int ret = 0;

		if (data == null) {
			ret = -1;
		} else {
			int frameLen = 20;

			int length = data.length;

			// Ceiling division: 45 bytes give packetSum 3 and pieces of 20, 20 and 5. With 0 bytes
			// there are no pieces, but the transaction is still begun and executed.
			int packetSum = (length + frameLen - 1) / frameLen;
			// Local copies keep the whole write on one GATT object and one characteristic, even if
			// the fields change meanwhile.
			BluetoothGatt gatts = gatt;
			BluetoothGattCharacteristic characteristic = writeCharacteristic;
			if ((gatts != null) && (characteristic != null)) {
				synchronized (writeLock2) {
					if (!gatts.beginReliableWrite()) {
						Log.e("LEBluetoothManager_Reliable",
								"[XXX] beginReliableWrite failure.");
						ret = -6;
					} else {
						synchronized (writeLock) {
							int index = 1;
							for (int offset = 0; offset < length; offset += frameLen) {
								if (index == packetSum)
									frameLen = length - offset;
								else {
									frameLen = 20;
								}

								lastWrittenData = new byte[frameLen];
								System.arraycopy(data, offset, lastWrittenData,
										0, frameLen);
								
								characteristic.setValue(lastWrittenData);

								// writeAck is cleared before each write so that only the callback
								// for this piece can set it. The wait releases writeLock, which
								// lets onCharacteristicWrite take it, set writeAck and notify,
								// while writeLock2 stays held.
								writeAck = false;
								if (!gatts.writeCharacteristic(characteristic)) {
									Log.e("LEBluetoothManager_Reliable",
											"[XXX]WriteData writeCharacteristic failure.");
									gatts.abortReliableWrite(bluetoothDevice);
									ret = -3;
									return ret;
								}
								try {
									writeLock.wait(3000L);
								} catch (Exception e) {
									Log.e("LEBluetoothManager_Reliable",
											"mBTWriteLock wait interrupt : "
													+ e.toString());
									e.printStackTrace();

									gatts.abortReliableWrite(bluetoothDevice);

									ret = -4;
									return ret;
								}
								
								// If the 3000 ms wait ends with no notify, writeAck stays false
								// and the write aborts with -5.
								if (writeAck) {
									index++;
								} else {
									Log.e("LEBluetoothManager_Reliable",
											"mBTWriteLock wait failure...");

									gatts.abortReliableWrite(bluetoothDevice);

									ret = -5;
									return ret;
								}
							}

							if (!gatts.executeReliableWrite()) {
								Log.e("LEBluetoothManager_Reliable",
								"[XXX] executeReliableWrite failure.");
								ret = -7;
							}
						}
					}
				}
			} else {
				Log.e("LEBluetoothManager_Reliable",
						"[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");

				ret = -2;
			}
		}

		return ret;
	}
}
