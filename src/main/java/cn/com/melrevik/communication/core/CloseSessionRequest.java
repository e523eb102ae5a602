/*
 * Builds a 7-byte request payload from the current date, formatted by Util4Java and converted with
 * FM_CN.stringToBcd; the payload is computed once and cached.
 */
package cn.com.melrevik.communication.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.Util4Java;

public class CloseSessionRequest {
    private byte[] data;

    /**
     * 获取请求报文数据
     *
     * @return 7字节数据
     */
    public final byte[] getData() {
        byte[] result = new byte[7];
        if (data == null) {
            data = FM_CN.stringToBcd(Util4Java.formatCurrentDate(FM_Exception.FM_Exception(1, 8, "")));
        }
        // The copy lets callers change the result without touching the cache; data shorter than 7
        // bytes would throw here.
        for (int i = 0; i < 7; i++) {
            result[i + 0] = data[i];
        }
        return result;
    }
}
