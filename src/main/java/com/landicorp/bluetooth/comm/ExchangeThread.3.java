package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/* 
 * 无论接收到什么数据，都将不需要拆包，一次性发过去进行处理
 */
class ExchangeThread extends Thread 
{
	final BluetoothRawCommManager outer;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private BluetoothSocket socket;

	public ExchangeThread(final BluetoothRawCommManager outer, BluetoothSocket socketTemp) 
	{
		this.outer = outer;
		LogUtil2.warn("BluetoothCommManager_raw", "create ExchangeThread");
		socket = socketTemp;
		// If the streams cannot be obtained they stay null and run ends through the null-pointer
		// handler.
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the BluetoothSocket input and output streams
		try 
		{
			tmpIn = socketTemp.getInputStream();
			tmpOut = socketTemp.getOutputStream();
		} 
		catch (IOException e) 
		{
			LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "temp sockets not created", e);
		}

		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	@Override
	public void run() 
	{
		byte[] buffer = new byte[4096];
		try {
			// Polls under exchangeLock so cancel can close the socket between reads.
			while (!outer.closeRequested) {
				outer.exchangeLock.lock();
				// A disabled adapter is reported as a disconnect (20) unless the user asked to
				// close.
				if (!outer.defaultAdapter.isEnabled()) {
					LogUtil2.warn("BluetoothCommManager_raw", "BluetoothAdapter is disabled");
					if (outer.exchangeLock != null) 
					{
						try {
							outer.exchangeLock.unlock();
						} catch (IllegalMonitorStateException ex) {
							LogUtil2.error("BluetoothCommManager_raw", 
									"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
						}
					}
					if (!outer.closeRequested && BluetoothRawCommManager.workHandler != null) {
						Message rxNotify = BluetoothRawCommManager.workHandler.obtainMessage();
						rxNotify.arg1 = 20;
						rxNotify.obj = null;
						rxNotify.sendToTarget();
					}
					return;
				}

				if (socket == null) {
					outer.exchangeLock.unlock();
					return;
				}
				// Nothing buffered: release the lock and poll again; this loop spins without
				// sleeping.
				if (inputStream.available() == 0) {
					outer.exchangeLock.unlock();
					continue;
				}
				
				LogUtil2.warn("BluetoothCommManager_raw", "begin read");
				// Marks that a blocking read is underway, so cancel closes the socket without
				// taking the lock it could not get.
				BluetoothRawCommManager.scanFinished = true;
				LogUtil2.warn("BluetoothCommManager_raw", "begin read------22222");

				for (int i = 0; i < 4096; ++i) {
					buffer[i] = 0;
				}

				// 读取数据，阻塞直到有数据返回
				int readLen = inputStream.read(buffer);
				BluetoothRawCommManager.scanFinished = false;

				if (readLen > 0) {
					byte[] recvCommData = new byte[readLen];
					System.arraycopy(buffer, 0, recvCommData, 0, readLen);
					LogUtil2.error("BluetoothCommManager_raw", "read thread readLen=" + readLen);
					// While downloading, all bytes go to the downloader, never to the control
					// thread.
					if (outer.downloading) {
						// 传递下载数据到下载线程
						if ((outer.fileDownloader != null) 
								&& (outer.fileDownloader.downloadHandler != null)) {
							outer.fileDownloader.downloadHandler.obtainMessage(
									2,
									readLen, -1, recvCommData).sendToTarget();
						}
					} else {
						// 传递非下载数据到通信管理上层
						outer.connLock.lock();

						if (BluetoothRawCommManager.workHandler != null) {
							// 检查当前状态，并记录
							if (outer.getState() == 2) {
								outer.setState(4);
							}

							Message rxNotify = BluetoothRawCommManager.workHandler.obtainMessage();
							rxNotify.arg1 = 0;
							rxNotify.obj = recvCommData;
							rxNotify.sendToTarget();
						}
						
						outer.connLock.unlock();
					}
				}
				outer.exchangeLock.unlock();
			}
			LogUtil2.warn("BluetoothCommManager_raw", "user close device, so exit ExchangeThread");
		}
			
		catch (IOException e)
		{
			LogUtil2.error("BluetoothCommManager_raw", "IOException in ExchangeThread run()");
			// The unlock may fail if the exception came before the lock was taken; that case is
			// only logged.
			if (outer.exchangeLock != null) {
				try {
					outer.exchangeLock.unlock();
				} catch (IllegalMonitorStateException ex) {
					LogUtil2.error("BluetoothCommManager_raw", 
							"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
				}
			}
			// An I/O failure is treated as a disconnect unless the close was requested.
			if (!outer.closeRequested && BluetoothRawCommManager.workHandler != null) {
				Message rxNotify = BluetoothRawCommManager.workHandler.obtainMessage();
				rxNotify.arg1 = 20;
				rxNotify.obj = null;
				rxNotify.sendToTarget();
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_raw",
					"NullPointerException in ExchangeThread run()");
			if (outer.exchangeLock != null) {
				try {
					outer.exchangeLock.unlock();
				} catch (IllegalMonitorStateException ex) {
					LogUtil2.error("BluetoothCommManager_raw",
							"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogUtil2.error("BluetoothCommManager_raw","unknown Exception in ExchangeThread run()");
			if (outer.exchangeLock != null) {
				try {
					outer.exchangeLock.unlock();
				} catch (IllegalMonitorStateException ex) {
					LogUtil2.error("BluetoothCommManager_raw",
							"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
				}
			}
		}
	}

	/* Sends data to the remote device */
	public final void write(byte[] buffer) {
		try {
			// Write failures are reported as disconnect code 20 to the control thread.
			outputStream.write(buffer);
		} catch (IOException e) {
			LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "Exception during write", e);
			if (BluetoothRawCommManager.workHandler != null) {
				Message txNotify = BluetoothRawCommManager.workHandler.obtainMessage();
				txNotify.arg1 = 20;
				txNotify.obj = null;
				txNotify.sendToTarget();
			}
		}
	}

	/* Closes the connection socket */
	public final void cancel() 
	{
		try {	
			LogUtil2.warn("BluetoothCommManager_raw", "ExchangeThread--cancel()");
			// A read in progress holds exchangeLock, so the socket is closed directly to unblock
			// it.
			if (BluetoothRawCommManager.scanFinished == true) {
				LogUtil2.warn("BluetoothCommManager_raw", "ExchangeThread--cancel()--readBlockFlag=" + BluetoothRawCommManager.scanFinished);
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} else {
				boolean lockSuccess = false;
				try {
					// Waits at most one second for the lock; the socket is closed even if it is
					// not acquired.
					lockSuccess = outer.exchangeLock.tryLock(1, TimeUnit.SECONDS);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				LogUtil2.warn("BluetoothCommManager_raw", "ExchangeThread--cancel()--get socketObjectLock");
				if (socket != null) {
					socket.close();
					socket = null;
				}
				if (lockSuccess) {
					outer.exchangeLock.unlock();
				}
			}
		} catch (IOException e) {
			LogUtil2.errorWithThrowable("BluetoothCommManager_raw", "close() of connect socket failed", e);
		}
	}
}
