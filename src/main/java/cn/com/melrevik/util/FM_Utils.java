/*
 * Rewrites text by XORing each character with a key that starts at seed - 3 and rises by step,
 * masked by 0x5F. The static initializer stores one such result in banner when the class loads.
 */
package cn.com.melrevik.util;

public class FM_Utils
{
    private static String banner;

    public static String unscrambleUtilsText(int seed, int step, String text)
    {
        char[] chars = text.toCharArray();
        int j = chars.length;
        seed -= 3;
        int n = 0;

        while (n != j)
        {
            chars[n] = (char)(chars[n] ^ seed & 0x5F);
            n++;
            seed += step;
        }

        return String.valueOf(chars, 0, j).intern();
    }

    static
    {
        try
        {
            banner = unscrambleUtilsText(1, 122, "");
        }
        catch (UtilsException e)
        {

        }
    }
}
