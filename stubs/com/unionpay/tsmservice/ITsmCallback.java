// Stand-in for the UnionPay TSM service client (no registry serves it): the binder callback through
// which the service app answers a request, with an error or a Bundle holding its "result".
package com.unionpay.tsmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITsmCallback extends IInterface {
	void onError(String errorCode, String errorDesc) throws RemoteException;

	void onResult(Bundle resp) throws RemoteException;

	abstract class Stub extends Binder implements ITsmCallback {
		public IBinder asBinder() {
			return this;
		}
	}
}
