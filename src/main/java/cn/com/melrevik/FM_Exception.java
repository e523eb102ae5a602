/*
 * Checked exception with a message, plus a helper that XORs each char with a rolling key and
 * returns the interned string.
 */
package cn.com.melrevik;

public class FM_Exception extends Exception {
    public FM_Exception(String message) {
        super(message);
    }

    public static String FM_Exception(int aKey, int aDelta, String aScrambled) {
        int aSize;
        char[] result;
        result = aScrambled.toCharArray();
        aSize = result.length;
        int aRegister = 15;
        int aInt32 = 0;
        //----通过循环恢复字符串----
        while(aInt32 != aSize) {
            // The mask is (aKey + aRegister) & 0x5F, so with aKey 1 and aDelta 8 the masks run 16,
            // 24, 32, and so on.
            result[ aInt32 ] ^= (char) (( (aKey + 0) + aRegister) & '_');
            aRegister += aDelta;
            aInt32++;
        }
        //----恢复字符串完成----
        return String.valueOf(result, 0, aSize).intern();
    }
}
