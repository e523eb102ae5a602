// Stand-in for the Newland device SDK (no registry serves it): hex, BCD and integer helpers
// with the members that the app calls.
package com.newland.mtype.util;

import com.newland.mtype.tlv.SimpleTLVPackage;
import com.newland.mtype.tlv.TLVPackage;

public class ISOUtils {

	public static TLVPackage newTlvPackage() {
		return new SimpleTLVPackage();
	}

	public static String hexString(byte[] b) {
		if (b == null) return null;
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(x & 0xF, 16)));
		}
		return sb.toString();
	}

	public static byte[] hex2byte(String s) {
		if (s.length() % 2 != 0) s = "0" + s;
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}

	/** Digits (hex digits allowed, as for track data) packed two to a byte. */
	public static byte[] str2bcd(String s, boolean padLeft) {
		int len = s.length();
		byte[] d = new byte[(len + 1) >> 1];
		int start = (len & 1) == 1 && padLeft ? 1 : 0;
		for (int i = start; i < len + start; i++) {
			int digit = Character.digit(s.charAt(i - start), 16);
			d[i >> 1] |= (byte) (digit << ((i & 1) == 1 ? 0 : 4));
		}
		return d;
	}

	/** value as a BCD number of the given digit count. */
	public static byte[] intToBCD(int value, int digits, boolean padLeft) {
		return str2bcd(padleft(String.valueOf(value), digits, '0'), padLeft);
	}

	public static int bcdToInt(byte[] b, int offset, int digits, boolean padLeft) {
		StringBuilder sb = new StringBuilder();
		int start = (digits & 1) == 1 && padLeft ? 1 : 0;
		for (int i = start; i < digits + start; i++) {
			int shift = (i & 1) == 1 ? 0 : 4;
			sb.append(Character.forDigit((b[offset + (i >> 1)] >> shift) & 0x0F, 16));
		}
		return Integer.parseInt(sb.toString());
	}

	/** The value's bytes without leading zero bytes (at least one). */
	public static byte[] intToBytes(int value, boolean bigEndian) {
		int len = 4;
		while (len > 1 && ((value >>> ((len - 1) * 8)) & 0xFF) == 0) len--;
		return intToBytes(value, len, bigEndian);
	}

	public static byte[] intToBytes(int value, int len, boolean bigEndian) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			int shift = 8 * (bigEndian ? len - 1 - i : i);
			out[i] = shift < 32 ? (byte) (value >>> shift) : 0;
		}
		return out;
	}

	public static int bytesToInt(byte[] b, int offset, int len, boolean bigEndian) {
		int v = 0;
		for (int i = 0; i < len; i++) {
			int x = b[offset + (bigEndian ? i : len - 1 - i)] & 0xFF;
			v = (v << 8) | x;
		}
		return v;
	}

	public static String padleft(String s, int len, char pad) {
		s = s.trim();
		if (s.length() > len) throw new IllegalArgumentException("invalid len " + s.length() + "/" + len);
		StringBuilder d = new StringBuilder(len);
		for (int fill = len - s.length(); fill > 0; fill--) d.append(pad);
		return d.append(s).toString();
	}

	/** Drops the leading zeros; "0" stays for a string of zeros. */
	public static String zeroUnPad(String s) {
		int i = 0;
		while (i < s.length() - 1 && s.charAt(i) == '0') i++;
		return s.substring(i);
	}
}
