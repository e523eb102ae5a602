package com.unionpay.blepayservice;

import android.os.IInterface;

public interface IBLEService extends IInterface {

    int connect();

    String getConnectionState();

    String getDeviceInfo();

    String getDeviceId();

	Channel openChannel(byte[] selectCmd);

	int disconnect();
	
}
