/*
 * Provides a character XOR routine for text and a 16-bit CRC over a byte array, which is returned
 * as two big-endian bytes.
 */
package cn.com.melrevik.util;

public class CRCUtil
{
    /**
     * The key starts at seed - 6 and grows by 13 for each character; each character is XORed with
     * the key masked by 0x5F.
     */
    public static String unscrambleCrcText(int seed, String text)
    {
        String result = null;

        try
        {
            int i = seed;
            i -= 6;
            int n = 0;
            char[] chars = text.toCharArray();
            int k = chars.length;

            while (n != k)
            {
                chars[n] = (char)(chars[n] ^ i & 0x5F);
                n++;
                i += 13;
            }

            return String.valueOf(chars, 0, k).intern();
        }
        catch (CrcException e)
        {

        }

        return result;
    }

    /**
     * Computes a bitwise CRC with polynomial 0x1021 and initial value 0, reading each byte from
     * its most significant bit. The sign test on crc_reg ^ current checks whether the top bits
     * differ and decides whether the polynomial is XORed in. An empty array gives {0x00, 0x00}.
     */
    public static byte[] crc16(byte[] value)
    {
        short crc_reg = 0;
        short current;
        int val = crc_reg;
        for (byte b : value)
        {
            current = (short)(b << 8);
            int j = 0;
            while (j < 8)
            {
                if ((short)(crc_reg ^ current) < 0)
                    crc_reg = (short)((crc_reg << 1) ^ 0x1021);
                else
                    crc_reg = (short)(crc_reg << 1);

                current = (short)(current << 1);
                j++;
            }
            val = (short)(crc_reg & 65535);
        }
        return FM_Bytes.intToBytes(val, 2);
    }
}
