/*
 * Defines the binder contract a client uses to drive the device service: scanning, connecting,
 * opening and closing a channel, sending command bytes, registering for events and asking for
 * state. The Stub attaches itself as the local interface for its descriptor, so an in-process
 * caller gets the object back without marshalling. Its onTransact decodes each numbered code into
 * one method call. The two state queries return their answer as an int written after the
 * no-exception marker.
 */
package com.fenvetix.cardwatch.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILKLDeviceService extends IInterface {

    void startScan();

    void transmit(int channel, byte[] cmd) throws RemoteException;

    void registerCallback(ILKLDeviceCallback callback);

    void connect(String address) throws RemoteException;

    void disconnect() throws RemoteException;

    void openChannel(String address);

    void closeChannel(String address) throws RemoteException;

    boolean isConnected();

    boolean isChannelOpen() throws RemoteException;

    public static abstract class Stub extends Binder implements ILKLDeviceService {

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns
            // this object itself.
            attachInterface(this, "com.fenvetix.cardwatch.aidl.ILKLDeviceService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every handled code ends by returning true; unknown codes return whatever Binder's
         * default handling gives.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);

                // Writes the descriptor into the reply without checking a token, so a caller can
                // ask which interface this binder serves.
                case 1598968902:
                    reply.writeString("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    break;

                case 1:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    startScan();
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    String s = data.readString();
                    // the second string argument is read but not used
                    data.readString();
                    // Only the first string reaches connect as the address.
                    connect(s);
                    reply.writeNoException();
                    break;

                case 3:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    disconnect();
                    reply.writeNoException();
                    break;

                case 4:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    openChannel(data.readString());
                    reply.writeNoException();
                    break;

                case 5:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    // The channel number is read before the command bytes, which must match the
                    // order the sender wrote them.
                    transmit(data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    break;

                case 6:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    closeChannel(data.readString());
                    reply.writeNoException();
                    break;

                case 7:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    // asInterface gives a Proxy for a binder from another process and the object
                    // itself for a local one; a null binder registers null.
                    registerCallback(ILKLDeviceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;

                case 8:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    ILKLDeviceCallback.Stub.asInterface(data.readStrongBinder());
                    reply.writeNoException();
                    break;

                case 9:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    boolean flag = isConnected();
                    reply.writeNoException();
                    // The no-exception marker has to come before the result, because the caller
                    // reads the marker first; true is written as 1.
                    reply.writeInt(flag ? 1 : 0);
                    break;

                case 10:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceService");
                    boolean open = isChannelOpen();
                    reply.writeNoException();
                    reply.writeInt(open ? 1 : 0);
                    break;

            }
            return true;
        }

    }
}
