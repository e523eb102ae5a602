/*
 * Converts between packed BCD bytes and decimal numbers or digit strings, and provides a character
 * XOR routine for text. Each BCD byte holds two decimal digits, high nibble first; bcdToString and
 * bcdToInt read this layout, and intToBcd and stringToBcd write it.
 */
package cn.com.melrevik.util;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

public class FM_CN
{
    private static FMLog log;
    private static String className;
    private static String message;
    public byte[] bytes = new byte[0];

    /**
     * The key starts at seed - 12 and grows by 3 for each character; each character is XORed with
     * the key masked by 0x5F.
     */
    public static String unscrambleCnText(String text, int seed)
    {
        String result = null;
        seed -= 12;

        try
        {
            int n = 0;
            char[] chars = text.toCharArray();
            int k = chars.length;

            while (n != k)
            {
                chars[n] = (char)(chars[n] ^ seed & 0x5F);
                n++;
                seed += 3;
            }

            return String.valueOf(chars, 0, k).intern();
        }
        catch (CnException e)
        {

        }

        return result;
    }

    /**
     * BCD码转为10进制串(阿拉伯数据)
     */
    public static String bcdToString(byte[] value)
    {
        // Appends each nibble as a decimal number, so a nibble above 9 writes two characters; for
        // example, 0x1A gives "110". Empty input throws when charAt(0) is read.
        StringBuilder tmp = new StringBuilder(value.length << 1);

        for (int i = 0; i < value.length; i++)
        {
            tmp.append((byte)((value[i] & 0xF0) >>> 4));
            tmp.append((byte)(value[i] & 0xF));
        }

        String result = tmp.toString();

        // Strips leading zeros but always keeps one character; for example, {0x00, 0x12} gives
        // "12" and all zeros give "0".
        while ((result.charAt(0) == '0') && (result.length() != 1))
            result = result.substring(1);

        return result;
    }

    /**
     * Writes the low four decimal digits into two bytes, the last two digits in the second byte;
     * for example, 1234 gives {0x12, 0x34}. Higher digits are dropped.
     */
    public static byte[] intToBcd(int value)
    {
        byte[] bcd = new byte[2];

        for (int i = bcd.length - 1; i >= 0; i--)
        {
            int left = value % 100;

            byte y1 = (byte)(left / 10 << 4);
            byte y2 = (byte)(y1 + (byte)(left % 10 & 0xF));
            bcd[i] = y2;
            value /= 100;
        }

        return bcd;
    }

    /**
     * Left-pads odd-length text with '0', then packs each character pair into one byte; for
     * example, "123" gives {0x01, 0x23}. Letters map to their offset from 'a' or 'A' plus 10, so
     * "AB" gives 0xAB. An empty string gives an empty array.
     */
    public static byte[] stringToBcd(String text)
    {
        int i = text.length();

        if (i % 2 != 0)
        {
            text = "0" + text;
            i = text.length();
        }

        // Only a length of zero skips the halving, since odd lengths were padded above.
        if (i >= 2)
            i /= 2;

        byte[] bcd = new byte[i];
        byte[] chars = text.getBytes();

        for (int ti = 0; ti < i; ti++)
        {
            byte byte1;

            if ((chars[(ti * 2)] >= 48) && (chars[(ti * 2)] <= 57))
                byte1 = (byte)(chars[(ti * 2)] - 48);
            else if ((chars[(ti * 2)] >= 97) && (chars[(ti * 2)] <= 122))
                byte1 = (byte)(chars[(ti * 2)] - 97 + 10);
            else
                byte1 = (byte)(chars[(ti * 2)] - 65 + 10);

            byte1 = (byte)(byte1 << 4);

            byte byte2;

            if ((chars[(ti * 2 + 1)] >= 48) && (chars[(ti * 2 + 1)] <= 57))
                byte2 = (byte)(chars[(ti * 2 + 1)] - 48);
            else if ((chars[(ti * 2 + 1)] >= 97) && (chars[(ti * 2 + 1)] <= 122))
                byte2 = (byte)(chars[(ti * 2 + 1)] - 97 + 10);
            else
                byte2 = (byte)(chars[(ti * 2 + 1)] - 65 + 10);

            bcd[ti] = (byte)(byte1 + byte2);
        }

        return bcd;
    }

    /**
     * Returns 100 to the power of exponent; an exponent of 0 gives 1.
     */
    private static int powerOf100(int exponent)
    {
        int j = 1;

        for (int i = 0; i < exponent; i++)
            j *= 100;

        return j;
    }

    /**
     * Weights each byte's two digits by 100 to the power of the bytes after it; for example,
     * {0x12, 0x34} gives 12 * 100 + 34 = 1234. At the first nibble above 9 it stops and returns
     * the sum so far, which already includes the higher-order weights.
     */
    public static int bcdToInt(byte[] value)
    {
        int j = value.length;
        int result = 0;
        int i = 0;

        while (i < j)
        {
            byte b = (byte)((value[i] & 0xF0) >>> 4);

            if (b > 9)
                break;

            b = (byte)(b * 10);
            byte c = (byte)(value[i] & 0xF);

            if (c > 9)
                break;

            b = (byte)(b + c);
            result += (b * powerOf100(j - (i + 1)));
            i++;
        }
        return result;
    }

    static
    {
        try
        {
            log = LogFactory.getInstance().getLog();
            className = FM_CN.class.getName();
            message = FM_Exception.FM_Exception(2, 111, "");
        }
        catch (CnException e)
        {

        }
    }
}
