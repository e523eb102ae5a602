/*
 * Requests a set of integer-keyed values: buildFrame packs the requested keys into one raw
 * payload, and onSuccess turns every TLV in the reply into a map from numeric tag to value bytes.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.TlvDataListener;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.BERTLV;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class KeyValueCommand extends CommandBase {

	

	public TlvDataListener callback = null;
	public Set keys = null;

	public KeyValueCommand() {
		super("");
		this.cla = (byte) 0x01;
		this.ins = (byte) 0x01;
	}

	

	@SuppressWarnings("unchecked")
	@Override
	public byte[] buildFrame() {

		if (keys != null) {
			String tlvList = "";
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				// Elements of the raw keys set must be Integer, or this cast throws
				// ClassCastException; keys are concatenated in the set's iteration order.
				Integer key = (Integer) iter.next();
				System.out.println("key= " + String.format("", key));
				tlvList += String.format("", key);
			}
			params.put("RAW_SEND_DATA", tlvList);
		}

		return super.buildFrame();
	};

	@Override
	protected void onSuccess() {
		if (callback != null) {
			Hashtable<String, BERTLV> tlv = parseTlv();
			Hashtable<Integer, byte[]> datas = new Hashtable<Integer, byte[]>();
			Iterator iter = tlv.keySet().iterator();
			int key;
			while (iter.hasNext()) {
				String value = (String) iter.next();
				System.out.println("key= " + value + " Value = "
						+ StringUtil.byte2HexStr(tlv.get(value).getValueBytes()));
				// Tags are parsed as hexadecimal, so a tag string "1A" becomes key 26; a non-hex
				// tag throws NumberFormatException.
				key = Integer.parseInt(value, 16);
				datas.put(key, tlv.get(value).getValueBytes());
			}
			callback.onTlvData(datas);
		}
	}

}
