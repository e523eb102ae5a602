/*
 * Calls onTimeout on the manager's callback on its own thread, skipping it when no callback is
 * set.
 */
package com.landicorp.bluetooth.comm;

class CommTimeoutThread extends Thread 
{
	final CtrlHandler outer;
	
	CommTimeoutThread(final CtrlHandler outer)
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
