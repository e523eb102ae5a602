/*
 * Gives the control handler a looper of its own: run prepares the looper, publishes a new handler
 * in the manager's static connectHandler, then loops, so every message is handled on this thread.
 */
package com.landicorp.bluetooth.comm;

import android.os.Looper;

class CtrlThread
  extends Thread
{
	final BluetoothCommManager2 owner;

	private CtrlThread(BluetoothCommManager2 owner)
	{
		this.owner = owner;
	}
	
	CtrlThread(BluetoothCommManager2 owner, byte marker)
	{
		this(owner);
	}
	
	public void run()
	{
		Looper.prepare();
		BluetoothCommManager2.connectHandler=new CtrlHandler(this);
		Looper.loop();
	}
}
