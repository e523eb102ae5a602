/*
 * Converts byte arrays to and from uppercase hex strings, and formats numbers with DecimalFormat
 * patterns. hexStringToBytes uses charToByte to turn each hex digit into its 4-bit value.
 */
package com.unionpay.tsmservice.rsa;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class PBOCUtils {

	/** 空字符串 */
	public static final String EMPTY_STRING = "";
	/** 空字节数组 */
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	/**
	 * 转换字节数组为16进制字串
	 * 
	 * @param b
	 *            字节数组
	 * @return 16进制字串
	 */
	public static final String bytesToHexString(byte[] b) {
		// b.length is read here, so a null array throws NullPointerException and never reaches the
		// null check below.
		return bytesToHexString(b, b.length);
	}
	
	public static String formatNumber(long number, String pattern) {
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		return decimalFormat.format(number);
	}

	/**
	 * 转换字节数组为16进制字串
	 * 
	 * @param b
	 *            字节数组
	 * @param uiLength
	 *            字节数组转换的长度
	 * @return 16进制字串
	 */
	public static final String bytesToHexString(byte[] b, int uiLength) {
		// A null array or a non-positive length gives an empty string. A uiLength greater than
		// b.length throws ArrayIndexOutOfBoundsException.
		if (b == null || (uiLength <= 0 || b == EMPTY_BYTE_ARRAY)) {
			return EMPTY_STRING;
		}
		StringBuilder stringBuilder = new StringBuilder(EMPTY_STRING);
		String sTemp = null;
		for (int i = 0; i < uiLength; i++) {
			// Masking with 0xFF makes the byte unsigned, so -1 gives "ff" rather than "ffffffff".
			// A value under 16, such as 0x0A, gives "a", which gets a leading 0.
			sTemp = Integer.toHexString(0xFF & b[i]);
			if (sTemp.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(sTemp);
		}
		return stringBuilder.toString().toUpperCase(Locale.CHINA);
	}

	/**
	 * 转换 字节码 为 字节 例如：'1'-->0x01;'A'-->0x0A
	 * 
	 * @param c
	 *            ，字符,只能是'0'~'9'和'A'~'F'
	 * @return 对应字节 <br>
	 *         如果字符无效，返回-1
	 */
	public static final byte charToByte(char c) {
		// The position in the digit table is the value, so 'C' gives 12. Any other character,
		// lowercase included, gives -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * 转换16进制字串为字节数组
	 * 
	 * @param hexString
	 *            16进制字串，大小写均可;小写字母将会被转换为大写字母
	 * @return 对应的字节数组
	 */
	public static final byte[] hexStringToBytes(String hexString) {
		if (TextUtils.isEmpty(hexString)) {
			return EMPTY_BYTE_ARRAY;
		}
		hexString = hexString.toUpperCase(Locale.CHINA);
		final int byte_len = 2;
		// Integer division drops a trailing odd character, so "ABC" yields the single byte 0xAB.
		int length = hexString.length() / 2;
		char[] tempHex;
		byte[] bResult = new byte[length];
		tempHex = hexString.toCharArray();
		for (int i = 0; i < length; i++) {
			// The high digit is shifted left 4 bits (byte_len * 2) and the low digit is ORed in,
			// so "A5" gives 10<<4 | 5 = 0xA5.
			int iTemp = charToByte(tempHex[i * byte_len]) << byte_len * 2;
			iTemp |= charToByte(tempHex[i * byte_len + 1]);
			bResult[i] = (byte) iTemp;
		}
		return bResult;
	}
}
