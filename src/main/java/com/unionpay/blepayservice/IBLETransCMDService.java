/*
 * Defines the Binder interface for sending raw command bytes over an opened channel and checking
 * its state. Stub is the receiving side; it dispatches codes 1 to 3 to connect, isClosed and
 * transmit. Proxy is the sending side; it writes the interface token and arguments, calls transact
 * and reads the result. asInterface chooses between a local Stub and a Proxy. Both sides must
 * agree on the codes and on the order of values in each parcel.
 */
package com.unionpay.blepayservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBLETransCMDService extends IInterface {
	
	int connect() throws RemoteException;
	
	boolean isClosed() throws RemoteException;
	
	byte[] transmit(byte[] cmd) throws RemoteException;
	
	public static abstract class Stub extends Binder implements
			IBLETransCMDService {
		public Stub() {
			attachInterface(this, "com.unionpay.blepayservice.IBLETransCMDService");
		}

		/**
		 * Returns null for a null binder. It returns the object itself when the binder is local
		 * and implements this interface, so the call skips parcelling. Otherwise it wraps the
		 * binder in a Proxy that forwards calls across processes.
		 */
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
					ret = new Proxy(binder);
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

			// This code is answered with the descriptor string alone, without checking a token.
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
				// Booleans travel as ints: 1 for true and 0 for false. Proxy.isClosed decodes any
				// nonzero value as true.
				reply.writeInt(flag ? 1 : 0);
				return true;

			case 3: 
				data
					.enforceInterface("com.unionpay.blepayservice.IBLETransCMDService");
				// createByteArray reads a length-prefixed array, which is null when the sender
				// wrote a null array. The result of transmit is written back the same way.
				byte[] cmd = data.createByteArray();
				byte[] res = transmit(cmd);
				reply.writeNoException();
				reply.writeByteArray(res);
				return true;
			}

		}

		/**
		 * Client side for a binder in another process. Each call obtains two Parcels and recycles
		 * both in finally, even when transact or readException throws.
		 */
		private static class Proxy implements IBLETransCMDService {

		    private IBinder remote;

		    Proxy(IBinder binder)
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
		        // readException rethrows an exception written by the remote side before the result
		        // is read. Without this call, the exception header would be misread as the result.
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
					// The token must be written before the command bytes, because Stub.onTransact
					// enforces the token first and then reads the array.
					data.writeByteArray(cmd);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					// The array may be null if the remote side wrote null.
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
	}
}
