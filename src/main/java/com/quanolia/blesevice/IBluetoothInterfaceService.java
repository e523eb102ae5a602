/*
 * Declares the binder contract for a Bluetooth card service and, in Stub, the receiving side that
 * turns incoming transaction codes 1 to 8 into calls of the eight methods in declaration order.
 * Each call checks the interface descriptor, runs the method and writes a no-exception marker
 * before any result; booleans travel as 1 or 0.
 */
package com.quanolia.blesevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;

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

	public static abstract class Stub extends Binder implements
			IBluetoothInterfaceService {
		/**
		 * Registering the descriptor lets a same-process queryLocalInterface return this object
		 * directly.
		 */
		public Stub() {
			this.attachInterface(this,
					"com.quanolia.blesevice.IBluetoothInterfaceService");
		}

		public android.os.IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws android.os.RemoteException {
			int _result0=0;
			boolean _result = true;
			switch (code) {
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString("com.quanolia.blesevice.IBluetoothInterfaceService");
				break;
			}
			case 1: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				// Nothing is read from the request; a fresh DeviceInfo is filled by getStatus and
				// returned after the status int.
				DeviceInfo deviceInfo=new DeviceInfo();
				_result0 = getStatus(deviceInfo);
				reply.writeNoException();
				reply.writeInt(_result0);
				// Non-null marker written before the parcelable, matching the flag that case 4
				// reads for its argument.
				reply.writeInt(1);
				deviceInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				break;
			}
			case 2: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				List<DeviceInfo> _result1 = getDevices();
				reply.writeNoException();
				reply.writeTypedList(_result1);
				break;
			}
			case 3: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				boolean _result2 = isConnected();
				reply.writeNoException();
				reply.writeInt(_result2 ? 1 : 0);
				break;
			}
			case 4: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				DeviceInfo _arg0;
				// A zero flag means the caller sent no DeviceInfo, so connect receives null.
				if (0 != data.readInt()) {
					_arg0 = DeviceInfo.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				int _result3 = connect(_arg0);
				reply.writeNoException();
				reply.writeInt(_result3);
				break;
			}
			case 5: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				disconnect();
				reply.writeNoException();
				break;
			}
			case 6: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				byte[] _arg0_1;
				// Reads a length-prefixed byte array, which can be null; the response array is
				// written the same way.
				_arg0_1 = data.createByteArray();
				byte[] _result4 = transceive(_arg0_1);
				reply.writeNoException();
				reply.writeByteArray(_result4);
				break;
			}
			case 7: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				boolean _result1=reset();
				reply.writeNoException();
				reply.writeInt(_result1 ? 1 : 0);
				break;
			}
			case 8: {
				data.enforceInterface("com.quanolia.blesevice.IBluetoothInterfaceService");
				cancel();
				reply.writeNoException();
				break;
			}

			default: {
				// Unknown codes fall back to Binder's default handling, which decides the returned
				// boolean.
				_result = super.onTransact(code, data, reply, flags);
				break;
			}
			}
			return _result;
		}
	}
}
