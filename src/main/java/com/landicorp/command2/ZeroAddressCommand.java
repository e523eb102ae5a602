/*
 * Sends a caller-built frame as is and hands the raw response bytes to the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.SendRawListener;

public class ZeroAddressCommand extends CommandBase {

	

	public SendRawListener callback = null;
	public byte[] response;

	public ZeroAddressCommand() {
		super("0000");
		this.ins = 0x00;
	}

	@Override
	public byte[] buildFrame() {
		// The base builder is not called, so response is the whole frame and is null until set.
		return response;
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onData(responseData);
		}
	}


}
