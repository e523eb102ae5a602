/*
 * Handles the vendor manager's GATT events: it completes the connection steps, confirms data
 * writes and runs the airPatch burst handshake. After service discovery it writes the notify
 * characteristic's CCCD. That descriptor write enables airPatch notifications, and the airPatch
 * descriptor write then sends the airpatch end message and notifies connectLock with connectFlag
 * true. Each connection failure path sets connectFlag false and connecting true and notifies
 * connectLock. Afterwards, airPatch responses and write confirmations move burstState to 4, which
 * lets writeData send.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public class VendorGattCallback extends GattEventHandler {

	final VendorBleManager owner;

	protected VendorGattCallback(VendorBleManager owner) {
		super(owner);

		this.owner = owner;
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// Only airPatch notifications are parsed here, using commParam, and any other
		// characteristic goes to the base handler.
		if (characteristic.getUuid().equals(owner.airPatchCharacteristicUuid)) {
			new StringBuilder("onCharacteristicChanged len:")
					.append(characteristic.getValue().length);

			int ret = owner.burstTransmitter.parseResponse(
					characteristic.getValue(), 0,
					characteristic.getValue().length, owner.commParam);
			// Result 3 moves burstState from 0 to 1 and from 1 to 2, sending airpatch start on the
			// second step. Result 4 moves it from 2 to 3 and from 3 to 4, where canSendBurst opens
			// writeData. Other results or states change nothing.
			if (ret == 3) {
				if (owner.burstState == 0) {
					owner.burstState = 1;
				} else if (owner.burstState == 1) {
					owner.burstTransmitter.sendAirpatchStart();
					owner.burstState = 2;
				}
			} else if (ret == 4) {
				if (owner.burstState == 2) {
					owner.burstState = 3;
				} else if (owner.burstState == 3) {
					owner.burstState = 4;

					owner.canSendBurst = true;
				}
			}
		} else {
			super.onCharacteristicChanged(gatt, characteristic);
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		synchronized (owner.writeLock) {
			// A confirmation for the data characteristic wakes writeData. writeAck is true only
			// for GATT_SUCCESS and a value that equals lastWrittenData.
			if (characteristic.getUuid().equals(owner.writeCharUuid)) {
				if ((status == BluetoothGatt.GATT_SUCCESS)
						&& (characteristic.getValue()
								.equals(owner.lastWrittenData))) {
					owner.writeAck = true;
				} else {
					Log.e("LEBluetoothManager_Vendor",
							"onCharacteristicWrite failure... 3");
					owner.writeAck = false;
				}
				owner.writeLock.notify();
			} else if (characteristic.getUuid().equals(
					owner.airPatchCharacteristicUuid)) {
				Log.w("LEBluetoothManager_Vendor",
						"onCharacteristicWrite..."
								+ characteristic.getUuid() + ",status="
								+ status);

				// Successful airPatch writes advance the same burstState steps as notifications
				// do, so either source can complete a step. A failed status only logs.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (owner.burstState == 0) {
						owner.burstState = 1;
					} else if (owner.burstState == 1) {
						owner.burstTransmitter.sendAirpatchStart();
						owner.burstState = 2;
					} else if (owner.burstState == 2) {
						owner.burstState = 3;
					} else if (owner.burstState == 3) {
						owner.burstState = 4;

						owner.canSendBurst = true;
					}
				} else {
					Log.e("LEBluetoothManager_Vendor",
							"onCharacteristicWrite failure... 4");
				}
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

		// Runs under connectLock, so a thread woken by notify here can resume only after this
		// method returns.
		synchronized (owner.connectLock) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				owner.gattService = gatt.getService(owner.serviceUuid);
				if (owner.gattService == null) {
					Log.e("LEBluetoothManager_Vendor",
							"[XXX] no this server UUID." + owner.serviceUuid);

					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
					return;
				}

				owner.connectionState = BluetoothProfile.STATE_CONNECTED;

				owner.enabledCharacteristics.clear();
				// The success path notifies nothing here, because the connecting thread is
				// released later by onDescriptorWrite.
				owner.notifyCharacteristic = owner.gattService
						.getCharacteristic(owner.notifyCharUuid);
				if (owner.notifyCharacteristic == null) {
					Log.e("LEBluetoothManager_Vendor",
							"[XXX] no this characteristic UUID:"
									+ owner.notifyCharUuid);

					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
				} else {
					owner.cccdDescriptor = owner.notifyCharacteristic
							.getDescriptor(owner.descriptorUuid);
					if (owner.cccdDescriptor == null) {
						Log.e("LEBluetoothManager_Vendor",
								"[XXX] no this characteristic descriptor."
										+ owner.descriptorUuid);

						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
					} else if (!gatt.setCharacteristicNotification(
							owner.notifyCharacteristic, true)) {
						Log.e("LEBluetoothManager_Vendor",
								"[XXX] read characteristic enable failure."
										+ owner.notifyCharUuid);

						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
					} else if (!owner.cccdDescriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
						Log.e("LEBluetoothManager_Vendor",
								"[XXX] read characteristic enable failure."
										+ owner.notifyCharUuid);

						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
					} else if (!gatt.writeDescriptor(owner.cccdDescriptor)) {
						Log.e("LEBluetoothManager_Vendor",
								"[XXX] read characteristic enable failure."
										+ owner.notifyCharUuid);
						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
					}
				}

				// 无论通知特征是否成功，都继续检查 airPatch 特征
				owner.airPatchCharacteristic = owner.gattService
						.getCharacteristic(owner.airPatchCharacteristicUuid);
				// A missing airPatch characteristic fails the connection even when the notify
				// setup succeeded.
				if (owner.airPatchCharacteristic == null) {
					Log.e("LEBluetoothManager_Vendor",
							"[XXX] no this airPatch characteristic UUID:"
									+ owner.airPatchCharacteristicUuid);

					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
					return;
				}

			} else {
				Log.e("LEBluetoothManager_Vendor",
						"onServicesDiscovered failure.");

				owner.connectFlag = false;
				owner.connecting = true;
				owner.connectLock.notify();
				return;
			}
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {

		synchronized (owner.connectLock) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The notify CCCD write has finished, so the next step enables airPatch
				// notifications. Their descriptor write returns to the next branch.
				if (descriptor.getCharacteristic().getUuid()
						.equals(owner.notifyCharUuid)) {

					if (!owner.burstTransmitter.enableNotification(gatt,
							owner.airPatchCharacteristic)) {
						Log.e("LEBluetoothManager_Vendor",
								"[XXX] airPatch characteristic enable failure."
										+ owner.descriptorUuid);

						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
						return;
					}

				} else if (descriptor.getCharacteristic().getUuid()
						.equals(owner.airPatchCharacteristicUuid)) {
					// The connection succeeds only if sendAirpatchEnd returns true. burstState and
					// canSendBurst are reset before the woken thread can reacquire connectLock, so
					// that thread always starts from a fresh handshake.
					if (owner.burstTransmitter.sendAirpatchEnd()) {
						owner.connectFlag = true;
						owner.connecting = false;
						owner.connectLock.notify();
						owner.burstState = 0;
						owner.canSendBurst = false;
					} else {
						Log.e("LEBluetoothManager_Vendor",
								"[XXX]enableReliableBurstTransmit failure."
										+ descriptor.getCharacteristic()
												.getUuid());
						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
						return;
					}

				} else {
					// A descriptor write for any other characteristic counts as a failed
					// connection.
					Log.e("LEBluetoothManager_Vendor",
							"[XXX]onDescriptorWrite wrong object."
									+ descriptor.getCharacteristic().getUuid());

					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
				}

			} else {
				Log.e("LEBluetoothManager_Vendor",
						"[XXX]onDescriptorWrite failure."
								+ descriptor.getUuid());

				owner.connectFlag = false;
				owner.connecting = true;
				owner.connectLock.notify();
				return;
			}

		}

	}

}
