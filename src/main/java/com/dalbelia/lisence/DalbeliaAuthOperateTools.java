/*
 * Static helpers for license checks. One matches a service type against parallel type, date and
 * count arrays and returns a status code. Another counts whole days from today to a date string.
 * Two more turn encoded strings back into text through Base64, Common and EncryptFile.
 */
package com.dalbelia.lisence;

import com.dalbelia.cipher.Base64;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DalbeliaAuthOperateTools {

    /**
     * Returns 0 when the type is found and either has no date, or has a date of today or later and
     * a positive count. Returns -10017 when the type is absent, -10018 when the date has passed,
     * and -10019 when the count is missing or not positive. The three arrays are read at one
     * index, so they must be parallel.
     */
    public static int accordTypeDateNumber(String type, String[] serviceTypes, String[] serviceDates, String[] serviceNumbers) {
        int verifyResult = 0;
        if (serviceTypes.length <= 0) {
            return -10017;
        }
        // 11111 marks "not found"; the loop never stops early, so with duplicate types the last
        // match is used.
        int index = 11111;
        for (int i = 0; i < serviceTypes.length; i++) {
            if (serviceTypes[i] != null && !serviceTypes[i].equals("") && !serviceTypes[i].equals("null") && serviceTypes[i].equals(type)) {
                index = i;
            }
        }
        if (index == 11111) {
            return -10017;
        }
        // without a service date the type is accepted as is
        if (serviceDates[index] == null || serviceDates[index].equals("null") || serviceDates[index].equals("")) {
            return verifyResult;
        }
        // A date equal to today gives 0, which passes on to the count check; yesterday gives -1
        // and falls through to -10018.
        if (DateDifference(serviceDates[index]) >= 0) {
            if (serviceNumbers[index] == null || serviceNumbers[index].equals("null") || serviceNumbers[index].equals("")) {
                return -10019;
            }
            if (Integer.parseInt(serviceNumbers[index]) <= 0) {
                verifyResult = -10019;
            }
            return verifyResult;
        }
        return -10018;
    }

    /**
     * Builds today's date with two-digit month and day and parses both strings with one pattern.
     * Returns whole days from today to serviceDate, negative when serviceDate is earlier, or -1 if
     * either parse fails.
     */
    public static int DateDifference(String serviceDate) {
        Calendar c = Calendar.getInstance();
        int year = c.get(1);
        int month = c.get(2) + 1;
        int day = c.get(5);
        String monthStr = month < 10 ? "0" + month : month + "";
        String dayStr = day < 10 ? "0" + day : day + "";
        String str = ((year + "") + "-" + monthStr + "-") + dayStr;
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
        int dayDifference = -1;
        try {
            Date d = formatter.parse(serviceDate);
            Date date = formatter.parse(str);
            dayDifference = (int) ((d.getTime() - date.getTime()) / 86400000);
        } catch (ParseException e) {
        }
        return dayDifference;
    }

    /**
     * Base64-decodes the input and passes the text, or "" if decoding throws, to
     * Common.getDesPassword with a fixed key.
     */
    public static String decodeStringWithNoKey(String encodeContent) {
        Common tmpCommon = new Common();
        new Base64();
        String decodeString;
        try {
            decodeString = Base64.decode(encodeContent);
        } catch (IOException e) {
            decodeString = "";
            e.printStackTrace();
        }
        return tmpCommon.getDesPassword(decodeString, "wtversion5_5");
    }

    public static String decodeBase64StringWithSecretKey(String base64String, String secretKey) {
        EncryptFile sa = new EncryptFile();
        Integer result1 = Integer.valueOf(0);
        byte[] temp_key = new byte[(secretKey.length() / 2)];
        int key_index = 0;
        byte vb = (byte) 0;
        // each pair of hex digits in the key becomes one byte
        for (int i = 0; i < secretKey.length(); i++) {
            if (i % 2 == 1) {
                result1 = Integer.valueOf(Integer.parseInt(secretKey.charAt(i) + "", 16));
                // Example: key "4A" gives vb = 0x40 at i = 0, then 10 + 0x40 = 0x4A at i = 1; an
                // odd-length key drops its last digit.
                temp_key[key_index] = Byte.valueOf((byte) (result1.intValue() + ((byte) (vb & -16)))).byteValue();
                key_index++;
            } else {
                vb = Integer.valueOf(Integer.parseInt(secretKey.charAt(i) + "", 16)).byteValue();
                vb = (byte) (vb << 4);
            }
        }
        // The key bytes become a String in the platform charset before being handed to
        // EncryptFile.encryptString.
        return sa.encryptString(base64String, new String(temp_key));
    }
}
