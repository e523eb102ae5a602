/*
 * Builds a device-bound machine code. The prefix is the encoded software version; the suffix is
 * the first 20 chars of the encoded 20-byte XOR of the IMEI with zero fillers, or of the Android
 * ID when the IMEI is missing. Both parts pass through buildCodePrefix, so the result is uppercase
 * and has '+', '/' and '=' replaced by 'A'.
 */
package com.dalbelia.bankcard;

import com.dalbelia.lisence.Common;
import com.dalbelia.cipher.Base64;

import java.io.UnsupportedEncodingException;

public class MachineCode {
	/**
	 * 得到机器码
	 *
	 * @param softwareVersion
	 * @param imei
	 * @param android_id
	 * @return 由版本号得到的前缀加上20位后缀
	 */
	public static String generateMachineCode(String softwareVersion, String imei, String android_id) {
		MachineCode gen = new MachineCode();
		String headStr = buildCodePrefix(softwareVersion);
		String bodyStr = "00000000000000000000";
		// 如果IMEI无效，以20个0代替，并改用android_id
		if (imei == null) {
			imei = "00000000000000000000";
			bodyStr = android_id;
		}

		if (imei != null && imei.equals("")) {
			imei = "00000000000000000000";
			bodyStr = android_id;
		}

		if (imei != null && imei.equals("null")) {
			imei = "00000000000000000000";
			bodyStr = android_id;
		}

		String suffixStrCode = buildCodePrefix(mixBytes(imei, bodyStr, "00000000000000000000"));
		String suffixStr = suffixStrCode.substring(0, 20);

		// 拼接成最终机器码
		String machineCode = headStr + suffixStr;
		return machineCode;
	}

	/**
	 * Base64编码，不足5位以A补足
	 *
	 * @param src
	 *            原始字符串
	 * @return 处理后的大写字符串
	 */
	private static String buildCodePrefix(String src) {
		String formerly;
		Base64 base64 = new Base64();
		formerly = Base64.encode(src);
		if (formerly.length() < 5) {
			for (int i = formerly.length(); i < 5; i++) {
				formerly += "A";
			}
		}

		// 去除特殊字符，以A代替

		formerly = formerly.replaceAll("[^\\d|\\w]", "A");
		// 转化为大写字母
		formerly = formerly.toUpperCase();

		return formerly;
	}

	/**
	 * 三个字符串各以0补足到20位后逐字节异或
	 *
	 * @param imei
	 * @param imsi
	 * @param serial
	 * @return 异或后的20个字节组成的字符串
	 */
	private static String mixBytes(String imei, String imsi, String serial) {
		if (imei.length() < 20) {
			for (int i = imei.length(); i < 20; i++) {
				imei += "0";
			}
		}
		if (imsi.length() < 20) {
			for (int i = imsi.length(); i < 20; i++) {
				imsi += "0";
			}
		}
		if (serial.length() < 20) {
			for (int i = serial.length(); i < 20; i++) {
				serial += "0";
			}
		}

		String result = "";
		try {
			byte[] byImei = imei.getBytes("UTF-8");
			byte[] byImsi = imsi.getBytes("UTF-8");
			byte[] bySerial = serial.getBytes("UTF-8");

			Common common = new Common();
			// 异或结果直接覆盖 imei 的前20个字节
			for (int i = 0; i < 20; i++) {
				byImei[i] = common.intToByte(byImei[i] ^ byImsi[i] ^ bySerial[i])[3];
			}

			result = new String(byImei, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

}
