/*
 * Provides byte-array helpers: hex conversion both ways, big-endian packing and unpacking of
 * integers, slicing, joining, XOR, a check for a two-byte trailer, and padding to a multiple of 8
 * with an 0x80 marker. Several methods return null or -1 on bad input and log an error instead of
 * throwing; each one checks the shared logger for null before using it. The static initializer
 * sets the logger, the nibble character table hexAlphabet and the class name that these methods
 * read. Instances only wrap a byte array for hashing and printing.
 */
package cn.com.melrevik.util;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.Arrays;

public class FM_Bytes
{
    private static FMLog log;
    private static String hexAlphabet;
    private static String className;
    /**
     * The bytes that toString prints and hashCode hashes; starts empty.
     */
    public byte[] bytes = new byte[0];

    /**
     * Writes each byte as two characters from hexAlphabet, looked up by the high nibble and then
     * the low nibble. Each pair is followed by a space, so the result ends with a space.
     */
    private String formatHex()
    {
        String result = null;

        try
        {
            StringBuilder strBuilder = new StringBuilder();

            for (int i = 0; i < this.bytes.length; i++)
            {
                byte b1 = this.bytes[i];

                int b2 = (b1 & 0xF0) >> 4;
                strBuilder.append(hexAlphabet.charAt(b2));

                b2 = b1 & 0x0F;
                strBuilder.append(hexAlphabet.charAt(b2));
                strBuilder.append(' ');
            }

            result = strBuilder.toString();
        }
        catch (BytesException e)
        {

        }

        return result;
    }

    /**
     * The key starts at seed + 4 and advances by step for each character; each character is XORed
     * with the key masked by 0x5F.
     */
    public static String unscrambleBytesText(String text, int seed, int step)
    {
        String result = null;
        seed += 4;

        try
        {
            int n = 0;
            char[] chars = text.toCharArray();
            int k = chars.length;

            while (n != k)
            {
                chars[n] = (char)(chars[n] ^ seed & 0x5F);
                n++;
                seed += step;
            }

            return String.valueOf(chars, 0, k).intern();
        }
        catch (BytesException e)
        {

        }

        return result;
    }

    /**
     * Returns null for null input. Otherwise it returns uppercase hex, two digits per byte with no
     * separators; for example, {0x0A, 0xFF} gives "0AFF".
     */
    public static String toHex(byte[] data)
    {
        String result = null;

        if (data != null)
            try
            {
                result = toHexWithSeparators(data, "", "");
            }
            catch (BytesException e)
            {

            }

        return result;
    }

    /**
     * Masking with 0xFF makes negative bytes print as 80 to FF instead of sign-extended values.
     * Single digits get a leading zero, and each pair is wrapped in the prefix and suffix when
     * they are non-empty.
     */
    private static String toHexWithSeparators(byte[] data, String prefix, String suffix)
    {
        String result = null;

        try
        {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < data.length; i++)
            {
                String hex = Integer.toHexString(data[i] & 0xFF);

                if (hex.length() == 1)
                    hex = "0" + hex;

                if (!"".equals(prefix))
                    builder.append(prefix);

                builder.append(hex.toUpperCase());

                if (!"".equals(suffix))
                    builder.append(suffix);
            }

            result = builder.toString();
        }
        catch (BytesException e)
        {
        }

        return result;
    }

    /**
     * Returns the low length bytes of value in big-endian order, or null for a non-positive
     * length.
     */
    public static byte[] intToBytes(int value, int length)
    {
        byte[] result = null;

        try
        {
            result = encodeIntBytes(value, length);
        }
        catch (BytesException e)
        {
        }

        return result;
    }

    /**
     * Always yields four bytes when it succeeds; see encodeLongBytes.
     */
    public static byte[] longToBytes(long value)
    {
        byte[] result = null;

        try
        {
            result = encodeLongBytes(value);
        }
        catch (BytesException e)
        {

        }

        return result;
    }

    /**
     * Looks up each uppercased character in hexAlphabet and skips any character the table does not
     * contain. Accepted characters pair up in order: indices a then b give the byte (a << 4) | b.
     * Null or empty input returns null.
     */
    public static byte[] hexToBytes(String hexString)
    {
        byte[] result = null;

        if ((hexString != null) && (hexString.length() > 0))
        {
            int len;

            // The buffer is sized for (length + 1) / 2 bytes, enough when every character is
            // accepted.
            if ((len = (hexString.length() + 1) / 2) > 0)
            {
                byte[] bytes = new byte[len];
                String hexUpperCase = hexString.toUpperCase();
                byte tmp = 0;
                int i = 0;
                int strIndex = 0;

                for (int j = 0; j < hexUpperCase.length(); j++)
                {
                    int curChar = hexAlphabet.indexOf(hexUpperCase.charAt(j));

                    if (curChar != -1)
                    {
                        strIndex++;

                        if (strIndex % 2 == 1)
                            tmp = (byte)(tmp | curChar << 4);
                        else
                        {
                            bytes[i] = (byte)(tmp | curChar);
                            i++;
                            tmp = 0;
                        }
                    }
                }

                // An odd count of accepted characters leaves index a << 4 in tmp, which is kept as
                // the final byte.
                if (strIndex % 2 == 1)
                {
                    bytes[i] = tmp;
                    i++;
                }

                // Trims the buffer when skipped characters left it partly filled. For example,
                // five characters with one skipped reserve 3 bytes but fill 2.
                if (i == len)
                    result = bytes;
                else if (i == 0)
                    result = new byte[0];
                else
                {
                    result = new byte[i];

                    for (int k = 0; k < i; k++)
                        result[k] = bytes[k];
                }
            }
            else
                result = new byte[0];
        }

        return result;
    }

    /**
     * Copies the first length bytes and zero-fills when source is shorter; for example, {1, 2}
     * with length 4 gives {1, 2, 0, 0}. A null source throws NullPointerException, and a negative
     * length fails at the array allocation.
     */
    public static byte[] copyPrefix(byte[] source, int length)
    {
        int n = 0;

        if (source == null)
            throw new NullPointerException(Util4Java.xorTransform("", 1, 82));

        byte[] copy = new byte[length];

        if (source.length < length)
        {
            while (n < source.length)
            {
                copy[n] = source[n];
                n++;
            }

            return copy;
        }

        while (n < length)
        {
            copy[n] = source[n];
            n++;
        }

        return copy;
    }

    /**
     * Copies source from start up to, but not including, end into a new array. It throws
     * IllegalArgumentException when end is not after start or a bound is past the array's end. A
     * negative start passes these checks and fails inside the copy loop.
     */
    public static byte[] copyRange(byte[] source, int start, int end)
    {
        byte[] result = null;
        int i = 0;

        try
        {
            if (source == null)
                throw new NullPointerException(FM_Int.unscrambleIntText(5, ""));
            if (end - start <= 0)
                throw new IllegalArgumentException(unscrambleBytesText("", 3, 42) + start + FM_Int.unscrambleIntText(4, "") + end + "");
            if ((source.length < end) || (source.length < start))
                throw new IllegalArgumentException(" ");

            int j = end - start;
            byte[] range = new byte[j];

            while (i < j)
            {
                range[i] = source[(start + i)];
                ++i;
            }

            result = range;
        }
        catch (BytesException e)
        {

        }

        return result;
    }

    /**
     * XORs two equal-length arrays byte by byte into a clone of first, leaving both inputs
     * unchanged. Mismatched lengths or a null input log an error and return null.
     */
    public static byte[] xorBytes(byte[] first, byte[] second)
    {
        byte[] result = null;

        if ((first != null) && (second != null))
        {
            if (first.length == second.length)
            {
                result = first.clone();

                for (int i = 0; i < result.length; i++)
                    result[i] = (byte)(result[i] ^ second[i]);
            }
            else
            {
                if (log != null)
                    log.error(className, FM_Shorts.unscrambleShortsText(3, 40, ""));
            }
        }
        else
            if (log != null)
                log.error(className, FM_Shorts.unscrambleShortsText(5, 35, ""));

        return result;
    }

    /**
     * Joins first and every other array in argument order, sized by the summed lengths; first is
     * copied by Arrays.copyOf and the rest are placed behind it. A null first or a null part
     * throws.
     */
    public static byte[] concat(byte[] first, byte[]... others)
    {
        int i = first.length;

        for (byte[] part : others)
            i += part.length;

        byte[] combined = Arrays.copyOf(first, i);

        int k = first.length;

        for (byte[] part : others)
        {
            System.arraycopy(part, 0, combined, k, part.length);
            k += part.length;
        }

        return combined;
    }

    /**
     * Reads the bytes as an unsigned big-endian number; for example, {0x01, 0x02} gives 258. Null
     * or empty input gives -1. With more than four bytes only the last four remain, because
     * earlier bytes are shifted out.
     */
    public static int bytesToInt(byte[] data)
    {
        int i = 0;

        try
        {
            i = toUnsignedInt(data);
        }
        catch (BytesException e)
        {
        }

        return i;
    }

    /**
     * Fills from the last index backwards with the lowest byte of value each time, so the result
     * is big-endian; for example, 258 with length 2 gives {0x01, 0x02}. For lengths above four the
     * extra leading bytes are 0x00 or 0xFF depending on the sign, because >>= keeps the sign.
     */
    private static byte[] encodeIntBytes(int value, int length)
    {
        byte[] encoded = null;

        if (length <= 0)
        {
            if (log != null)
                log.error(className, FM_Int.unscrambleIntText(1, ""));
            encoded = null;
        }
        else
        {

            encoded = new byte[length];

            for (int i = encoded.length - 1; i >= 0; i--)
            {
                encoded[i] = Integer.valueOf(value & 0xFF).byteValue();

                value >>= 8;
            }
        }

        return encoded;
    }

    /**
     * Keeps only the low four bytes of the long, in big-endian order; for example, 0x100000001L
     * gives {0, 0, 0, 1}.
     */
    private static byte[] encodeLongBytes(long value)
    {
        byte[] result = null;

        try
        {
            result = new byte[4];

            for (int i = 3; i >= 0; i--)
            {
                result[i] = Long.valueOf(0xFF & value).byteValue();

                value >>= 8;
            }
        }
        catch (BytesException e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Builds a new array holding first followed by second; a null input logs an error.
     */
    public static byte[] append2(byte[] first, byte[] second)
    {
        byte[] result = null;

        try
        {
            int i = 0;

            if ((first != null) && (second != null))
            {
                int j = first.length;
                byte[] combined = new byte[first.length + second.length];

                for (int k = 0; k < j; k++)
                    combined[k] = first[k];

                while (i < second.length)
                {
                    combined[(j + i)] = second[i];
                    ++i;
                }
                result = combined;
            }
            else
            {
                if (log != null)
                    log.error(className, unscrambleBytesText("", 4, 4));
                // the first array is handed back unchanged when either input is missing
                result = first;
            }
        }
        catch (BytesException e)
        {
            result = null;
        }

        return result;
    }

    /**
     * Unsigned big-endian read into a long. It returns -1 for null or empty input, and more than
     * eight bytes keep only the last eight.
     */
    public static long bytesToLong(byte[] data)
    {
        long i = 0L;

        try
        {
            i = toUnsignedLong(data);
        }
        catch (BytesException e)
        {
        }

        return i;
    }

    /**
     * Compares only the last two bytes of data with suffix[0] and suffix[1], walking backwards.
     * Data shorter than two bytes never matches, and suffix must hold at least two bytes.
     */
    private static boolean endsWithBytes(byte[] data, byte[] suffix)
    {
        boolean matches = false;

        try
        {
            if ((data == null) || (data.length < 2))
                return matches;

            int j = data.length;

            for (int k = 1; k >= 0; k--)
            {
                j--;

                if (suffix[k] != data[j])
                    return matches;
            }

            matches = true;

        }
        catch (BytesException e)
        {
        }

        return matches;
    }

    /**
     * True when data ends with 0x90 0x00; the second trailer byte stays zero from the array
     * allocation.
     */
    public static boolean hasTrailerMarker(byte[] data)
    {
        boolean matches = false;

        try
        {
            byte[] trailer = new byte[2];
            trailer[0] = ((byte)Integer.parseInt("90", 16));

            matches = endsWithBytes(data, trailer);
        }
        catch (BytesException e)
        {

        }

        return matches;
    }

    /**
     * Appends 0x80 and then zeros until the length is the next multiple of 8, adding a full block
     * when it already is one. For example, 5 bytes get 80 00 00, and 8 bytes get 80 followed by
     * seven zeros. Null input returns null.
     */
    public static byte[] padBlock(byte[] data)
    {
        byte[] result = null;

        try
        {
            byte[] padding = new byte[8];
            padding[0] = ((byte)Integer.parseInt("80", 16));

            if (data != null)
            {
                int i = data.length;

                byte[] fill = padding;
                // k is the pad length from 1 to 8, and copyPrefix cuts the 8-byte template down to
                // it.
                int k = i % 8 != 0 ? 8 - i % 8 : 8;
                fill = copyPrefix(fill, k);
                result = append2(data, fill);
            }

        }
        catch (BytesException e)
        {

        }

        return result;
    }

    /**
     * Searches the last eight bytes from the end for an 0x80 byte and cuts the array at the first
     * one found, dropping it and whatever follows. The bytes after it are not checked, and without
     * a marker the same array is returned.
     */
    public static byte[] trimPadding(byte[] data)
    {
        if (data == null)
            return null;

        try
        {
            for (int i = data.length - 1; i >= 0 && i > data.length - 9; i--)
                if (-128 == data[i])
                {
                    data = Arrays.copyOf(data, i);
                    break;
                }
        }
        catch (BytesException e)
        {

            data = null;
        }

        return data;
    }

    /**
     * Uses the same scan as trimPadding, but only reports whether an 0x80 byte occurs among the
     * last eight bytes.
     */
    public static boolean hasPadding(byte[] data)
    {
        boolean found = false;

        if (data != null)
            try
            {
                for (int j = data.length - 1; j >= 0 && j > data.length - 9; j--)
                    if (-128 == data[j])
                    {
                        found = true;
                        break;
                    }
            }
            catch (BytesException e)
            {

            }

        return found;
    }

    /**
     * The -1 start value is what null or empty input returns after logging; otherwise each byte is
     * shifted in as an unsigned value.
     */
    private static int toUnsignedInt(byte[] data)
    {
        int i = -1;
        int k = 1;

        if (data == null)
        {
            if (log != null)
                log.error(className, FM_Exception.FM_Exception(2, 90, ""));
        }
        else if (data.length <= 0)
        {
            if (log != null)
                log.error(className, FM_Utils.unscrambleUtilsText(2, 123, ""));
        }
        else if (data.length == 1)
        {
            i = data[0] & 0xFF;
        }
        else
        {

            i = data[0] & 0xFF;

            while (k < data.length)
            {
                i = i << 8 | data[k] & 0xFF;
                k++;
            }

        }
        return i;
    }

    private static long toUnsignedLong(byte[] data)
    {
        long result = -1L;

        int k = 1;

        if (data == null)
        {
            if (log != null)
                log.error(className, FM_Utils.unscrambleUtilsText(3, 16, ""));
        }
        else if (data.length <= 0)
        {
            if (log != null)
                log.error(className, Util4Java.xorTransform("", 5, 44));
        }
        else if (data.length == 1)
        {
            // Masking with 0xFFL keeps a single negative byte unsigned, so 0xFF gives 255.
            result = data[0] & 0xFFL;
        }
        else
        {
            result = data[0] & 0xFF;

            while (k < data.length)
            {
                result = result << 8 | data[k] & 0xFF;
                k++;
            }

        }
        return result;
    }

    /**
     * Hashes by array content, so equal byte sequences give equal hashes.
     */
    @Override
    public int hashCode()
    {
        int i = 0;

        try
        {
            i = Arrays.hashCode(this.bytes);
        }
        catch (BytesException e)
        {

        }

        return i;
    }

    @Override
    public String toString()
    {
        String result = null;

        try
        {
            result = formatHex();
        }
        catch (BytesException e)
        {
        }

        return result;
    }

    /**
     * Runs once when the class loads; the hex methods that use hexAlphabet and every logging call
     * depend on these fields.
     */
    static
    {
        try
        {
            log = LogFactory.getInstance().getLog();
            hexAlphabet = BCCUtil.unscrambleBccText("", 3, 72);
            className = FM_Bytes.class.getName();
        }
        catch (BytesException e)
        {

        }
    }
}
