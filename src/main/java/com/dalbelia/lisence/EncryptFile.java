package com.dalbelia.lisence;

import com.dalbelia.cipher.Base64;

/**
 * The repeating-key XOR of the licence texts: each char of the text is XORed with the key's chars
 * in turn, so the same call encodes and decodes.
 */
public class EncryptFile {

    public String xorEncode(String key, String text) {
        if (key == null || key.length() == 0 || text == null) {
            return text;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key.charAt(i % key.length()));
        }
        return new String(chars);
    }

    public String encryptString(String key, String text) {
        return xorEncode(key, text);
    }

    public String getChineseFieldBase64(String field) {
        return Base64.encode(field);
    }
}
