package com.fenvetix.cardwatch.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ILKLDeviceCallback$Stub extends Binder implements ILKLDeviceCallback {

    public static ILKLDeviceCallback asInterface(IBinder binder) {
        ILKLDeviceCallback callback;
        if (binder == null) {
            callback = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
            if (localInterface != null && localInterface instanceof ILKLDeviceCallback) {
                callback = (ILKLDeviceCallback) localInterface;
            } else {
                callback = new ILKLDeviceCallback$Stub$Proxy(binder);
            }
        }
        return callback;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean handled = true;
        switch (code) {

            default:
                handled = super.onTransact(code, data, reply, flags);

                break;
            case 1:
                data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                onDevicesFound(data.createStringArray());
                reply.writeNoException();

                break;

            case 2:
                data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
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
                onDataReceived(data.readInt(), data.createByteArray());
                reply.writeNoException();
                break;

            case 6:
                data.enforceInterface("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                onChannelStateChanged(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                break;

            case 1598968902:
                reply.writeString("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
                break;
        }
        return handled;
    }

}
