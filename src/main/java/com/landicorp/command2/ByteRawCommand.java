/*
 * Sends class 0x05, instruction 0x00 with a one-byte raw payload taken from subCommand, and passes
 * back only four-byte responses.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.Sel78ReadListener;
import com.landicorp.robert.comm.util.StringUtil;

public class ByteRawCommand extends CommandBase {

	

	public byte subCommand = 0x00;
	public Sel78ReadListener callback = null;

	public ByteRawCommand() {
		super("");
	}

	@Override
	public byte[] buildFrame() {
		this.cla = 0x05;
		this.ins = 0x00;
		byte[] testByte = new byte[1];
		testByte[0] = subCommand;
		params.put("RAW_SEND_DATA", StringUtil.byte2HexStr(testByte));
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		// Responses that are null or not exactly four bytes long are dropped without notifying the
		// callback.
		if (responseData != null && responseData.length == 4) {
			if (callback != null) {
				callback.onData(responseData);
			}
		}
	}


}
