/*
 * Wraps the standard RSA API: parsePublicKey turns a Base64 X.509 key string into a PublicKey, and
 * encrypt uses such a key with PKCS#1 v1.5 padding.
 */
package com.fenvetix.platform.request.zhengxin.lklencrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密工具类
 */
public class RSAEncrypt {
    
    /**
     * RSA加密算法
     */
    public static byte[] encrypt(byte[] content, PublicKey publicKey) {
        // Returns null when any step throws; with this padding the content can be at most the key
        // size in bytes minus 11, for example 245 bytes for a 2048-bit key.
        byte[] cipher_text = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cipher_text = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher_text;
    }
    
    /**
     * 从字符串获得公钥
     */
    public static PublicKey parsePublicKey(String keySource) {
        
        PublicKey publicKey = null;
        try {
            // The three known failures are rethrown as Exception with a message; everything,
            // Base64 errors included, leaves through sneakyThrow undeclared, so a normal return
            // always holds a parsed key.
            try {
                //从Base64编码的字符串获得公钥二进制串
                byte[] publicKeyBytes = Base64.decode(keySource, Base64.NO_WRAP);
                //从公钥二进制串生成公钥对象
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            } catch (NoSuchAlgorithmException e) {
                throw new Exception("无此算法");
            } catch (InvalidKeySpecException e) {
                throw new Exception("公钥非法");
            } catch (NullPointerException e) {
                throw new Exception("公钥数据为空");
            }
        } catch (Throwable thrown) {
            // 受检异常不经声明直接抛出
            throw sneakyThrow(thrown);
        }
        return publicKey;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the throwable is rethrown as itself; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
