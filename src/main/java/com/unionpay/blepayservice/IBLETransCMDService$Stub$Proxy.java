package com.unionpay.blepayservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IBLETransCMDService$Stub$Proxy implements IBLETransCMDService {
	
    private IBinder remote;

    IBLETransCMDService$Stub$Proxy(IBinder binder)
    {
      this.remote = binder;
    }
    
    
    
    public IBinder asBinder()
    {
      return this.remote;
    }
    

    public final int connect() throws RemoteException
    {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try
      {
        data.writeInterfaceToken("com.unionpay.blepayservice.IBLETransCMDService");
        this.remote.transact(1, data, reply, 0);
        reply.readException();
        int i = reply.readInt();
        return i;
      }
      finally
      {
        reply.recycle();
        data.recycle();
      }
    }
    
    
    public final boolean isClosed() throws RemoteException
    {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try
		{
		    data.writeInterfaceToken("com.unionpay.blepayservice.IBLETransCMDService");
		    this.remote.transact(2, data, reply, 0);
		    reply.readException();
		    int i = reply.readInt();
		    return i != 0;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
    }
    
    
    
    public final byte[] transmit(byte[] cmd) throws RemoteException
    {	
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.unionpay.blepayservice.IBLETransCMDService");
			data.writeByteArray(cmd);
			this.remote.transact(3, data, reply, 0);
			reply.readException();
			byte[] rsp  = reply.createByteArray();
			return rsp;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
    }
    
}
