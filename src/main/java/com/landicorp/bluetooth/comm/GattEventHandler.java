/*
 * Turns GATT callbacks into progress for openDevice and into data for the exchange threads.
 * Connection runs in steps: link up, service discovery, lookup of the service, the notify
 * characteristic and its descriptor, enabling notifications, and the descriptor write. Only a
 * successful descriptor write sets connectFlag and clears connecting. A failing step instead sets
 * connectFlag false and connecting true and notifies connectLock, so openDevice ends its wait and
 * tries again. After opening, notifications feed rawDataQueue, write confirmations wake writeData,
 * and a disconnect tears the link down.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public class GattEventHandler extends BluetoothGattCallback {
	final BleCommunicationManager outer;

	protected GattEventHandler(BleCommunicationManager bleCommunicationManager)
	{
		outer = bleCommunicationManager;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
										BluetoothGattCharacteristic value) {
		// Only notifications from the notify characteristic are queued; framing is left to
		// RecvThread.
		if (value.getUuid().equals(BleCommunicationManager.notifyCharUuid)) {
			byte[] data = value.getValue();
			new StringBuilder("onCharacteristicChanged len:").append(data.length);
			outer.rawDataQueue.increase(value.getValue());
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
									 BluetoothGattCharacteristic characteristic, int status) {
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
									  BluetoothGattCharacteristic characteristic, int status) {
		// A confirmation that arrives before writeData waits blocks here until the wait releases
		// writeLock.
		synchronized(outer.writeLock) {
			if (characteristic.getUuid().equals(BleCommunicationManager.writeCharUuid)) {
				// A confirmation counts only for status 0 and a value that equals lastWrittenData;
				// otherwise writeData wakes with writeAck false and returns -5.
				if ((status == 0) &&
						(characteristic.getValue().equals(outer.lastWrittenData))) {
					outer.writeAck = true;
				} else {
					Log.e("LEBluetoothManager", "onCharacteristicWrite failure... 1");
					outer.writeAck = false;
				}
				// Notified in both cases so writeData does not sit out its 6 s wait.
				outer.writeLock.notify();
			} else {
				Log.w("LEBluetoothManager", "onCharacteristicWrite..." +
						characteristic.getUuid() + ",status=" +
						status);
				if (status != 0) {
					Log.e("LEBluetoothManager", "onCharacteristicWrite failure... 2");
				}
			}
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gat,
										int status, int newState) {
		// Notifying requires connectLock; openDevice reads the flags set here after its wait ends.
		synchronized (outer.connectLock) {
			new StringBuilder("onConnectionStateChange newState=").append(newState).append(", status=").append(status).append(", gatt=").append(gat);
			// an opened device lost its link
			if ((outer.deviceOpened) &&
					(BluetoothProfile.STATE_DISCONNECTED == newState)) {
				// The link was lost after opening. closeResource skips the disconnect wait because
				// disconnectedByRemote is set, and the loss is reported on a separate thread.
				outer.gattConnected = false;
				outer.disconnectedByRemote = true;
				outer.closeResource();
				new ConnectionLossNotifier(this).start();
			}else {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (BluetoothProfile.STATE_CONNECTED == newState) {
						// Repeated connected events are ignored, so discovery starts once per
						// link.
						if (outer.gattConnected) {
							return;
						}
						if(gat == null){
							Log.e("LEBluetoothManager", "gatt is null!");
						}else{
							outer.gattConnected = true;
							// A started discovery reports in onServicesDiscovered; only a failure
							// to start wakes openDevice here.
							if (!gat.discoverServices()) {
								Log.e("LEBluetoothManager", "[XXX]discoverServices failure.");
								outer.connectFlag = false;
								outer.connecting = true;
								outer.connectLock.notify();
							}
						}
					} else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
						// Disconnected before opening: either the attempt failed or the disconnect
						// requested by openDevice or closeResource finished. Either way the waiter
						// is woken.
						outer.gattConnected = false;
						outer.disconnectedByRemote = true;
						outer.deviceOpened = false;
						outer.connectFlag = false;
						outer.connecting = true;
						outer.connectLock.notify();
					}
				} else {
					// Error status: the attempt counts as failed, and gattConnected follows
					// newState so the failure path knows whether to disconnect first.
					outer.connecting = true;
					if(BluetoothProfile.STATE_CONNECTED == newState){
						outer.gattConnected = true;
					}else if(BluetoothProfile.STATE_DISCONNECTED == newState){
						outer.gattConnected = false;
					}
					outer.connectLock.notify();
				}
			}
		}
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt,
								 BluetoothGattDescriptor descriptor, int status) {
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt bluetoothgatt,
								  BluetoothGattDescriptor bluetoothgattdescriptor, int status) {
		synchronized (outer.connectLock) {
			// Last connection step: status 0 means notifications are on, and openDevice can
			// finish.
			if (status == 0) {
				outer.connectFlag = true;
				outer.connecting = false;
			} else {
				Log.e("LEBluetoothManager", "[XXX]onDescriptorWrite failure.");
				outer.connectFlag = false;
				outer.connecting = true;
			}
			outer.connectLock.notify();
		}
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		synchronized (outer.connectLock) {
			// On success nothing is notified until onDescriptorWrite, unless a lookup or enabling
			// step fails.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				outer.gattService = gatt.getService(BleCommunicationManager.serviceUuid);
				if (outer.gattService == null) {
					Log.e("LEBluetoothManager", "[XXX] no this server UUID." +
							BleCommunicationManager.serviceUuid);
					outer.connectFlag = false;
					outer.connecting = true;
					outer.connectLock.notify();
				} else {
					outer.notifyCharacteristic = outer.gattService.getCharacteristic(BleCommunicationManager.notifyCharUuid);
					if (outer.notifyCharacteristic == null) {
						Log.e("LEBluetoothManager", "[XXX] no this characteristic UUID:" +
								BleCommunicationManager.notifyCharUuid);
						outer.connectFlag = false;
						outer.connecting = true;
						outer.connectLock.notify();
					} else {
						outer.cccdDescriptor = outer.notifyCharacteristic
								.getDescriptor(BleCommunicationManager.descriptorUuid);
						if (outer.cccdDescriptor == null) {
							Log.e("LEBluetoothManager", "[XXX] no this descriptor:" +
									BleCommunicationManager.descriptorUuid);
							outer.connectFlag = false;
							outer.connecting = true;
							outer.connectLock.notify();
						} else if ((!gatt.setCharacteristicNotification(
								outer.notifyCharacteristic, true))
								|| (!outer.cccdDescriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
								|| (!gatt.writeDescriptor(outer.cccdDescriptor))) {
							// Reached when any enabling step fails. The || chain stops at the
							// first failure, so writeDescriptor runs only after the other two
							// succeed.
							Log.e("LEBluetoothManager", "[XXX] read characteristic enable failure." +
									BleCommunicationManager.notifyCharUuid);
							outer.connectFlag = false;
							outer.connecting = true;
							outer.connectLock.notify();
						}
					}
				}
			} else {
				Log.e("LEBluetoothManager", "onServicesDiscovered failure.");
				outer.connectFlag = false;
				outer.connecting = true;
				outer.connectLock.notify();
			}
		}
	}
}
