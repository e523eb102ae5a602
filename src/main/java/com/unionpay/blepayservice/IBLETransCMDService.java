package com.unionpay.blepayservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBLETransCMDService extends IInterface {
	
	int connect() throws RemoteException;
	
	boolean isClosed() throws RemoteException;
	
	byte[] transmit(byte[] cmd) throws RemoteException;
	
}
