package com.fenvetix.cardwatch.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ILKLDeviceCallback$Stub$Proxy implements ILKLDeviceCallback {

    private IBinder remote;

    ILKLDeviceCallback$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onDevicesFound(String[] devices) throws RemoteException {
        android.os.Parcel local = android.os.Parcel.obtain();
        android.os.Parcel remote = android.os.Parcel.obtain();
        try {
            local.writeInterfaceToken("com.fenvetix.cardwatch.aidl.ILKLDeviceCallback");
            local.writeStringArray(devices);
            this.remote.transact(1, local, remote, 0);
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
