/*
 * Writes integer-keyed byte values: each map entry becomes one frame parameter named from the key
 * and holding the hex form of the bytes, then success is reported through the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.SetTlvListener;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

public class MapCommand extends CommandBase {

	

	public SetTlvListener callback = null;
	public Map entries = null;

	public MapCommand() {
		super("");
		this.cla = 0x00;
		this.ins = 0x00;
	}

	

	@SuppressWarnings("unchecked")
	@Override
	public byte[] buildFrame() {

		if (entries != null) {
			Iterator iter = entries.keySet().iterator();
			while (iter.hasNext()) {
				// Keys must be Integer and values byte[], or the casts throw ClassCastException.
				Integer key = (Integer) iter.next();
				System.out.println("key= " + String.format("", key) + " and value= "
						+ entries.get(key));
				params.put(String.format("", key),
						StringUtil.byte2HexStr((byte[]) entries.get(key)));
			}
		}

		return super.buildFrame();
	};

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}

}
