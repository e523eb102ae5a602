/*
 * Builds a 25-character upper-case code. Ten slots come from a fixed digit pattern mapped through
 * a letter table, and twelve hold random capital letters or digits. The remaining three are check
 * characters: the first three characters of the Base64 of positions 3 to 5, with every non-word
 * character turned into 'A'.
 */
package com.dalbelia.lisence;

import com.dalbelia.cipher.Base64;

import java.util.Random;

public class Serial {

	public String SerialNO(String string) {// 编码
		Serial serial = new Serial();
		String source = "";
		String serialLicKey = "";
		String randomStr = "";
		String[] QH = null;
		String[] strarry = new String[25];
		int[] index_key = { 0, 1, 5, 6, 10, 11, 15, 16, 20, 21 };// 密钥序列号摆放位置
		int[] index_number = { 2, 3, 4, 12, 13, 14, 17, 18, 19, 22, 23, 24 };// 数字序列号摆放位置
		int[] index_sign = { 7, 8, 9 };// 签名位置
		randomStr = serial.getCharAndNumr(12);// 随机码
		// "11120" is padded with zeros to ten digits, and each digit indexes the table, giving X X
		// X W Y Y Y Y Y Y.
		QH = serial.RandomLetter("11120");// 大写字母
		for (int i = 0; i < QH.length; i++) {
			strarry[index_key[i]] = QH[i];
		}
		char[] charArry = randomStr.toCharArray();
		for (int i = 0; i < index_number.length; i++) {
			strarry[index_number[i]] = new StringBuilder().append(charArry[i])
					.toString();
		}
		// Positions 3 and 4 are random characters and position 5 is a table letter, so the check
		// characters depend on both.
		for (int i = 3; i < 6; i++) {// 取到签名的字符串
			serialLicKey = new StringBuilder().append(serialLicKey)
					.append(strarry[i]).toString();
		}
		char[] b = serial.Base64(serialLicKey).substring(0, 3)
				.replaceAll("[^\\d|\\w]", "A").toCharArray();
		for (int i = 0; i < index_sign.length; i++) {
			strarry[index_sign[i]] = new StringBuilder().append(b[i])
					.toString();
		}
		for (int i = 0; i < strarry.length; i++) {
			source = new StringBuilder().append(source)
					.append(strarry[i].toString()).toString();
		}
		source = source.replaceAll("[^\\d|\\w]", "A").toUpperCase();
		return source;
	}

	// 获取随机生成字符
	public String[] RandomLetter(String strRandomNum) {
		String[] strKeyTemp = new String[] { "Y", "X", "W", "V", "U", "T", "S",
				"R", "Q", "P" };
		int intRandomCodeLength = strRandomNum.length();
		// Only pads; the input must hold digits 0 to 9, since each one indexes a ten-entry table.
		if (intRandomCodeLength != 10) {
			for (int i = 0; i < 10 - intRandomCodeLength; i++) {
				strRandomNum = new StringBuilder().append(strRandomNum)
						.append("0").toString();
			}
		}
		String[] strKeyArray = new String[10];
		char[] chr = strRandomNum.toCharArray();
		for (int i = 0; i < 10; i++) {
			strKeyArray[i] = strKeyTemp[Integer.parseInt(new StringBuilder()
					.append(chr[i]).toString())];
		}
		return strKeyArray;
	}

	// 获取字母和数字随机字符串
	public String getCharAndNumr(int length) {
		String val = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			// Each position is, with even odds, a capital letter (ASCII 65 to 90) or a digit from
			// 0 to 9.
			int temp = random.nextInt(2);
			String charOrNum = temp % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				int asc = random.nextInt(26) + 65;
				val += (char) asc;
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	// base64加密
	public String Base64(String string) {
		Base64 base64encoding = new Base64();
		return base64encoding.encode(string);
	}

}
