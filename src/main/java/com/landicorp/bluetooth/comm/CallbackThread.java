/*
 * Starts a looper on this thread and stores a handler bound to it in the manager's unpackHandler
 * once run begins.
 */
package com.landicorp.bluetooth.comm;

import android.os.Looper;

class CallbackThread extends Thread 
{
	final BluetoothRawCommManager outer;

	CallbackThread(final BluetoothRawCommManager outerTag)
	{
		outer = outerTag;
	}
	
	@Override
	public void run() 
	{
		Looper.prepare();
		
		outer.unpackHandler = new CallbackHandler(this);
		
		Looper.loop();
	}
}
