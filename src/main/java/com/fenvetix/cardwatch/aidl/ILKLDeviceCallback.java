/*
 * Defines the binder contract a client implements to hear about scan, connection, channel and data
 * events, and the marshalling for both ends of it. A sender holds a Proxy, obtained through
 * Stub.asInterface, which writes the interface token and the arguments into a Parcel and calls
 * transact with a fixed code for each method. The receiving Stub's onTransact checks the token,
 * reads the arguments back in the same order and calls the matching method. Booleans travel as
 * ints, 1 for true and 0 for false, and each call waits for a reply that may carry an exception
 * thrown on the other side.
 */
package com.fenvetix.cardwatch.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILKLDeviceCallback extends IInterface {

    /**
     * Reports the outcome of a connect request; the service in this document sends 1 as the first
     * argument in every call, with the flag true on success and false otherwise.
     */
    void onConnectionResult(int i, boolean b)
            throws RemoteException;

    /**
     * Carries a channel id and whether that channel is open; the service sends id 1 after
     * closeChannel and isChannelOpen.
     */
    void onChannelStateChanged(int i, boolean b)
            throws RemoteException;

    /**
     * Receives the addresses of the devices from a finished scan, in the order of the service's
     * device list.
     */
    void onDevicesFound(String[] devices)
            throws RemoteException;

    /**
     * Delivers the response bytes of a transmit; the service passes 0 as the id in every call and
     * uses an empty array to signal failure.
     */
    void onDataReceived(int channleId, byte[] data)
            throws RemoteException;

    /**
     * Sent with id 1 and true once a channel is opened, or with id 0 and false when opening fails.
     */
    void onChannelOpened(int i, boolean b)
            throws RemoteException;

    /**
     * The service sends true after it clears the connection.
     */
    void onDisconnected(boolean b)
            throws RemoteException;

    public static abstract class Stub extends Binder implements ILKLDeviceCallback {

        /**
         * Returns null for a null binder. If the binder lives in this process and already
         * implements the interface, the local object is used directly so calls skip marshalling;
         * otherwise a Proxy wraps it and each call becomes a transaction.
         */
        public static ILKLDeviceCallback asInterface(IBinder binder) {
            ILKLDeviceCallback callback;
            if (binder == null) {
                callback = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                if (localInterface != null && localInterface instanceof ILKLDeviceCallback) {
                    callback = (ILKLDeviceCallback) localInterface;
                } else {
                    callback = new Proxy(binder);
                }
            }
            return callback;
        }

        /**
         * Returns true for the numbered codes and leaves any other code to Binder. Each case must
         * read the fields in the exact order the Proxy wrote them, or the values get misread.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean handled = true;
            switch (code) {

                // Placing default first changes nothing, since a switch jumps by value; the break
                // keeps it from falling into case 1.
                default:
                    handled = super.onTransact(code, data, reply, flags);

                    break;
                case 1:
                    // Throws if the parcel does not begin with this interface's token, so a parcel
                    // meant for another interface is rejected before any argument is read.
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    onDevicesFound(data.createStringArray());
                    reply.writeNoException();

                    break;

                case 2:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    // Arguments are evaluated left to right, so the first readInt is the id and
                    // the second is the flag, which matches the Proxy's write order; any non-zero
                    // flag reads as true.
                    onConnectionResult(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();

                    break;

                case 3:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    onDisconnected(data.readInt() != 0);
                    reply.writeNoException();

                    break;

                case 4:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    onChannelOpened(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    break;

                case 5:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    // The id comes first and the bytes second, the reverse of which would misread
                    // both.
                    onDataReceived(data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    break;

                case 6:
                    data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    onChannelStateChanged(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    break;

                // Writes the descriptor into the reply without checking a token, so a caller can
                // ask which interface this binder serves.
                case 1598968902:
                    reply.writeString("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    break;
            }
            return handled;
        }

        /**
         * Sending side, used when the callback lives in another process; it keeps only the remote
         * binder and turns each call into one transaction.
         */
        private static class Proxy implements ILKLDeviceCallback {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onDevicesFound(String[] devices) throws RemoteException {
                // One pooled parcel holds the request and one the reply. Both are recycled in
                // finally, even when transact or readException throws.
                android.os.Parcel local = android.os.Parcel.obtain();
                android.os.Parcel remote = android.os.Parcel.obtain();
                try {
                    local.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    local.writeStringArray(devices);
                    // Code 1 must match its case in onTransact; flags 0 make the call block until
                    // the other side replies.
                    this.remote.transact(1, local, remote, 0);
                    // Rethrows any exception the other side recorded in the reply in place of
                    // writeNoException.
                    remote.readException();
                } finally {
                    remote.recycle();
                    local.recycle();
                }
            }

            @Override
            public final void onConnectionResult(int i, boolean b)
                    throws RemoteException {
                Parcel local = Parcel.obtain();
                Parcel remote = Parcel.obtain();
                try {
                    local.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    local.writeInt(i);
                    // The Stub turns this 1 or 0 back into a boolean with != 0.
                    local.writeInt(b ? 1 : 0);
                    this.remote.transact(2, local, remote, 0);
                    remote.readException();
                } finally {
                    remote.recycle();
                    local.recycle();
                }
            }

            @Override
            public final void onDisconnected(boolean b) throws RemoteException {
                android.os.Parcel local = android.os.Parcel.obtain();
                android.os.Parcel remote = android.os.Parcel.obtain();
                try {
                    local.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    local.writeInt(b ? 1 : 0);
                    this.remote.transact(3, local, remote, 0);
                    remote.readException();
                } finally {
                    remote.recycle();
                    local.recycle();
                }
            }

            @Override
            public final void onChannelOpened(int i, boolean b)
                    throws RemoteException {
                Parcel local = Parcel.obtain();
                Parcel remote = Parcel.obtain();
                try {
                    local.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    local.writeInt(i);
                    local.writeInt(b ? 1 : 0);
                    this.remote.transact(4, local, remote, 0);
                    remote.readException();
                } finally {
                    remote.recycle();
                    local.recycle();
                }
            }

            @Override
            public final void onDataReceived(int i, byte[] data) throws RemoteException {
                Parcel local = Parcel.obtain();
                Parcel remote = Parcel.obtain();
                try {
                    local.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    local.writeInt(i);
                    local.writeByteArray(data);
                    this.remote.transact(5, local, remote, 0);
                    remote.readException();
                } finally {
                    remote.recycle();
                    local.recycle();
                }
            }

            @Override
            public final void onChannelStateChanged(int i, boolean b)
                    throws RemoteException {
                Parcel local = Parcel.obtain();
                Parcel remote = Parcel.obtain();
                try {
                    local.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                    local.writeInt(i);
                    local.writeInt(b ? 1 : 0);
                    this.remote.transact(6, local, remote, 0);
                    remote.readException();
                } finally {
                    remote.recycle();
                    local.recycle();
                }
            }
        }
    }
}
