package com.landicorp.util;

/**
 * Byte and hex conversions of the band SDK. Multi-byte numbers are low byte first, as the band
 * writes its step counts.
 */
public class ByteUtils {

    public static String byteArray2HexString(byte[] data) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) return null;
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static byte[] hex2byte(String hex) {
        return hexString2ByteArray(hex);
    }

    public static int bytesToInt(byte[] data) {
        int v = 0;
        for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) v = (v << 8) | (data[i] & 0xff);
        return v;
    }

    public static short bytesToShort(byte[] data) {
        return (short) bytesToInt(data);
    }

    public static byte[] intToByteArray(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public static byte[] shortToByteArray(short v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }
}
