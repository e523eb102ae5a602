package com.fenvetix.cardwatch.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILKLDeviceCallback extends IInterface {

    void onConnectionResult(int i, boolean b)
            throws RemoteException;

    void onChannelStateChanged(int i, boolean b)
            throws RemoteException;

    void onDevicesFound(String[] devices)
            throws RemoteException;

    void onDataReceived(int channleId, byte[] data)
            throws RemoteException;

    void onChannelOpened(int i, boolean b)
            throws RemoteException;

    void onDisconnected(boolean b)
            throws RemoteException;

}
