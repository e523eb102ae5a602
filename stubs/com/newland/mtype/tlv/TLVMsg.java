// Stand-in for the Newland device SDK (no registry serves it): one BER-TLV element.
package com.newland.mtype.tlv;

public class TLVMsg {
	private final int tag;
	private final byte[] value;

	public TLVMsg(int tag, byte[] value) {
		this.tag = tag;
		this.value = value == null ? new byte[0] : value;
	}

	public int getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}

	/** Tag, length and value as BER-TLV bytes. */
	public byte[] getTLV() {
		byte[] t = tagBytes(tag);
		byte[] l = lengthBytes(value.length);
		byte[] out = new byte[t.length + l.length + value.length];
		System.arraycopy(t, 0, out, 0, t.length);
		System.arraycopy(l, 0, out, t.length, l.length);
		System.arraycopy(value, 0, out, t.length + l.length, value.length);
		return out;
	}

	static byte[] tagBytes(int tag) {
		if (tag > 0xFFFFFF) return new byte[] { (byte) (tag >> 24), (byte) (tag >> 16), (byte) (tag >> 8), (byte) tag };
		if (tag > 0xFFFF) return new byte[] { (byte) (tag >> 16), (byte) (tag >> 8), (byte) tag };
		if (tag > 0xFF) return new byte[] { (byte) (tag >> 8), (byte) tag };
		return new byte[] { (byte) tag };
	}

	static byte[] lengthBytes(int len) {
		if (len < 0x80) return new byte[] { (byte) len };
		if (len <= 0xFF) return new byte[] { (byte) 0x81, (byte) len };
		return new byte[] { (byte) 0x82, (byte) (len >> 8), (byte) len };
	}
}
