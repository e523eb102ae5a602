/*
 * Sends a command with class byte commandCode2 and instruction 0x00, both set at build time, and
 * signals completion through the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.DelFileListener;

public class FrequencyCommand extends CommandBase {

	

	public DelFileListener callback = null;
	public byte commandCode2;

	public FrequencyCommand() {
		super("");
	}

	@Override
	public byte[] buildFrame() {
		this.cla = commandCode2;
		this.ins = 0x00;
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}


}
