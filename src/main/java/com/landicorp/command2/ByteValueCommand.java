/*
 * Frames a command with class byte commandCode7, default 0x00, and instruction 0x00, and signals
 * completion through the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.SetPowerListener;

public class ByteValueCommand extends CommandBase {

	

	public SetPowerListener callback = null;
	public byte commandCode7 = 0x00;

	public ByteValueCommand() {
		super("");
		this.ins = 0x00;
	}

	@Override
	public byte[] buildFrame() {
		// Read at build time so later changes to commandCode7 take effect.
		this.cla = commandCode7;
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}


}
