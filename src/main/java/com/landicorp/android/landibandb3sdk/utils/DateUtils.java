package com.landicorp.android.landibandb3sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text in the patterns the band and the EMV kernel use (yyMMddHHmmss, yyyyMMdd).
 */
public class DateUtils {

    public static String currentDateWithFormat(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Returns null when the text does not match the pattern. */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
