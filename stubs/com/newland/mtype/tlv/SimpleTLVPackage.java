// Stand-in for the Newland device SDK (no registry serves it): the plain BER-TLV package.
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class SimpleTLVPackage implements TLVPackage {
	private static final String CHARSET = "UTF-8";
	private final List<TLVMsg> msgs = new ArrayList<TLVMsg>();

	public void append(int tag, byte[] value) {
		msgs.add(new TLVMsg(tag, value));
	}

	public void append(int tag, String value) {
		try {
			append(tag, value == null ? new byte[0] : value.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void unpack(byte[] data) {
		if (data == null) {
			return;
		}
		int i = 0;
		while (i < data.length) {
			// 0x00 and 0xFF are padding between elements
			if (data[i] == 0x00 || data[i] == (byte) 0xFF) {
				i++;
				continue;
			}
			int tag = data[i] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				do {
					i++;
					if (i >= data.length) throw new IllegalArgumentException("bad TLV tag");
					tag = (tag << 8) | (data[i] & 0xFF);
				} while ((data[i] & 0x80) != 0);
			}
			i++;
			if (i >= data.length) throw new IllegalArgumentException("bad TLV length");
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n; k++) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			if (i + len > data.length) throw new IllegalArgumentException("bad TLV value length");
			byte[] value = new byte[len];
			System.arraycopy(data, i, value, 0, len);
			i += len;
			msgs.add(new TLVMsg(tag, value));
		}
	}

	public byte[] pack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (TLVMsg msg : msgs) {
			byte[] b = msg.getTLV();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	public TLVMsg find(int tag) {
		for (TLVMsg msg : msgs) {
			if (msg.getTag() == tag) return msg;
		}
		return null;
	}

	public byte[] getValue(int tag) {
		TLVMsg msg = find(tag);
		return msg == null ? null : msg.getValue();
	}

	public String getString(int tag) {
		byte[] value = getValue(tag);
		try {
			return value == null ? null : new String(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public Enumeration<TLVMsg> elements() {
		return Collections.enumeration(new ArrayList<TLVMsg>(msgs));
	}

	public int size() {
		return msgs.size();
	}
}
