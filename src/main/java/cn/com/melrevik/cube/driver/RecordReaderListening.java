/*
 * Loop that wakes every 3 seconds and pushes three fixed sample values into CubeDriverJni, unless
 * stop has cleared pushData while it was waiting.
 */
package cn.com.melrevik.cube.driver;

import cn.com.melrevik.cube.util.os.CubeDriverJni;

public class RecordReaderListening implements Runnable {

	private boolean running = true;
	private boolean pushData = false;

	public synchronized boolean isPushData() {
		return pushData;
	}

	public synchronized void setPushData(boolean pushData) {
		this.pushData = pushData;
	}

	public RecordReaderListening() {

	}

	@Override
	public void run() {
		while (running) {
			try {
				synchronized (this) {
					pushData = true;
					// Each pass sets pushData to true, so only a stop during this wait can keep
					// the push from happening.
					this.wait(3000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			boolean needPush = pushData;
			if (needPush) {
				CubeDriverJni javaInstance = CubeDriverJni.getInstance();
				short [] androidHaLData = new short[3];
				androidHaLData[0] = (short) 23456;
				androidHaLData[1] = (short) 23456;
				androidHaLData[2] = (short) 23456;
				javaInstance.pushData(androidHaLData);
			}
		}
	}

	/**
	 * 退出服务开关
	 */
	public void stop() {
		synchronized (this) {
			// Clearing pushData before notify makes the woken loop skip its push; clearing running
			// then ends the loop.
			pushData = false;
			notify();
		}

		running = false;
	}

}
