package com.landicorp.bluetooth.comm;

import android.os.Message;

import java.util.TimerTask;

// 同步操作的超时处理
class TimeoutTask extends TimerTask 
{
	final BluetoothRawCommManager outer;
	
	TimeoutTask(final BluetoothRawCommManager outerTag)
	{
		outer = outerTag;
	}
	
	@Override
	public void run() 
	{		
		synchronized (outer.lock) 
		{
			// Takes connLock so the timeout cannot interleave with the reader posting data.
			outer.connLock.lock();
			if (BluetoothRawCommManager.workHandler != null) {
				Message timoutMsg = BluetoothRawCommManager.workHandler.obtainMessage();
				timoutMsg.arg1 = 14;
				timoutMsg.obj = null;
				timoutMsg.sendToTarget();
			}
			outer.connLock.unlock();
		}
	}
}
