/*
 * Computes a one-byte XOR check value over an array, and rewrites text by XORing each character
 * with a running key.
 */
package cn.com.melrevik.util;

public class BCCUtil
{
    /**
     * XORs all bytes together. For example, {0x12, 0x34} gives 0x26, one byte gives itself, an
     * empty array gives 0 and a null array throws.
     */
    public static byte xorChecksum(byte[] data)
    {
        byte b = 0;

        if (data.length > 0)
            if (data.length == 1)
            {
                b = data[0];
            }
            else
            {
                b = data[0];

                for (int i = 1; i < data.length; i++)
                    b = (byte)(b ^ data[i]);
            }

        return b;
    }

    /**
     * The key starts at seed - 14 and grows by step for each character. Because & binds tighter
     * than ^, only the key bits kept by 0x5F change the character, and the result is interned.
     */
    public static String unscrambleBccText(String text, int seed, int step)
    {
        char[] chars = text.toCharArray();
        int k = chars.length;
        seed -= 14;
        int n = 0;

        while (n != k)
        {
            chars[n] = (char)(chars[n] ^ seed & 0x5F);
            n++;
            seed += step;
        }

        return String.valueOf(chars, 0, k).intern();
    }
}
