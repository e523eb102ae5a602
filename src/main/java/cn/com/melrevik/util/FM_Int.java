/*
 * Rewrites text by XORing each character with a key that starts at seed + 9 and rises by one per
 * character, masked by 0x5F, and interns the result.
 */
package cn.com.melrevik.util;

public class FM_Int
{
    public static String unscrambleIntText(int seed, String text)
    {
        String result = null;

        try
        {
            int i = seed;
            i += 9;
            int n = 0;
            char[] chars = text.toCharArray();

            int k = chars.length;

            while (n != k)
            {
                chars[n] = (char)(chars[n] ^ i & 0x5F);
                n++;
                i++;
            }

            return String.valueOf(chars, 0, k).intern();
        }
        catch (IntException e)
        {

        }

        return result;
    }
}
