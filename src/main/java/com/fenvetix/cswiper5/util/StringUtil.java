/*
 * Byte helpers that compare a slice against a pattern, turn 16-bit samples into bytes, and format
 * bytes as hex.
 */
package com.fenvetix.cswiper5.util;

import java.util.Arrays;

public class StringUtil {
	public static boolean matchesAt(byte[] source, int offset, byte[] match,
			int length) {
		// Arrays.equals also needs match.length to equal length. An offset + length past the
		// source end makes arraycopy throw.
		byte[] buffer = new byte[length];
		System.arraycopy(source, offset, buffer, 0, length);
		return Arrays.equals(buffer, match);
	}

	/**
	 * 
	 * short转字节数组
	 * */
	private static byte[] shortToBytes(short n) {
		byte[] b = new byte[2];
		// Low byte first: 0x1234 becomes {0x34, 0x12}.
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) ((n & 0xff00) >> 8);
		return b;
	}

	/**
	 * 
	 * short数组转字节数组
	 * */
	public static byte[] shortsToBytes(short[] aShort) {
		byte[] bytes = new byte[aShort.length * 2];
		for (int i = 0; i < aShort.length; i++) {
			byte[] bshort = shortToBytes(aShort[i]);
			bytes[i * 2] = bshort[0];
			bytes[i * 2 + 1] = bshort[1];
		}
		return bytes;
	}

	public static String bytesToHex(byte[] bytes) {
		String hs = "";
		String tmp = "";
		for (int n = 0; n < bytes.length; n++) {
			// Masking gives 0..255 and single digits get a leading zero, so {0x0A, (byte)0xFF}
			// gives 0AFF.
			tmp = (java.lang.Integer.toHexString(bytes[n] & 0XFF));
			if (tmp.length() == 1) {
				hs = hs + "0" + tmp;
			} else {
				hs = hs + tmp;
			}
		}
		return hs.toUpperCase().trim();
	}
}
