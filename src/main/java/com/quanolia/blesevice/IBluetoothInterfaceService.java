package com.quanolia.blesevice;

import android.os.IInterface;

import java.util.List;

public interface IBluetoothInterfaceService extends IInterface {
	int getStatus();

	List<DeviceInfo> getDevices();

	boolean isConnected();

	int connect(DeviceInfo info);

	void disconnect();

	byte[] transceive(byte[] apdu);

	boolean reset();

	void cancel();
}
