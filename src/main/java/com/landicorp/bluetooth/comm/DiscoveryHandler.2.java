package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// 发现设备时使用，用于通知searchListener搜索结束
class DiscoveryHandler extends Handler 
{
	final BluetoothRawCommManager outer;
	
	@SuppressLint("HandlerLeak")
	public DiscoveryHandler(final BluetoothRawCommManager outer, Looper looper) 
	{
		super(looper);
		this.outer = outer;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		synchronized (outer.callbackLock) {
			if (msg.what == 1) {
				if (outer.searchListener != null) {
					LogUtil2.warn("BluetoothCommManager_raw", "complete search because stopDiscovery or timeout");
					// opening is set after reporting, so repeated stop or timeout messages do not
					// call discoverComplete twice.
					if (!outer.opening) {
						outer.searchListener.discoverComplete();
						outer.opening = true;
					}
				}
			}
		}
	}
}
