package com.fenvetix.library.util;

import android.content.Context;

import com.fenvetix.library.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/**
	 * 字节数组转十六进制字符串（大写），null 得到 ""
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * 十六进制字符串转字节数组；空格被忽略，奇数长度时最后半个字节被丢弃
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		hex = removeSpaces(hex);
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * long 转 8 字节大端数组
	 */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		return bytes;
	}

	/**
	 * UTF-8 字节转字符串，null 得到 ""
	 */
	public static String bytesToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	/**
	 * 去除所有空白字符
	 */
	public static String removeSpaces(String str) {
		return str == null ? null : str.replaceAll("\\s", "");
	}

	/**
	 * 非数字返回 0
	 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String generateUniqueId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 手机号中间四位隐藏，如 138****5678；不足 11 位原样返回
	 */
	public static String formatMobile(String mobile) {
		if (mobile == null || mobile.length() < 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * 金额保留两位小数，非数字原样返回
	 */
	public static String formatAmount(String amount) {
		try {
			return new DecimalFormat("0.00").format(new BigDecimal(amount.trim()));
		} catch (Exception e) {
			return amount;
		}
	}

	/**
	 * 下拉刷新的“最后更新”时间
	 */
	public static String formatTime(Context context, long time) {
		if (time <= 0) {
			return context.getString(R.string.com_not_updated_yet);
		}
		long passed = System.currentTimeMillis() - time;
		if (passed < 0) {
			return context.getString(R.string.com_time_error);
		}
		if (passed < 60 * 1000) {
			return context.getString(R.string.com_updated_just_now);
		}
		return context.getString(R.string.com_updated_at) + " "
				+ DateUtil.formatDate(new Date(time), "yyyy-MM-dd HH:mm");
	}
}
