/*
 * Takes items from the manager's rawDataQueue and passes each non-null one to handleReceivedData.
 * Once the inherited running flag reads true, the loop ends, the item just taken is dropped, and a
 * FrameNotification with code 3 is queued on ackQueue.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.util.StringUtil;

public class RawRecvThread extends RecvThread {

	final RawBleManager manager;

	protected RawRecvThread(RawBleManager manager) {
		super(manager);
		this.manager = manager;
	}

	@Override
	public void run() {
		while (true) {
			byte[] rawData = (byte[]) manager.rawDataQueue.decrease();

			if (running) {
				break;
			}

			if (rawData != null) {
				new StringBuilder("RawRecvThread: read ").append(
						StringUtil.byte2HexStr(rawData));
				manager.handleReceivedData(rawData);
			}

		}

		// 通知通信异常
		manager.ackQueue.increase(new FrameNotification(manager,
				3, -1, -1, null));
	}
}
