/*
 * Sends caller-supplied raw bytes with class and instruction 0x00 and hands the raw response bytes
 * to the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.CycleDataTestListener;
import com.landicorp.robert.comm.util.StringUtil;

public class RawDataCommand extends CommandBase {

	

	public CycleDataTestListener callback = null;
	public byte[] rawData = null;

	public RawDataCommand() {
		super("FFFF");
		this.cla = 0x00;
		this.ins = 0x00;
	}

	@Override
	public byte[] buildFrame() {
		// Unlike FlagCommand, rawData is put here without checking for null or empty.
		params.put("RAW_SEND_DATA", StringUtil.byte2HexStr(rawData));
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onData(responseData);
		}
	}


}
