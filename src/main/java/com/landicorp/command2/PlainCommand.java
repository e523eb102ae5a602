/*
 * Sends a fixed class 0x00, instruction 0x00 command with no parameters of its own and signals
 * completion through the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.FlushBalanceListener;

public class PlainCommand extends CommandBase {

	

	public FlushBalanceListener callback = null;
	public byte[] payload = null;

	public PlainCommand() {
		super("");
		this.cla = 0x00;
		this.ins = 0x00;
	}

	@Override
	public byte[] buildFrame() {
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}


}
