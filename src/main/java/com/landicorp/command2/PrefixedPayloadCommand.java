/*
 * Sends class 0x05, instruction 0x00 with prefix2 followed by payload as the raw data, then
 * signals completion.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.Sel78WriteListener;
import com.landicorp.robert.comm.util.StringUtil;

public class PrefixedPayloadCommand extends CommandBase {

	

	public byte prefix2 = 0x00;
	public Sel78WriteListener callback = null;
	public byte[] payload;

	public PrefixedPayloadCommand() {
		super("");
	}

	@Override
	public byte[] buildFrame() {
		this.cla = 0x05;
		this.ins = 0x00;
		// payload must be non-null before buildFrame; for example prefix2 0x07 and payload {0x10,
		// 0x20} give raw bytes 07 10 20.
		byte[] rawData = new byte[payload.length + 1];
		rawData[0] = prefix2;
		System.arraycopy(payload, 0, rawData, 1, payload.length);
		params.put("RAW_SEND_DATA", StringUtil.byte2HexStr(rawData));
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}


}
