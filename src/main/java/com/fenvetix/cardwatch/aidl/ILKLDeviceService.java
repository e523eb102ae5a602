package com.fenvetix.cardwatch.aidl;

import android.os.IInterface;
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
}
