/*
 * Defines a six-operation Binder interface for a BLE payment service. Stub turns each incoming
 * transaction code into a call to the matching abstract method, which a subclass such as
 * PayService.IBLEServiceBinder implements. Each handled call checks the interface token, calls the
 * method, writes a no-exception header and then the result. The codes follow the table in
 * onTransact, not the order in which the methods are declared, so any client must use the same
 * numbers and parcel layouts.
 */
package com.unionpay.blepayservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBLEService extends IInterface {

    int connect();

    String getConnectionState();

    String getDeviceInfo();

    String getDeviceId();

	Channel openChannel(byte[] selectCmd);

	int disconnect();
	
    public static abstract class Stub extends Binder implements IBLEService {
        /**
         * Registers this object under the descriptor so that a caller in the same process can find
         * it through queryLocalInterface.
         */
        public Stub() {
            this.attachInterface(this, "com.unionpay.blepayservice.IBLEService");
        }

        /**
         * Codes 1 to 6 map to connect, openChannel, disconnect, getConnectionState, getDeviceInfo
         * and getDeviceId. Any other code goes to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);

            // This code is answered with the descriptor string alone, without checking a token.
            case 1598968902:
                reply.writeString("com.unionpay.blepayservice.IBLEService");
                return true;

            case 1:
                // enforceInterface throws if the caller's token does not match this descriptor, so
                // mismatched clients are rejected before any method runs.
                data.enforceInterface("com.unionpay.blepayservice.IBLEService");
                int j = connect();
                reply.writeNoException();
                reply.writeInt(j);
                return true;

            case 2:
                data.enforceInterface("com.unionpay.blepayservice.IBLEService");
                Channel channel = openChannel(data.createByteArray());
                reply.writeNoException();
                // The Channel is preceded by a presence flag: 1 followed by the parcelled Channel,
                // or 0 when openChannel returned null. A client must read the flag before
                // unparcelling. The flags argument is not used by Channel.writeToParcel.
                if (channel != null) {
                    reply.writeInt(1);
                    channel.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;

            case 3:
                data.enforceInterface("com.unionpay.blepayservice.IBLEService");
                // the caller's int argument is read but not used
                data.readInt();
                int k = disconnect();
                reply.writeNoException();
                reply.writeInt(k);
                return true;

            case 4:
                data.enforceInterface("com.unionpay.blepayservice.IBLEService");
                // For example, the reply is a no-exception header followed by a string such as
                // "0101" from PayService.
                String str3 = getConnectionState();
                reply.writeNoException();
                reply.writeString(str3);
                return true;

            case 5:
                data.enforceInterface("com.unionpay.blepayservice.IBLEService");
                String str2 = getDeviceInfo();
                reply.writeNoException();
                reply.writeString(str2);
                return true;

            case 6:
                data.enforceInterface("com.unionpay.blepayservice.IBLEService");
                String str1 = getDeviceId();
                reply.writeNoException();
                reply.writeString(str1);
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

    }
}
