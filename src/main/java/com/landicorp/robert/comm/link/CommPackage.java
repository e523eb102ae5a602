package com.landicorp.robert.comm.link;

/**
 * One link frame: STX(2) type number(2) length(2) data LRC ETX(3). The LRC is the XOR of type,
 * number, length and data bytes. Types: 65 ACK, 67 cancel, 68 data, 77 master-slave data, 78 NAK.
 */
public class CommPackage {
    public static final byte[] COMMPACKTYPE = {65, 67, 68, 77, 78};

    private final byte[] packData;

    public CommPackage(byte[] packData) {
        this.packData = packData;
    }

    public static CommPackage build(byte type, short number, byte[] data) {
        int len = data == null ? 0 : data.length;
        byte[] frame = new byte[len + 8];
        frame[0] = 2;
        frame[1] = type;
        frame[2] = (byte) (number >> 8);
        frame[3] = (byte) number;
        frame[4] = (byte) (len >> 8);
        frame[5] = (byte) len;
        if (len > 0) System.arraycopy(data, 0, frame, 6, len);
        frame[len + 6] = lrc(frame, len);
        frame[len + 7] = 3;
        return new CommPackage(frame);
    }

    static byte lrc(byte[] frame, int len) {
        byte x = 0;
        for (int i = 1; i < len + 6; i++) x ^= frame[i];
        return x;
    }

    public byte[] getPackData() {
        return packData;
    }

    public byte getFrameType() {
        return packData[1];
    }

    public short getFrameNumber() {
        return (short) (((packData[2] & 0xff) << 8) | (packData[3] & 0xff));
    }

    public int getFrameLength() {
        return ((packData[4] & 0xff) << 8) | (packData[5] & 0xff);
    }

    public byte[] getFrameData() {
        byte[] data = new byte[getFrameLength()];
        System.arraycopy(packData, 6, data, 0, data.length);
        return data;
    }

    /** Whole frame, right length, ETX last and the LRC matching. */
    public boolean isValid() {
        return packData.length >= 8 && packData[0] == 2 && getFrameLength() + 8 == packData.length
                && packData[packData.length - 1] == 3 && lrc(packData, getFrameLength()) == packData[packData.length - 2];
    }
}
