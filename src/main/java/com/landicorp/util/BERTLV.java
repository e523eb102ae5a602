package com.landicorp.util;

import java.io.ByteArrayOutputStream;

/**
 * One BER-TLV element: its tag bytes and value, as TlvUtils parses it from a card or kernel
 * response.
 */
public class BERTLV {
    private final byte[] tag;
    private final byte[] value;

    public BERTLV(byte[] tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return ByteUtils.byteArray2HexString(tag);
    }

    public byte[] getValueBytes() {
        return value;
    }

    public int getTLVLength() {
        return value.length;
    }

    /** The element encoded again: tag, BER length, value. */
    public byte[] toBERTLVByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag, 0, tag.length);
        int len = value.length;
        if (len < 0x80) {
            out.write(len);
        } else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len & 0xff);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }
}
