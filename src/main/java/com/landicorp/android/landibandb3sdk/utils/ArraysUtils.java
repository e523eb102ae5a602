/*
 * Joins two byte arrays into a new array, with the first array's bytes before the second's. A null
 * on either side gives null, and an empty array adds nothing.
 */
package com.landicorp.android.landibandb3sdk.utils;

import java.nio.ByteBuffer;

public class ArraysUtils {

    /**
     * 合并byte数组
     * @param first 前一个数组
     * @param second 后一个数组
     * @return 合并后的数组，任一参数为null时返回null
     */
    public static byte[] mergeByteArray(byte[] first, byte[] second) {
        byte[] result = null;
        if (first == null || second == null) {
            return result;
        }
        // The buffer has the exact combined length, so array() holds the whole result with no
        // spare bytes.
        ByteBuffer buffer = ByteBuffer.allocate(first.length + second.length);
        buffer.put(first);
        buffer.put(second);
        result = buffer.array();
        return result;
    }

}
