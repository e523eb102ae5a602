package com.dalbelia.cipher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base64 of the licence texts (standard alphabet, padded). Text is taken and given as UTF-8.
 */
public class Base64 {

    public static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    public static String encode(String text) {
        try {
            return encode(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String decode(String text) throws IOException {
        try {
            return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new IOException("bad base64", e);
        }
    }
}
