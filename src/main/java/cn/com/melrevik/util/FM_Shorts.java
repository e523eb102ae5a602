/*
 * Rewrites text by XORing each character with a key that starts at seed + 10 and rises by the
 * caller's step, masked by 0x5F, and interns the result.
 */
package cn.com.melrevik.util;

public class FM_Shorts
{
    public static String unscrambleShortsText(int seed, int step, String text)
    {
        String result = null;

        try
        {
            int i = seed;
            i += 10;
            int n = 0;
            char[] chars = text.toCharArray();

            int k = chars.length;

            while (n != k)
            {
                chars[n] = (char)(chars[n] ^ i & 0x5F);
                n++;
                i += step;
            }

            return String.valueOf(chars, 0, k).intern();
        }
        catch (ShortsException e)
        {

        }

        return result;
    }
}
