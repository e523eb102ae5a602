package com.landicorp.bluetooth.comm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/* 应用层（通信管理上层）数据操作线程 */
class CtrlHandler extends Handler 
{
	final CtrlThread outer;

	CtrlHandler(final CtrlThread outer)
	{
		this.outer = outer;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		LogUtil2.error("BluetoothCommManager_raw", "CtrlThread handleMessage result:" + msg.arg1);
		
		outer.outer.connLock.lock();
		
		LogUtil2.error("BluetoothCommManager_raw", "CtrlThread  lock 1");
		// arg1 0 means data arrived, 20 means the channel dropped, anything else is a device error
		// or timeout (14).
		if (msg.arg1 == 0)	
		{
			byte[] recvCommData = (byte[]) msg.obj;
			if (recvCommData == null) {
				LogUtil2.error("BluetoothCommManager_raw", "recvCommData==null");
			}
		
			LogUtil2.error("BluetoothCommManager_raw", "Device state:" + outer.outer.getState());
			switch(outer.outer.getState())
			{
				case 0:
					outer.outer.connLock.unlock();
					break;
				case 1:
					outer.outer.connLock.unlock();
					break;
				case 2:
					outer.outer.connLock.unlock();
					break;
				case 3:
					outer.outer.connLock.unlock();
					break;
				// Only state 4 forwards data; in other states received bytes are discarded.
				case 4:
				{
					// This only logs; a null buffer still throws on the length read just after.
					if (recvCommData == null) {
						LogUtil2.warn("BluetoothCommManager_raw", "recvCommData==null in ctrl thread");
					}
					
					byte [] readBuf = new byte[recvCommData.length];
					for(int i = 0; i < recvCommData.length; i++)
					{
						readBuf[i] = recvCommData[i];
					}
					
					// The exchange is done, so the timeout timer is cancelled before it can post a
					// 14.
					outer.outer.resetToConnected();
					if (outer.outer.exchangeTimer != null) {
						outer.outer.exchangeTimer.cancel();
						outer.outer.exchangeTimer = null;
					}
					if (outer.outer.unpackHandler != null) {
						// A private copy is passed so the callback thread owns its buffer.
						outer.outer.unpackHandler.obtainMessage(1,
								recvCommData.length, -1, readBuf).sendToTarget();
					}
					outer.outer.connLock.unlock();
				}
				break;
				case 5:
					outer.outer.connLock.unlock();
					break;
				case 6:
					outer.outer.connLock.unlock();
					break;
			}
		} else if (msg.arg1 == 20)
		{
			Log.e("BluetoothCommManager_raw", "ctrl thread--disconnect");
			
			// The lock is released before closeResource, which may need it from other threads.
			outer.outer.connLock.unlock();
			// The downloading flag decides which listener hears about the drop, never both.
			if (outer.outer.downloading)
			{
				LogUtil2.error("BluetoothCommManager_raw", "ctrl thread--disconnect,is download");
				new DisconnectDownloadThread(this).start();
			}else
			{
				LogUtil2.error("BluetoothCommManager_raw", "ctrl thread--disconnect,is not download");
				new DisconnectThread(this).start();
			}
			
			//调用closeResource()，进行资源回收
			outer.outer.closeResource();
		}
		else
	    {	
			// 其他情况
			AudioErrorInfo errInfo = new AudioErrorInfo(8, "Unknown Error, call closeResource and open device again.");
			// The device's own code replaces the generic 8 set in the constructor.
			errInfo.setErrorCode(msg.arg1);	//外设的具体错误码
			
			//此处根据外设的错误码来填写
			errInfo.applyCode(msg.arg1);
			
			Log.w("BluetoothCommManager_raw","DeviceState="+outer.outer.getState());
			
			switch(outer.outer.getState())
			{
				case 0:
					outer.outer.connLock.unlock();
					break;
				case 1:
					outer.outer.connLock.unlock();
					break;
				case 2:
					outer.outer.connLock.unlock();
					break;
				case 3:
					// A timeout only notifies when in mode 0 with an exchange in progress;
					// clearing exchangeActive prevents a second notice.
					if (msg.arg1 == 14
							&& outer.outer.commMode == 0
							&& outer.outer.exchangeActive)
					{
						outer.outer.exchangeActive = false;
						new CommTimeoutThread(this).start();
					}
					outer.outer.connLock.unlock();	
					break;
	
				// Reset and cancel the timer before unlocking so no late timeout re-enters this
				// case.
				case 4:
					outer.outer.resetToConnected();
					if (outer.outer.exchangeTimer != null) {
						outer.outer.exchangeTimer.cancel();
						outer.outer.exchangeTimer = null;
					}
					
					//---------- 回调
					outer.outer.connLock.unlock();	
					if (msg.arg1 == 14)
					{						
						new StringBuilder("ctrlThead:timeout,commMode=" + outer.outer.commMode + ",isExchanging=" + outer.outer.exchangeActive);
						if (outer.outer.commMode == 0
								&& outer.outer.exchangeActive)
						{
							//超时的情况也要返回timeOut
							outer.outer.exchangeActive = false;
							new CtrlTimeoutThread(this).start();
						}
					}
					else
					{
						// Any non-timeout error ends the current exchange before the user hears of
						// it.
						if (outer.outer.exchangeActive)
						{
							outer.outer.exchangeActive = false;
						}
						new ErrorNotifyThread(this, errInfo).start();
					}
					break;
				case 5:
					Log.e("BluetoothCommManager_raw","cancel failed!");
					outer.outer.connLock.unlock();
					break;								
				case 6:
					Log.e("BluetoothCommManager_raw","shutdown failed!");
					outer.outer.connLock.unlock();
					break;
			}	
		}
	}
}
