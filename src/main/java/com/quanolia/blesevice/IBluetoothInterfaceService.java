package com.quanolia.blesevice;

import android.os.IInterface;

import java.util.List;

public interface IBluetoothInterfaceService extends IInterface {
	/** The link status (0 linked, 1 not); info is filled with the linked watch. */
	int getStatus(DeviceInfo info);

	List<DeviceInfo> getDevices();

	boolean isConnected();

	int connect(DeviceInfo info);

	void disconnect();

	byte[] transceive(byte[] apdu);

	boolean reset();

	void cancel();
}
