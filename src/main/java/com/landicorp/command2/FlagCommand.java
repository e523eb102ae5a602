/*
 * Sends a command with class byte commandCode5 whose instruction encodes flagEnabled, optionally
 * carrying raw bytes, and routes success and warning replies to different listener methods.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.ReadFileListener;
import com.landicorp.robert.comm.util.StringUtil;

public class FlagCommand extends CommandBase {

	

	public boolean flagEnabled;
	public byte commandCode5;
	public byte[] rawData;
	public ReadFileListener callback = null;

	public FlagCommand() {
		super("");
	}

	@Override
	public byte[] buildFrame() {
		this.cla = commandCode5;
		if (flagEnabled) {
			this.ins = 0x00;
		} else {
			this.ins = 0x01;
		}
		// Null or empty rawData leaves RAW_SEND_DATA unset.
		if (rawData != null && rawData.length > 0) {
			params.put("RAW_SEND_DATA", StringUtil.byte2HexStr(rawData));
		}
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onData(responseData);
		}
	}
	@Override
	protected void onWarning() {
		if (callback != null) {
			callback.onRecords(responseData);
		}
	}


}
