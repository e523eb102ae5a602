/*
 * Forwards the code and message of the given AudioErrorInfo to the manager's onError callback on a
 * separate thread; a null callback skips it.
 */
package com.landicorp.bluetooth.comm;

class ErrorNotifyThread extends Thread 
{
	private final AudioErrorInfo error;
	final CtrlHandler outer;
	
	ErrorNotifyThread(final CtrlHandler outer, final AudioErrorInfo error)
	{
		this.outer = outer;
		this.error = error;
	}
	
	@Override
	public void run() 
	{
		if(outer.outer.outer.callback != null)
		{
			outer.outer.outer.callback.onError(error.getErrorCode(), error.getMessage());
		}
	}
}
