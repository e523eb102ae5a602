package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Fetches the default adapter on its looper and wakes a thread waiting on mainLock.
 */
class AdapterHandler extends Handler 
{
	final BluetoothRawCommManager outer;
	
	public AdapterHandler(final BluetoothRawCommManager outer, Looper looper) 
	{
		super(looper);
		this.outer = outer;
	}
	@Override
	public void handleMessage(Message msg) 
	{
		synchronized (outer.mainLock) {
			if (msg.what == 1) {
				outer.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
				// notify wakes one waiter on mainLock; the waiter must already hold the wait when
				// this runs.
				outer.mainLock.notify();
			}
		}
	}
}
