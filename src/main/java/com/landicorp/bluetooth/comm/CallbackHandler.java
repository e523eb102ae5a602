/*
 * Runs on the looper that created it and passes the byte array in messages whose what is 1 to the
 * manager's callback; other message codes are ignored.
 */
package com.landicorp.bluetooth.comm;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler 
{
	final CallbackThread outer;
	
	CallbackHandler(final CallbackThread outer)
	{
		this.outer = outer;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		new StringBuilder("CallbackThread handleMessage msg.what=:").append(msg.what);
		
		switch (msg.what)
		{
	    	case 1:	
				byte[] data = (byte[]) msg.obj;
				new StringBuilder("Callback data len=").append(data.length);
				// With no callback set, the received data is dropped.
				if (outer.outer.callback != null)
				{
					outer.outer.callback.onReceive(data);
				}
				break;
		}
	}
}
