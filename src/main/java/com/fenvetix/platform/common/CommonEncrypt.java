package com.fenvetix.platform.common;

import android.util.Base64;

import com.fenvetix.platform.encryption.DESEncrypt;

import java.security.MessageDigest;

/**
 * Encryption of the user's secrets before they are sent: the pay password under a key of the user
 * (3DES/ECB, Base64), and the login password as its digest.
 */
public class CommonEncrypt {

    /**
     * 3DES of data under a key made from the given key (its MD5, 16 bytes, plus its first 8 bytes).
     */
    public static String encrypt(String key, String data) {
        try {
            byte[] md5 = md5(key);
            byte[] keyData = new byte[24];
            System.arraycopy(md5, 0, keyData, 0, 16);
            System.arraycopy(md5, 0, keyData, 16, 8);
            return Base64.encodeToString(DESEncrypt.encrypt3Des(keyData, data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The login password: upper-case hex of its MD5, so the plain text never leaves the device.
     */
    public static String encrypt(String password) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(password)) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
