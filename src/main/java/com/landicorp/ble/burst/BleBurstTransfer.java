package com.landicorp.ble.burst;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.landicorp.robert.comm.setting.BleCommParam;

import java.lang.ref.WeakReference;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleBurstTransfer {
	private volatile int mtu = 20;
	private volatile int credits = 0;
	private volatile int grantedCredits = 0;
	private BluetoothGatt gatt = null;
	private BluetoothGattCharacteristic characteristic = null;
	private BluetoothGattDescriptor descriptor = null;
	private WeakReference listenerRef = new WeakReference(null);
	protected static java.util.UUID uuidFromShort(String uuid) {
		if (!uuid.matches(".{4}")) {
			return null;
		}
		String fullStringUUID = new String("0000" + uuid
				+ "");
		return java.util.UUID.fromString(fullStringUUID);
	}

	// 用于开启通知的描述符
	protected static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuidFromShort("");
	private Object lock = new Object();

	/**
	 *
	 * @return The Maximum Transmission Unit, dynamically negotiated with the peripheral.
	 */
	public int getMtu() {
		synchronized (lock) {
			return mtu;
		}
	}

	public boolean sendPacket(byte[] data, BluetoothGattCharacteristic ctrl) {
		synchronized (lock) {
			boolean ret = false;
			if (gatt != null) {
				credits--;
				Log.w("ReliableBurstData", "after write credit = " + credits);
				ctrl.setValue(data);
				ret = gatt.writeCharacteristic(ctrl);
			}
			return ret;
		}
	}

	public boolean hasCredit() {
		synchronized (lock) {
			return (credits > 0);
		}

	}

	/**
	 * This method should be called whenever data is received. It detects specially-formatted packets, containing
	 * credit-provisioning/MTU-negotiation responses. When such packets are received, the BleBurstTransfer instance's
	 * internal credit count and MTU size are updated. If the data does not fit the specially-formatted packets, or is invalid,
	 * no action is taken.
	 *
	 * @param rawData This should be set to the raw packet data.
	 * @param offset  The offset of the data portion within rawData.
	 * @param length  The size in bytes of the data portion.
	 *
	 * @return An int indicating what type of packet was detected: this int will be greater than zero if the packet was
	 * a specially-formatted packet, indicating that the your app should not handle the data itself. It will be a
	 * non-positive integer if normal app data processing can continue.
	 */
	public int parseResponse(byte[] rawData, int offset, int length, BleCommParam params) {
		int ret = 0;
		synchronized (lock) {
			if (rawData == null) {
				ret = -1;
				// 数据为空
			} else if (offset + length > rawData.length) {
				// 数据小于指定长度
				ret = -2;
			} else if (length < 2) {
				// 数据过短
				ret = -3;
			} else if (rawData[offset] != 0x00) {
				ret = 0;
			} else if (rawData[offset + 1] == 0x03) {
				ret = 3;
				credits = 0;
				mtu = 20;
			} else if (rawData[offset + 1] == 0x24 && length >= 5) {
				ret = 4;
				int lenth = 0;
				lenth |= (rawData[offset + 2] << 8) & 0xff00;
				lenth |= rawData[offset + 3] & 0x00ff;
				lenth &= 0x0000ffff;
				lenth -= 3;
				if (lenth < 20) {
					mtu = 20;
				} else {
					if (params != null) {
						mtu = params.XCP_getMtu();
						if (mtu == 0) {
							mtu = lenth;
						}
					} else {
						mtu = lenth;
					}
				}
				int additionalNumCredits = rawData[offset + 4] & 0xff;
				grantedCredits = additionalNumCredits;
				credits += additionalNumCredits;
				Log.e("ReliableBurstData", " credit = " + credits + "| add = " + additionalNumCredits + "" + mtu);
			} else {
				ret = 0;

			}
		}
		return ret;
	}

	public boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		boolean ret = false;
		synchronized (lock) {
			this.gatt = gatt;
			this.characteristic = characteristic;
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor == null) {
				Log.e("ReliableBurstData", "getDescriptor failure...");
				ret = false;
			} else {
				if (!gatt.setCharacteristicNotification(characteristic, true)) {
					Log.e("ReliableBurstData", "setCharacteristicNotification failure...");
					ret = false;
				} else {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					if (!gatt.writeDescriptor(descriptor)) {
						Log.e("ReliableBurstData", "setCharacteristicNotification failure...");
						ret = false;

					} else {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	public boolean sendAirpatchEnd() {
		boolean ret = false;
		synchronized (lock) {
			characteristic.setValue(new byte[] { 0x03 });
			if (!gatt.writeCharacteristic(characteristic)) {
				Log.e("ReliableBurstData", " writeCharacteristic airpatch 0x03 failure.");
				ret = false;
			} else {
				Log.e("ReliableBurstData", " writeCharacteristic airpatch 0x03.");
				ret = true;
			}
		}
		return ret;
	}

	public boolean sendAirpatchStart() {
		boolean ret = false;
		synchronized (lock) {
			characteristic.setValue(new byte[] { 0x24 });
			if (!gatt.writeCharacteristic(characteristic)) {
				Log.e("ReliableBurstData", " writeCharacteristic for airpatch 0x24 failure.");
				ret = false;
			} else {
				Log.e("ReliableBurstData", " writeCharacteristic for airpatch 0x24");
				ret = true;
			}
		}
		return ret;
	}
}
