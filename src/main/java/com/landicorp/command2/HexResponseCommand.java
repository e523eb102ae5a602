/*
 * Sends a command with class byte commandCode4 and returns one TLV value from the response to the
 * listener as a hex string.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.PowerUpListener;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.BERTLV;

import java.util.Hashtable;

public class HexResponseCommand extends CommandBase {

	

	public byte commandCode4;
	public PowerUpListener callback = null;

	public HexResponseCommand() {
		super("");
		this.ins = 0x00;
	}

	@Override
	public byte[] buildFrame() {
		this.cla = commandCode4;
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		// The TLV is parsed even with no callback; an absent tag gives the callback null instead
		// of a string.
		Hashtable<String, BERTLV> tlv = parseTlv();
		BERTLV bertlv = tlv.get("");
		String value = bertlv != null ? StringUtil.byte2HexStr(bertlv.getValueBytes()) : null;
		if (callback != null) {
			callback.onData(value);
		}
	}


}
