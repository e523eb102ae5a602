package com.landicorp.bluetooth.comm;

import android.os.Looper;

/* 应用层（通信管理上层）数据操作线程 */
class CtrlThread extends Thread 
{
	final BluetoothRawCommManager outer;
	
	CtrlThread(final BluetoothRawCommManager outerTag)
	{
		outer = outerTag;
	}
	
	@Override
	public void run() 
	{
		Looper.prepare();
		
		//----------- 应用层（通信管理上层）数据操作线程
		BluetoothRawCommManager.workHandler = new CtrlHandler(this);
		
		//挂起等待其它线程提供数据
		Looper.loop();
	}
}
