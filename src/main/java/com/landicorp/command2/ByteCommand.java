/*
 * Frames a command with a caller-chosen class byte and instruction 0x00, then signals completion
 * through the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.PowerDownListener;

public class ByteCommand extends CommandBase {

	

	public PowerDownListener callback = null;
	public byte commandCode3;

	public ByteCommand() {
		super("");
		this.ins = 0x00;
	}

	@Override
	public byte[] buildFrame() {
		// Set here rather than in the constructor so a commandCode3 assigned after construction is
		// the one used.
		this.cla = commandCode3;
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}


}
