/*
 * Handles GATT events for a BleVendorRawManager and writes the results back into its fields. After
 * service discovery it enables notifications on the notify characteristic by writing its
 * descriptor. That completion enables the burst characteristic through BleBurstTransfer, and the
 * completion on the burst characteristic sends the airpatch end and reports the connection. Setup
 * failures set connectFlag false and connecting true and notify connectLock. Data write
 * confirmations wake writeData through writeLock, and burst events step burstState toward 4, where
 * canSend is set.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

public class GattCallback extends GattEventHandler {
	final BleVendorRawManager owner;

	protected GattCallback(BleVendorRawManager target) {
		super(target);
		this.owner = target;
	}
	/**
	 * Overridden with an empty body, so reliable-write completions do nothing here.
	 */
	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	}
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		
		// Burst notifications are parsed by burstTransmitter. Result 3 moves burstState from 0 to
		// 1 and from 1 to 2, and result 4 moves it from 2 to 3 and from 3 to 4. Any other result,
		// or a state that does not match, changes nothing. Other characteristics go to the parent
		// handler.
		if (characteristic.getUuid().equals(BleVendorRawManager.SERVICE_UUID)) {//Airpatch callback...
			Log.d("LEBluetoothManager_VendorRaw", "onCharacteristicChanged len:" + characteristic.getValue().length);
			int rest = owner.burstTransmitter.parseResponse(characteristic.getValue(), 0, characteristic.getValue().length, owner.commParam);
			if (rest == 3) {
				if (owner.burstState == 0) {
					owner.burstState = 1;
				} else if (owner.burstState == 1) {
					// Entering state 2 sends the airpatch start, so a second result 3 is needed
					// before it goes out.
					owner.burstTransmitter.sendAirpatchStart();
					owner.burstState = 2;
				}
			} else if (rest == 4) {
				if (owner.burstState == 2) {
					owner.burstState = 3;
				} else if (owner.burstState == 3) {
					owner.burstState = 4;
					owner.canSend = true;
					//ready to send...
				}
			}
		} else {
			super.onCharacteristicChanged(gatt, characteristic);
		}
	}
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status) {
		synchronized(owner.writeLock) {
			// writeAck records whether the data packet write succeeded and passed the comparison
			// with lastWrittenData; notify wakes the waiting writeData either way.
			if (characteristic.getUuid().equals(BleVendorRawManager.writeCharUuid)) {
				if ((status == BluetoothGatt.GATT_SUCCESS) 
				    && (characteristic.getValue().equals(owner.lastWrittenData))) {
					owner.writeAck = true;
				} else {
					Log.e("LEBluetoothManager_VendorRaw", "onCharacteristicWrite failure... 5");
					owner.writeAck = false;
				}
				owner.writeLock.notify();
			} else if (characteristic.getUuid().equals(BleVendorRawManager.SERVICE_UUID)) {//Airpatch...
				Log.w("LEBluetoothManager_VendorRaw", "onCharacteristicWrite..." + characteristic.getUuid() + 
						",status=" + status);
				// Successful writes step the same burstState chain as notifications, one step per
				// success with no result code needed; failures only log.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					
					if (owner.burstState == 0) {
						owner.burstState = 1;
					}else if (owner.burstState == 1) {
						owner.burstTransmitter.sendAirpatchStart();
						owner.burstState = 2;
					}else if (owner.burstState == 2) {
						owner.burstState = 3;
					} else if (owner.burstState == 3) {
						owner.burstState = 4;
						owner.canSend = true;
						//ready to send...
					}
					
				} else {
					Log.e("LEBluetoothManager_VendorRaw", "onCharacteristicWrite failure... 6");
				}
			}
		}
	}
	/**
	 * Success paths here do not notify connectLock; the connection is reported later from
	 * onDescriptorWrite.
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		synchronized(owner.connectLock) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				owner.gattService = gatt.getService(BleVendorRawManager.serviceUuid);
				if (owner.gattService == null) {
					Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this server UUID." + BleVendorRawManager.serviceUuid);
					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
					return;
				}
				owner.state = 2;
				owner.handles.clear();
				
				owner.notifyCharacteristic = owner.gattService.getCharacteristic(BleVendorRawManager.notifyCharUuid);
				if (owner.notifyCharacteristic == null) {
					Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this characteristic UUID:" + BleVendorRawManager.notifyCharUuid);
					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
				} else {
					owner.cccdDescriptor = owner.notifyCharacteristic.getDescriptor(BleVendorRawManager.descriptorUuid);
					if (owner.cccdDescriptor == null) {
						Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this characteristic descriptor." + BleVendorRawManager.descriptorUuid);
						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
					} else {
						// Notifications are enabled in three steps: register them locally, put the
						// enable value in the CCCD, then write that descriptor to the peripheral.
						// The first step that fails is reported as a connection failure.
						if (!gatt.setCharacteristicNotification(owner.notifyCharacteristic, true)) {
							Log.e("LEBluetoothManager_VendorRaw", "[XXX] read characteristic enable failure." + BleVendorRawManager.notifyCharUuid);
							owner.connectFlag = false;
							owner.connecting = true;
							owner.connectLock.notify();
							
						}else if (!owner.cccdDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)){
							Log.e("LEBluetoothManager_VendorRaw", "[XXX] read characteristic enable failure." + BleVendorRawManager.notifyCharUuid);
							owner.connectFlag = false;
							owner.connecting = true;
							owner.connectLock.notify();
						}else if (!gatt.writeDescriptor(owner.cccdDescriptor)) {
							Log.e("LEBluetoothManager_VendorRaw", "[XXX] read characteristic enable failure." + BleVendorRawManager.notifyCharUuid);
							owner.connectFlag = false;
							owner.connecting = true;
							owner.connectLock.notify();
						}
					}
				}
					
				// Runs whatever happened above; onDescriptorWrite later passes this characteristic
				// to enableNotification.
				owner.airPatchCharacteristic = owner.gattService.getCharacteristic(BleVendorRawManager.SERVICE_UUID);
				if (owner.airPatchCharacteristic == null) {
					Log.e("LEBluetoothManager_VendorRaw", "[XXX] no this airPatch characteristic UUID:" + BleVendorRawManager.SERVICE_UUID);
					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
				}
				
				
			} else {
				Log.e("LEBluetoothManager_VendorRaw", "onServicesDiscovered failure.");
				owner.connectFlag = false;
				owner.connecting = true;
				owner.connectLock.notify();
			}
		}
	}
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Descriptor completions are expected first for the notify characteristic, then for the
		// burst characteristic. Any other descriptor, or a status other than success, counts as a
		// connection failure.
		synchronized(owner.connectLock) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if(descriptor.getCharacteristic().getUuid().equals(BleVendorRawManager.notifyCharUuid)){
					//Do enable ReliableBurstTransmit...
					if (!owner.burstTransmitter.enableNotification(gatt, owner.airPatchCharacteristic)) {
						Log.e("LEBluetoothManager_VendorRaw", "[XXX] airPatch characteristic enable failure." + BleVendorRawManager.descriptorUuid);
						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
					}
				}else if (descriptor.getCharacteristic().getUuid().equals(BleVendorRawManager.SERVICE_UUID)) {
					// The connection is reported only once the airpatch end is sent. burstState
					// and canSend are then reset inside connectLock, so writeData waits for a new
					// handshake and the woken thread resumes only after the reset.
					if (owner.burstTransmitter.sendAirpatchEnd()) {
						owner.connectFlag = true;
						owner.connecting = false;
						owner.connectLock.notify();
						//reset initial states...
						owner.burstState = 0;
						owner.canSend = false;
					} else {
						Log.e("LEBluetoothManager_VendorRaw", "[XXX]enableReliableBurstTransmit failure." + descriptor.getCharacteristic().getUuid());
						owner.connectFlag = false;
						owner.connecting = true;
						owner.connectLock.notify();
					}
				} else {
					Log.e("LEBluetoothManager_VendorRaw", "[XXX]onDescriptorWrite wrong object." + descriptor.getCharacteristic().getUuid());
					owner.connectFlag = false;
					owner.connecting = true;
					owner.connectLock.notify();
				}
			}else{
				Log.e("LEBluetoothManager_VendorRaw", "[XXX]onDescriptorWrite failure." + descriptor.getUuid());
				owner.connectFlag = false;
				owner.connecting = true;
				owner.connectLock.notify();
			}
		}
	}
}
