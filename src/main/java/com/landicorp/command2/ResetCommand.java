/*
 * Sends a fixed class 0x00, instruction 0x00 command using the base frame builder unchanged, and
 * signals completion through the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.BindBandListener;
import com.landicorp.command.CommandBase;

public class ResetCommand extends CommandBase {

	

	public BindBandListener callback = null;
	public byte[] payload = null;

	public ResetCommand() {
		super("");
		this.cla = 0x00;
		this.ins = 0x00;
	}

	

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}



}
