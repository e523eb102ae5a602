/*
 * Static helpers that catch their own failures and return a fallback: parsing hex and decimal
 * text, turning a stack trace into a string, a rolling XOR over a string's chars, and formatting
 * the current time. The only state is bitMasks, filled once when the class loads.
 */
package cn.com.melrevik.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于java的工具类
 */
public class Util4Java {
    // bitMasks[n] has the lowest n bits set
    private static int[] bitMasks;

    static {
        try {
            // Index 0 keeps its default 0, so bitMasks[n] is (1 << n) - 1 for n from 0 to 7, e.g.
            // bitMasks[3] = 7.
            bitMasks = new int[8];
            bitMasks[1] = 1;
            bitMasks[2] = 3;
            bitMasks[3] = 7;
            bitMasks[4] = 15;
            bitMasks[5] = 31;
            bitMasks[6] = 63;
            bitMasks[7] = 127;
        } catch (StaticInitException ex) {
        }
    }

    public static byte parseHexByte(String hex) {
        byte re = 0x00;
        try {
            // "ff" parses as 255 and the cast turns it into -1; any parse failure, null input
            // included, leaves the result at 0.
            re = (byte) Integer.parseInt(hex, 16);
        } catch (Exception ex) {
        }
        return re;
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        int re = defaultValue;
        try {
            re = Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return re;
    }

    public static String stackTraceToString(Exception e) {
        String re = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);

        e.printStackTrace(ps);
        re = baos.toString();
        try {
            ps.close();
            baos.close();
        } catch (IOException ex) {
            // If closing reports an IOException, the trace already read is replaced by an empty
            // string.
            re = "";
        }

        return re;
    }

    // XORs each char with a rolling key that starts at key + 6 and grows by cnt
    public static String xorTransform(String orig, final int key, final int cnt) {
        String re = null;
        try {
            int tmp = 0;
            int mask = key + 6;
            char[] chs = orig.toCharArray();
            int len = chs.length;

            while (tmp != len) {
                // The 0x5F mask keeps only bits 0-4 and 6 of the rolling value; with key 0 and cnt
                // 1 the first three chars are XORed with 6, 7 and 8. Running the method again with
                // the same key and cnt restores the original text, since XOR undoes itself.
                chs[tmp] ^= (mask & 0x5F);
                ++tmp;
                mask += cnt;
            }
            re = String.valueOf(chs, 0, len).intern();
        } catch (StaticInitException ex) {
        }
        return re;
    }


    private static String formatDate(String format) {
        Date dat = new Date();

        // A null format falls back to a pattern from CRCUtil; a new SimpleDateFormat is built on
        // each call, so no instance of that class is shared between threads.
        return (new SimpleDateFormat((format == null ? CRCUtil.unscrambleCrcText(4,
                                                                                 "") : format))).format(dat);
    }

    public static String formatCurrentDate(String format) {
        String re = null;
        try {
            re = Util4Java.formatDate(format);
        } catch (StaticInitException ex) {
        }
        return re;
    }

}
