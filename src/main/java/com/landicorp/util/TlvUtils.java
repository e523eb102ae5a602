package com.landicorp.util;

import java.util.Hashtable;

/**
 * Parses a run of BER-TLV elements into a table keyed by the tag in upper-case hex.
 */
public class TlvUtils {

    /** Returns null when the data does not parse as whole TLV elements. */
    public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
        if (data == null) return null;
        Hashtable<String, BERTLV> out = new Hashtable<>();
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            if ((data[i++] & 0x1f) == 0x1f) {
                while (i < data.length && (data[i] & 0x80) != 0) i++;
                i++;
            }
            if (i >= data.length) return null;
            byte[] tag = java.util.Arrays.copyOfRange(data, tagStart, i);
            int len = data[i++] & 0xff;
            if (len > 0x80) {
                int n = len & 0x7f;
                if (n > 3 || i + n > data.length) return null;
                len = 0;
                for (int k = 0; k < n; k++) len = (len << 8) | (data[i++] & 0xff);
            }
            if (i + len > data.length) return null;
            BERTLV tlv = new BERTLV(tag, java.util.Arrays.copyOfRange(data, i, i + len));
            out.put(tlv.getTag(), tlv);
            i += len;
        }
        return out;
    }
}
