/*
 * Sends a command with class byte commandCode6 and an optional hex-encoded payload parameter, then
 * returns one TLV value from the reply as raw bytes.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.SendApduListener;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.BERTLV;

import java.util.Hashtable;

public class TlvBytesCommand extends CommandBase {

	

	public byte commandCode6;
	public byte[] payload;
	public SendApduListener callback = null;

	public TlvBytesCommand() {
		super("");
		this.ins = 0x00;
	}

	@Override
	public byte[] buildFrame() {
		this.cla = commandCode6;
		if (payload != null && payload.length > 0) {
			params.put("", StringUtil.byte2HexStr(payload));
		}
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		Hashtable<String, BERTLV> tlv = parseTlv();
		BERTLV bertlv = tlv.get("");
		// A missing tag or a zero-length value both reach the callback as null, so callers never
		// receive an empty array.
		byte[] value = (bertlv != null && bertlv.getValueBytes().length > 0) ? bertlv.getValueBytes() : null;
		if (callback != null) {
			callback.onData(value);
		}
	}


}
