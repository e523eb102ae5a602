/*
 * Supplies the vendor Bluetooth LE channel as a singleton that sends data through a
 * BleBurstTransfer and an extra airPatch characteristic. During connection, VendorGattCallback
 * sets up notifications. It then moves burstState from 0 to 4 as airPatch writes and responses
 * arrive, and sets canSendBurst at 4. writeData waits for that flag, then sends MTU-sized pieces.
 * Each piece goes out only when the transfer reports credit, and each must be acknowledged through
 * writeLock and writeAck before the next.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.landicorp.ble.burst.BleBurstTransfer;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@SuppressLint("NewApi")
public class VendorBleManager extends BleCommunicationManager {

	/**
	 * Starts as connected and is set to connected again each time services are discovered.
	 */
	protected volatile int connectionState = BluetoothProfile.STATE_CONNECTED;
	protected Set enabledCharacteristics = new HashSet();

	protected static final UUID airPatchCharacteristicUuid = UUID
			.fromString("49535343-aca3-481c-91ec-d85e28a60318");

	protected volatile BluetoothGattCharacteristic airPatchCharacteristic = null;
	protected volatile BluetoothGattDescriptor airPatchDescriptor = null;

	private static VendorBleManager instance3 = null;

	protected BleBurstTransfer burstTransmitter = new BleBurstTransfer();

	protected final BluetoothGattCallback gattCallback3;

	protected VendorBleManager(Context context) {
		super(context);

		gattCallback3 = new VendorGattCallback(this);
	}

	public static synchronized VendorBleManager getInstance(Context context) {
		if (instance3 != null) {
			return instance3;
		} else if (context != null) {
			instance3 = new VendorBleManager(context);
			return instance3;
		} else {
			return null;
		}
	}

	public static synchronized VendorBleManager refreshGatt() {
		return (instance3 != null) ? instance3 : null;
	}

	@Override
	protected boolean connectDevice(String bluetoothAddress) {

		try {
			bluetoothDevice = bluetoothAdapter
					.getRemoteDevice(bluetoothAddress);

			gatt = bluetoothDevice.connectGatt(context, false, gattCallback3);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR;
	}

	/**
	 * Handshake stage advanced by VendorGattCallback; canSendBurst becomes true only when it
	 * reaches 4. Both are reset, burstState to 0 and canSendBurst to false, when a connection
	 * completes.
	 */
	int burstState = 0;
	boolean canSendBurst = false;

	@Override
	protected int writeData(byte[] data) {
		int ret = 0;

		// The no-response write type is forced here, even before the data is checked.
		if (writeCharacteristic != null && writeCharacteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
			writeCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		// 等待突发传输握手完成，最多约10秒
		for (int i = 0; i < 1000; i++) {
			// The wait ends early once canSendBurst is true. If it never becomes true, the write
			// goes ahead after 1000 sleeps of 10 ms, and a null buffer also waits before returning
			// -1.
			if (canSendBurst) {
				Log.w("LEBluetoothManager_Vendor", " >>> now can send data...");
				break;
			}
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		// The piece size comes from the burst transfer's MTU, read after the handshake wait.
		final int frameLen = burstTransmitter.getMtu();

		if (data == null) {
			ret = -1;
		} else {
			
			int length = data.length;

			// With an MTU of 20, 45 bytes give packetSum 3 and pieces of 20, 20 and 5, and after
			// the last piece offset reaches 60, which ends the loop. An empty buffer sends nothing
			// and returns 0.
			int packetSum = (length + frameLen - 1) / frameLen;
			BluetoothGatt gatts = gatt;
			BluetoothGattCharacteristic characteristic = writeCharacteristic;
			if ((gatts != null) && (characteristic != null)) {
				synchronized (writeLock) {
					int index = 1;
					for (int offset = 0; offset < length;) {
						int size;
						if (index == packetSum) {
							size = length - offset;
						} else {
							size = frameLen;
						}

						// 等待发送额度，最多约6秒
						for (int jj = 0; jj < 600; jj++) {
							if (burstTransmitter.hasCredit()) {
								Log.w("LEBluetoothManager_Vendor", " >>> now can send it...");
								break;
							}else{
								Log.w("LEBluetoothManager_Vendor", " >>> can not send reliable data...");
							}

							try {
								Thread.sleep(10L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Credit is checked once more after the wait, and if there is still none
						// the method returns -8 without sending this piece.
						if (!burstTransmitter.hasCredit()) {
							Log.e("LEBluetoothManager_Vendor", " >>> send reliable data fail...");
							ret = -8;
							return ret;
						}

						lastWrittenData = new byte[size];
						System.arraycopy(data, offset, lastWrittenData, 0, size);

						// Cleared before sending so that only onCharacteristicWrite for this piece
						// can set it. The wait below releases writeLock so that callback can run.
						writeAck = false;
						
						new StringBuilder(">>> Ready to writeCharacteristic...size = ").append(lastWrittenData.length);

						if (!burstTransmitter.sendPacket(lastWrittenData, characteristic)) {
							Log.e("LEBluetoothManager_Vendor",
									"[XXX]WriteData writeCharacteristic failure.");
							ret = -3;

							return ret;
						}

						try {
							writeLock.wait(6000L);
						} catch (Exception e) {
							Log.e("LEBluetoothManager_Vendor",
									"mBTWriteLock wait interrupt 3: "
											+ e.toString());
							e.printStackTrace();

							ret = -4;
							return ret;
						}

						// Only an acknowledged piece advances offset and index. If the 6000 ms
						// wait ends without a successful confirmation, writeAck is false and the
						// method returns -5.
						if (writeAck) {
							offset += frameLen;
							index++;
							continue;
						}
						Log.e("LEBluetoothManager_Vendor",
								"mBTWriteLock wait failure 3: ");

						ret = -5;
						return ret;
					}
					
					
				}

			} else {
				Log.e("LEBluetoothManager_Vendor",
						"[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");

				ret = -2;
			}
		}
		return ret;
	}
}
