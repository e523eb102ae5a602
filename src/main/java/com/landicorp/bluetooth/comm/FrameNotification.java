/*
 * Carries a reply from RecvThread to SendHandler through ackQueue. Result 0 with a frame type and
 * number marks an ACK, NAK or cancel frame. Result 3 with type and number -1 is the exit signal
 * pushed by both shutdown paths.
 */
package com.landicorp.bluetooth.comm;

public class FrameNotification {
	final BleCommunicationManager outer;

	private int frameType = 0;
	private int frameNumber = 0;
	private int result = 3;
	private byte[] data = null;

	public FrameNotification(BleCommunicationManager bleCommunicationManager, int reqSucc, int frameType, int frameNumber, byte[] data) {
		outer = bleCommunicationManager;
		this.result = reqSucc;
		this.frameType = frameType;
		this.frameNumber = frameNumber;
		this.data = data;
	}

	public int getFrameNumber() {
		return this.frameNumber;
	}

	public int getResult() {
		return this.result;
	}

	public int getFrameType() {
		return this.frameType;
	}

}
