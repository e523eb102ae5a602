/*
 * Calls onTimeout on the manager's callback, reached through the control handler, when one is set.
 */
package com.landicorp.bluetooth.comm;

/* 应用层超时操作线程 */
class CtrlTimeoutThread extends Thread 
{
	final CtrlHandler outer;
	
	CtrlTimeoutThread(final CtrlHandler outer)
	{
		this.outer = outer;
	}
	
	@Override
	public void run() 
	{
		if(outer.outer.outer.callback != null)
		{
			outer.outer.outer.callback.onTimeout();
		}
	}
}
