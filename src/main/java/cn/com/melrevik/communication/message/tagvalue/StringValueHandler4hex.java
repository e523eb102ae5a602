package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.util.FM_Bytes;

/**
 * String values carried as bytes and shown as their hex digits.
 */
public class StringValueHandler4hex implements StringValueHandler {

	@Override
	public final String decode(byte[] bs) {
		return bs == null || bs.length == 0 ? null : FM_Bytes.toHex(bs);
	}

	@Override
	public final byte[] encode(String value) {
		return value == null ? null : FM_Bytes.hexToBytes(value);
	}
}
