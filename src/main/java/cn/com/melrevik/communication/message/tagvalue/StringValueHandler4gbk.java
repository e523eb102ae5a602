/*
 * Converts between tag string values and bytes using a charset whose name is produced by a helper
 * on every call. Invalid input and charset errors give null instead of an exception.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.FM_Bytes;

import java.io.UnsupportedEncodingException;

/**
 * 
 * 字符串值的编解码处理器
 */
public class StringValueHandler4gbk implements StringValueHandler {

	@Override
	public final String decode(byte[] bs) {
		String ret = null;
		// Null or zero-length input skips decoding and returns null, so an empty value never
		// becomes an empty string.
		if (bs != null && bs.length > 0) {
			try {
				ret = new String(bs, FM_Bytes.unscrambleBytesText("",
						5, 88));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	public final byte[] encode(String value) {
		byte[] bs = null;
		// Only null gives null here. An empty string encodes to a zero-length array when the
		// charset is accepted, which is not the same as decode's handling of empty input.
		if (value != null) {
			try {
				bs = value.getBytes(BCCUtil.unscrambleBccText("",
						3, 116));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return bs;
	}

}
