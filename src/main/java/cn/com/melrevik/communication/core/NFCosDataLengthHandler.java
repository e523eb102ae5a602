/*
 * Frames message lengths with a 4-byte header: the complement of a check byte, the check byte (XOR
 * of the two length bytes), then the length's high and low bytes. readLength scans the stream
 * until such a header lines up, and encodeLength builds one.
 */
package cn.com.melrevik.communication.core;

import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;
import cn.com.melrevik.util.socket.DataLengthHandle;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 处理数据长度字段
 */
public class NFCosDataLengthHandler implements DataLengthHandle {
    private FMLog log = null;
    private String className = NFCosDataLengthHandler.class.getName();

    @Override
    public final int readLength(DataInputStream data) throws IOException {
        if (log != null) {
            log = LogFactory.getInstance().getLog();
        }
        if (data == null) {
            return -1;
        }
        int available = data.available();
        if (log != null)
            new StringBuilder(FM_Bytes.unscrambleBytesText("",2,53)).append(available);
        // 查找长度头：校验字节的反码、校验字节（长度高低位异或）、长度高位、长度低位
        byte inverted = data.readByte();
        byte checksum = data.readByte();
        while (true) {
            // Slide the two-byte window forward one byte until the first byte is the complement of
            // the second.
            if (inverted != ~checksum) {
                byte next = data.readByte();
                inverted = checksum;
                checksum = next;
                continue;
            }
            byte high = data.readByte();
            byte low = data.readByte();
            // On a mismatch the search restarts after the length bytes.
            if (checksum == (high ^ low))
                return FM_Bytes.bytesToInt(new byte[]{0,0,high,low});
            byte next = data.readByte();
            inverted = checksum;
            checksum = next;
        }
    }

    @Override
    public final byte[] encodeLength(int length) {
        byte header[];
        try {
            header = new byte[4];
            byte lengthBytes[] = FM_Bytes.intToBytes(length, 2);
            // For a length of 300 the length bytes are 01 2C, the check byte is 2D and its
            // complement D2, so the header is D2 2D 01 2C.
            header[1] = (byte) (lengthBytes[0] ^ lengthBytes[1]);
            header[0] = (byte) ~header[1];
            header[2] = lengthBytes[0];
            header[3] = lengthBytes[1];
        } catch (EncodingException e) {
            header = null;
        }
        return header;
    }
}
