/*
 * Sends class 0x01, instruction 0x00 and passes one TLV value from the reply, converted to a
 * String, to the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.DateTimeListener;
import com.landicorp.util.BERTLV;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class StringResponseCommand extends CommandBase {

	

	public DateTimeListener callback = null;;

	public StringResponseCommand() {
		super("");
		this.cla = (byte) 0x01;
		this.ins = 0x00;
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			// Parsing happens only when a callback is set; an encoding failure is printed and the
			// callback is not called.
			Hashtable<String, BERTLV> tlv = parseTlv();
			BERTLV bertlv = tlv.get("");
			byte[] value = bertlv != null ? bertlv.getValueBytes() : null;
			try {
				String datetime = new String(value, "");

				callback.onData(datetime);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

}
