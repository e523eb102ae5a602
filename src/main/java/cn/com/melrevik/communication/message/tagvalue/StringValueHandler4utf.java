/*
 * Converts between tag string values and bytes with a charset name resolved by helper calls.
 * Decode and encode each get that name from a different helper, and both return null when the
 * input is missing or the charset is rejected.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;

import java.io.UnsupportedEncodingException;

/**
 * 
 * 字符串值的编解码处理器
 */
public class StringValueHandler4utf implements StringValueHandler {

	@Override
	public final String decode(byte[] bs) {
		String ret = null;
		// Both null and empty byte arrays return null without being decoded.
		if (bs != null && bs.length > 0) {
			try {
				ret = new String(bs, FM_Utils.unscrambleUtilsText(2,
						95, ""));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	public final byte[] encode(String value) {
		byte[] bs = null;
		if (value != null) {
			try {
				// The charset name comes from the FM_Shorts helper, not the FM_Utils helper used
				// by decode.
				bs = value.getBytes(FM_Shorts.unscrambleShortsText(
						5, 119, ""));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return bs;
	}

}
