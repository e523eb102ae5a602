/*
 * Reports the lost Bluetooth channel to the manager's callback as error 20 with a fixed message,
 * if a callback is set.
 */
package com.landicorp.bluetooth.comm;

/* 连接断开时的回调线程 */
class DisconnectThread extends Thread 
{
	final CtrlHandler outer;
	
	DisconnectThread(final CtrlHandler outer)
	{
		this.outer = outer;
	}
	
	@Override
	public void run() 
	{
		if(outer.outer.outer.callback != null)
		{
			outer.outer.outer.callback.onError(20, "Bluetooth channel disconnected");
		}
	}
}
