/*
 * Rewrites text by XORing each character with a key that starts at seed + 7 and rises by 11 per
 * character, masked by 0x5F, and interns the result.
 */
package cn.com.melrevik.util;

public class FM_Long
{
    public static String unscrambleLongText(String text, int seed)
    {
        String result = null;

        try
        {
            int i = seed;
            i += 7;
            int n = 0;
            char[] chars = text.toCharArray();

            int k = chars.length;

            while (n != k)
            {
                chars[n] = (char)(chars[n] ^ i & 0x5F);
                n++;
                i += 11;
            }

            return String.valueOf(chars, 0, k).intern();
        }
        catch (LongException e)
        {

        }

        return result;
    }
}
