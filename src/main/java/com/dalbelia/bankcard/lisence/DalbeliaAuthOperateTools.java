/*
 * Helpers for licence checks: decoding a hex string and XOR-decoding it with a key, counting whole
 * days from today to an expiry date, and deciding from three parallel arrays whether a platform is
 * licensed. checkAuth finds the platform's index in the type array, then reads the due date at
 * that index through daysUntil and the usage count at that index. It returns 0 when licensed and a
 * negative code otherwise. ProcedureAuthOperate calls decrypt on encrypted licence lists and ends
 * each of its checks with checkAuth.
 */
package com.dalbelia.bankcard.lisence;

import com.dalbelia.lisence.EncryptFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DalbeliaAuthOperateTools {
	// Turns the hex string into bytes and decodes them with the given key.
	public static String decrypt(String subkey, String information) {
		String result = null;
		EncryptFile encryptFile = new EncryptFile();

		Integer temp = 0;
		// Each pair of hex characters makes one byte, so the array holds length/2 bytes; with an
		// odd length the last character only sets the high nibble and is never stored.
		byte[] byte1 = new byte[information.length() / 2];
		int index = 0;
		int byteIndex = 0;
		byte data = 0;
		while (index < information.length()) {
			int flag = index % 2;
			if (flag == 1) {
				// A character that is not a hex digit throws NumberFormatException, which this
				// method does not catch.
				temp = Integer.valueOf(Integer.parseInt(information.charAt(index) + "", 16));
				// The mask keeps the high nibble set by the previous character, and adding the low
				// nibble fills the empty low bits: for "4A", '4' gives 0x40 and 'A' then gives
				// 0x40 + 10 = 0x4A; for "A5" the byte is already negative, -96, and -96 + 5 = -91,
				// which is 0xA5.
				byte1[byteIndex] = (byte) ((byte) (data & 0xFFFFFFF0) + temp.byteValue());
				byteIndex++;
			} else {
				temp = Integer.valueOf(Integer.parseInt(information.charAt(index) + "", 16));
				data = (byte) (temp.byteValue() << 4);
			}
			index++;
		}
		// new String(byte1) decodes the bytes with the platform default charset before the XOR
		// step.
		result = encryptFile.xorEncode(subkey, new String(byte1));
		return result;
	}

	// Days from today until the given date; -1 if a date cannot be parsed.
	public static int daysUntil(String value) {
		int dayUntilCount = -1;
		Calendar localCalendar = Calendar.getInstance();
		int year = localCalendar.get(Calendar.YEAR);
		int month = localCalendar.get(Calendar.MONTH) + 1;
		int day = localCalendar.get(Calendar.DAY_OF_MONTH);
		String monthStr = "";
		monthStr = month < 10 ? ("0" + month) : (month + "");
		String dayStr = "";
		dayStr = day < 10 ? ("0" + day) : ("" + day);
		// Today is written with a four-digit year; with the "yy" pattern SimpleDateFormat reads a
		// year of more than two digits literally, so both this string and four-digit due dates
		// parse with their full years.
		String nowTime = year + "-" + monthStr + "-" + dayStr;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
		Date endDate;
		Date today;
		try {
			endDate = dateFormat.parse(value);
			today = dateFormat.parse(nowTime);
		} catch (ParseException e) {
			return dayUntilCount;
		}
		// Both dates fall at local midnight, so the difference divided by 86400000 ms gives whole
		// days: a date nine days ahead gives 9, today gives 0, and yesterday gives -1, the same
		// value a parse failure returns.
		long dayUntil = endDate.getTime() - today.getTime();
		dayUntilCount = (int) (dayUntil / 86400000L);
		return dayUntilCount;
	}

	public static int checkAuth(String platform,
			String[] availabilityPeriodAuth, String[] validityPeriodAuth,
			String[] numberTimesAuth) {
		// 11111 marks "platform not found"; the loop does not break, so if the platform appears
		// twice the last matching index wins.
		int k = 11111;
		int result = 0;
		if (availabilityPeriodAuth.length > 0) {
			for (int i = 0; i < availabilityPeriodAuth.length; i++) {
				if (availabilityPeriodAuth[i] != null
						&& !availabilityPeriodAuth[i].equals("")
						&& !availabilityPeriodAuth[i].equals("null")
						&& availabilityPeriodAuth[i].equals(platform)) {
					k = i;
				}
			}
		}
		if (k != 11111) {
			// The due-date and count arrays must have at least k+1 entries, because index k comes
			// from the type array.
			if (validityPeriodAuth[k] == null
					|| validityPeriodAuth[k].equals("null")
					|| validityPeriodAuth[k].equals("")) {
				// -10018 covers both a missing due date and, below, a past one; daysUntil of 0
				// means the due day itself still passes.
				result = -10018;
			} else {
				int daysUntil = 0;
				daysUntil = daysUntil(validityPeriodAuth[k]);
				if (daysUntil >= 0) {
					if (numberTimesAuth[k] == null
							|| numberTimesAuth[k].equals("null")
							|| numberTimesAuth[k].equals("")) {
						result = -10019;
					} else {
						// A count that is not a number throws NumberFormatException to the caller;
						// zero or negative counts give -10019, as does a missing count.
						int count = Integer.parseInt(numberTimesAuth[k]);
						if (count <= 0) {
							result = -10019;
						}
					}
				} else {
					result = -10018;
				}
			}
		} else {
			result = -10017;
		}
		return result;
	}

}
