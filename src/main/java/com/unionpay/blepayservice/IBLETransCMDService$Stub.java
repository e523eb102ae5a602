package com.unionpay.blepayservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IBLETransCMDService$Stub extends Binder implements
		IBLETransCMDService {
	public IBLETransCMDService$Stub() {
		attachInterface(this, "com.unionpay.blepayservice.IBLETransCMDService");
	}

	public static IBLETransCMDService asInterface(IBinder binder) {
		IBLETransCMDService ret;
		if (binder == null) {
			ret = null;
		} else {
			IInterface iface = binder
					.queryLocalInterface("com.unionpay.blepayservice.IBLETransCMDService");
			if ((iface != null)
					&& ((iface instanceof IBLETransCMDService))) {
				ret = (IBLETransCMDService) iface;
			} else {
				ret = new IBLETransCMDService$Stub$Proxy(binder);
			}
		}
		return ret;
	}

	
	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data,
			Parcel reply, int flags) throws RemoteException {
		switch (code) 
		{
		default:
			return super.onTransact(code, data, reply,
					flags);

		case 1598968902:
			reply
					.writeString("com.unionpay.blepayservice.IBLETransCMDService");
			return true;

		case 1: // connect();
			data
					.enforceInterface("com.unionpay.blepayservice.IBLETransCMDService");
			int j = connect();
			reply.writeNoException();
			reply.writeInt(j);
			return true;
			
		case 2:
			data
					.enforceInterface("com.unionpay.blepayservice.IBLETransCMDService");
			boolean flag = isClosed();
			reply.writeNoException();
			reply.writeInt(flag ? 1 : 0);
			return true;
			
		case 3: 
			data
				.enforceInterface("com.unionpay.blepayservice.IBLETransCMDService");
			byte[] cmd = data.createByteArray();
			byte[] res = transmit(cmd);
			reply.writeNoException();
			reply.writeByteArray(res);
			return true;
		}
		
	}

}
