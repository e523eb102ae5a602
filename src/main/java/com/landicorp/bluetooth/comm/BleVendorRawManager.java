/*
 * Sends data to a BLE peripheral over GATT and paces each packet through a BleBurstTransfer credit
 * scheme. connectDevice starts the connection with a GattCallback, which runs setup and a
 * handshake and records progress in burstState and canSend. writeData waits for canSend and splits
 * the data into MTU-sized packets. For each packet it waits for a credit, sends it, then blocks on
 * writeLock until the callback sets writeAck and notifies. lastWrittenData, writeAck, burstState
 * and canSend are shared between the writing thread and the GATT callback thread.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.landicorp.ble.burst.BleBurstTransfer;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleVendorRawManager extends RawBleManager {
	/**
	 * Looked up as a characteristic inside the service, which is itself found by serviceUuid;
	 * writes and notifications on it drive the burst handshake.
	 */
	protected static final UUID SERVICE_UUID = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");
	protected volatile int state = 2;
	protected Set handles = new HashSet();
	
	
	private static BleVendorRawManager vendorRawInstance = null;
        
	
	/**
	 * Creates the shared instance on first use. A null context before any instance exists yields
	 * null, and once an instance exists the argument is ignored.
	 */
	public static synchronized BleVendorRawManager getVendorRawInstance(Context context) {
		if (vendorRawInstance != null) {
		} else {
			if (context != null) {
				vendorRawInstance = new BleVendorRawManager(context);
			} else {
				vendorRawInstance = null;
			}
		}
		return vendorRawInstance;
	}
	
	/**
	 * Returns the shared instance without creating one, so it stays null until
	 * getVendorRawInstance has succeeded.
	 */
	public static synchronized BleVendorRawManager peekVendorRawInstance(){
		if (vendorRawInstance != null) {
		} else {
			vendorRawInstance = null;
		}
		return vendorRawInstance;
	}
	
	protected BleVendorRawManager(Context context) {
		super(context);
	}
	
	/**
	 * True means only that connectGatt was issued without an exception; the result of the
	 * connection arrives later through vendorRawCallback.
	 */
	@Override
	protected boolean connectDevice(String address) {
		boolean result = false;
		try {
			bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
			gatt = bluetoothDevice.connectGatt(context, false, vendorRawCallback);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW;
	}
	protected final BluetoothGattCallback vendorRawCallback = new GattCallback(this);
	
	protected volatile BluetoothGattCharacteristic airPatchCharacteristic = null;
	protected volatile BluetoothGattDescriptor descriptor = null;
    
	
	/**
	 * Returns 0 on success or a negative code: -1 for null data, -2 for no GATT or write
	 * characteristic, -8 for no credit, -3 when sendPacket refuses, -4 for an interrupted wait and
	 * -5 for no acknowledgement. Packets go out one at a time under writeLock.
	 */
	@Override
	protected int writeData(byte[] data) {
		BluetoothGattCharacteristic initialCharacteristic = this.writeCharacteristic;
		if (initialCharacteristic != null && initialCharacteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
			initialCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		}
		// wait until the burst handshake has finished
		for(int i=0;i<1000;i++){
			// Polls every 10 ms for up to 1000 rounds, about 10 s; the code carries on after the
			// loop whether or not canSend turned true.
			if(canSend){
				Log.w("LEBluetoothManager_VendorRaw", " >>> now can send data...");
				break;
			}
			try{Thread.sleep(10);}catch (InterruptedException e) {e.printStackTrace();}
		}
		int mtu = this.burstTransmitter.getMtu();
		if (data == null) {
			return -1;
		} 
		// Ceiling division: 45 bytes with an MTU of 20 gives 3 packets of 20, 20 and 5 bytes, the
		// last one sized by the flag == pkgs branch.
		int pkgs = (data.length + mtu - 1) / mtu;
		
		BluetoothGatt currentGatt = this.gatt;
    	BluetoothGattCharacteristic characteristic = this.writeCharacteristic;
    	if ((currentGatt == null) || (characteristic == null)) {
    		Log.e("LEBluetoothManager_VendorRaw", "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
    		return -2;
    	}
    	synchronized(writeLock) {
    		int flag = 1;
    		int offset = 0;
    		while(offset < data.length) {
    			int lengthToWrite = 0;
    			if (flag == pkgs) {
    				lengthToWrite = data.length - offset;
    			} else {
    				lengthToWrite = mtu;
    			}
    			
    			int ii = 0;
    			// Up to 600 checks 10 ms apart, about 6 s, for a transmit credit before giving up
    			// with -8.
    			for(ii = 0;ii<600;ii++){
					if(burstTransmitter.hasCredit()){
						Log.w("LEBluetoothManager_VendorRaw", " >>> now can send it...");
						break;
					}
					Log.w("LEBluetoothManager_VendorRaw", " >>> can not send reliable data...");
					try{Thread.sleep(10);}catch (InterruptedException e) {e.printStackTrace();}
				}
    			if(burstTransmitter.hasCredit()){
				}else{
					Log.e("LEBluetoothManager_VendorRaw", " >>> send reliable data fail...");
					return -8;
				}
    			
    			//Bluetooth writes data and wait for a confirmation.
    			lastWrittenData = new byte[lengthToWrite];
    	        // The copy in lastWrittenData is what onCharacteristicWrite compares against when
    	        // it decides writeAck.
    	        System.arraycopy(data, offset, lastWrittenData, 0, lengthToWrite);

    	        // Cleared before sending so that an acknowledgement left over from the previous
    	        // packet cannot satisfy the wait below.
    	        writeAck = false;
    	        Log.d("LEBluetoothManager_VendorRaw", ">>> Ready to writeCharacteristic...size = " + lastWrittenData.length);
    	        
    	        if (burstTransmitter.sendPacket(this.lastWrittenData, characteristic)) {
    	        } else {
    	        	Log.e("LEBluetoothManager_VendorRaw", "[XXX]WriteData writeCharacteristic failure.");
    	        	return -3;
    	        }
    	        
    	        try {
    	        	// wait releases writeLock so the callback can enter its synchronized block and
    	        	// notify; after a 6 s timeout writeAck is still false.
    	        	writeLock.wait(6000);
    	        } catch (Exception e) {
    	        	Log.e("LEBluetoothManager_VendorRaw", "mBTWriteLock wait interrupt 3: " + e.toString());
    	        	e.printStackTrace();
    	        	return -4;
    	        }
    	        if (!writeAck) {
    	        	Log.e("LEBluetoothManager_VendorRaw", "mBTWriteLock wait failure 3: ");
    	        	return -5;
    	        }
    	        
    	        offset += mtu;
				flag++;
			}	
    	}
    	return 0;
	}
	/**
	 * GattCallback advances this and resets it to 0 when a connection completes; canSend turns
	 * true together with the step to 4.
	 */
	int burstState = 0;//0,1,2,3,4->ok
	boolean canSend = false;
	protected BleBurstTransfer burstTransmitter = new BleBurstTransfer();
	
}
