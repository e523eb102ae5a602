/*
 * Decodes standard Base64 text into bytes. Two static initializers build the 64-character alphabet
 * and a 128-entry reverse table from it. The public String entry delegates through char-array
 * overloads to the decoder.
 */
package com.fenvetix.cswiper;

public class Base64Coder
{
	private static final String lineSeparator = System.getProperty("line.separator");
	private static char[] map1 = new char[64];
	static{
		int i=0;
		for (char c='A'; c<='Z'; c++) map1[i++] = c;
		for (char c='a'; c<='z'; c++) map1[i++] = c;
		for (char c='0'; c<='9'; c++) map1[i++] = c;
		map1[i++] = '+'; map1[i++] = '/';
	}
	private static byte[] map2 = new byte[128];
	static{
		for (int i=0; i<map2.length; i++) map2[i] = -1;
		// Every ASCII code outside the alphabet keeps -1, so the check below rejects it.
		for (int i=0; i<64; i++) map2[map1[i]] = (byte)i;
	}
	public static byte[] decode(String s) {
		return decode(s.toCharArray());
	}
	private static byte[] decode(char[] in) {
		return decode(in, in.length);
	}
	private static byte[] decode(char[] in, int iLen) {
		if (iLen % 4 != 0) throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
		while (iLen > 0 && in[iLen-1+0] == '=') iLen--;
		// Trailing '=' has already been trimmed, so for "TWE=" iLen is 3 and oLen is 9/4 = 2.
		int oLen = (iLen*3) / 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			char i4 = in[ip++];
			char i3 = in[ip++];
			// Positions past the trimmed end read as 'A' (value 0), and the op<oLen checks drop
			// the surplus bytes.
			char i2 = ip<iLen ? in[ip++] : 'A';
			char i1 = ip<iLen ? in[ip++] : 'A';
			// Rejecting codes above 127 first keeps indexing into the 128-entry map2 in bounds.
			if (i4 > 127 || i3 > 127 || i2 > 127 || i1 > 127) throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
			byte b4 = map2[i4];
			byte b3 = map2[i3];
			byte b2 = map2[i2];
			byte b1 = map2[i1];
			if (b4 < 0 || b3 < 0 || b2 < 0 || b1 < 0) throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
			byte o4 = (byte)((b4<<2) | (b3>>>4));
			byte o3 = (byte)(((b3&0xf)<<4) | (b2>>>2));
			byte o2 = (byte)(((b2&3)<<6) | b1);
			out[op++] = o4;
			if (op<oLen) out[op++] = o3;
			if (op<oLen) out[op++] = o2;
		}
		return out;
	}
}
