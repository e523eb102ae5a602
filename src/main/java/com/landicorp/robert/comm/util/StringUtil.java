package com.landicorp.robert.comm.util;

import java.util.List;

/**
 * Hex text of the frames the link layer logs and builds.
 */
public class StringUtil {

    public static String byte2HexStr(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    /** With spaced set, the bytes are separated by a space. */
    public static String byte2HexStr(byte[] data, boolean spaced) {
        if (!spaced || data == null) return byte2HexStr(data);
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b & 0xff));
        return sb.toString();
    }

    /** Two hex characters a byte: "0A1B" gives 0x0A, 0x1B. */
    public static byte[] hexStr2Bytes(String hex) {
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    public static byte[] ByteList2byteArray(List list) {
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = (Byte) list.get(i);
        return out;
    }
}
