/*
 * Splits a 32-byte open-session reply into four fixed fields: 8 bytes at offset 0, 4 at 8, 16 at
 * 12 and 4 at 28, which together cover the whole reply. The field arrays are allocated once in the
 * constructor and refilled by each parse. The getters return those same arrays, so a later parse
 * overwrites what earlier callers hold.
 */
package cn.com.melrevik.communication.core;

import cn.com.melrevik.communication.exception.session.OpenSessionException;
import cn.com.melrevik.util.BCCUtil;

public class OpenSessionResponse {
    public final int responseLength = 32;
    private final int firstOffset = 0;
    private final int secondOffset = 8;
    private final int firstLength = 8;
    private final int secondLength = 4;
    private final int thirdOffset = 12;
    public final int thirdLength = 16;
    private final int fourthOffset = 28;
    private final int fourthLength = 4;

    private byte[] firstData;
    private byte[] secondData;
    private byte[] thirdData;
    private byte[] fourthData;

    public OpenSessionResponse() {
        firstData = new byte[firstLength];
        secondData = new byte[secondLength];
        thirdData = new byte[thirdLength];
        fourthData = new byte[fourthLength];
    }

    /**
     * 解析开启会话响应报文
     *
     * @param paramArray 响应报文
     */
    public final void parse(byte[] paramArray) throws OpenSessionException {
        try {
            // A null reply is ignored and leaves the fields as they were, which is all zeros if
            // parse has never succeeded.
            if (paramArray != null) {
                // Any length other than 32 raises OpenSessionException before any field is copied.
                if (paramArray.length != responseLength) {
                    throw new OpenSessionException(BCCUtil.unscrambleBccText("", 3, 35));
                }
                // Each loop copies one field from its fixed offset; offsets plus lengths end
                // exactly at 32, so no index can overrun.
                for (int i = 0; i < firstLength; i++) {
                    firstData[i] = paramArray[i + firstOffset];
                }
                for (int i = 0; i < secondLength; i++) {
                    secondData[i] = paramArray[i + secondOffset];
                }
                for (int i = 0; i < thirdLength; i++) {
                    thirdData[i] = paramArray[i + thirdOffset];
                }
                for (int i = 0; i < fourthLength; i++) {
                    fourthData[i] = paramArray[i + fourthOffset];
                }
            }
        } catch (ParseException2 e) {
        }
    }

    /**
     * 获取响应报文偏移0处的8字节数据
     *
     * @return 8字节数据
     */
    public final byte[] getFirstData() {
        return firstData;
    }

    /**
     * 获取响应报文偏移8处的4字节数据
     *
     * @return 4字节数据
     */
    public final byte[] getSecondData() {
        return secondData;
    }

    /**
     * 获取响应报文偏移12处的16字节数据
     *
     * @return 16字节数据
     */
    public final byte[] getThirdData() {
        return thirdData;
    }

    /**
     * 获取响应报文偏移28处的4字节数据
     *
     * @return 4字节数据
     */
    public final byte[] getFourthData() {
        return fourthData;
    }
}
