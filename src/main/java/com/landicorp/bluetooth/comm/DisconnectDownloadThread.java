/*
 * Reports a lost link to the manager's download listener as error code -11 through
 * onDownloadError, if a listener is set.
 */
package com.landicorp.bluetooth.comm;

/* 连接断开时的回调线程 */
class DisconnectDownloadThread extends Thread 
{
	final CtrlHandler outer;
	
	DisconnectDownloadThread(final CtrlHandler outer)
	{
		this.outer = outer;
	}
	
	@Override
	public void run() 
	{
		if(outer.outer.outer.downloadListener != null)
		{
			outer.outer.outer.downloadListener.onDownloadError(-11);
		}
	}
}
