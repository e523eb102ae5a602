/*
 * RSA public-key encryption: loadPublicKey turns a Base64 X.509 key string into a PublicKey, and
 * encryptRsa encrypts bytes with it. Both methods pass failures on as exceptions their signatures
 * do not declare, thrown through sneakyThrow.
 */
package com.fenvetix.platform.encryption;

import com.loopj.android.http.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {
    /**
     * 将base64编码后的公钥字符串转成PublicKey实例
     */
    public static PublicKey loadPublicKey(String publicKey){
        try {
            byte[] keyBytes;
            // A NullPointerException raised while decoding or building the key is reported below
            // as missing key data.
            keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey key = (RSAPublicKey) keyFactory
                    .generatePublic(keySpec);
            return key;
        } catch (NoSuchAlgorithmException e) {
            // Each checked exception is replaced by a plain Exception with a message, and the
            // original cause is not attached.
            throw sneakyThrow(new Exception("无此算法"));
        } catch (InvalidKeySpecException e) {
            throw sneakyThrow(new Exception("公钥非法"));
        } catch (NullPointerException e) {
            throw sneakyThrow(new Exception("公钥数据为空"));
        }

    }

    /**
     * RSA算法加密
     */
    public static byte[] encryptRsa(byte[] srcBytes, PublicKey publicKey){
        byte[] resultBytes = null;
        try {
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, for example
            // 245 bytes for a 2048-bit key. Longer input fails in doFinal and is rethrown
            // unchanged.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                resultBytes = cipher.doFinal(srcBytes);

        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return resultBytes;
    }

    // 抛出受检异常而无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared RuntimeException return type lets callers write "throw sneakyThrow(...)",
        // so the compiler sees that path end. The method itself never returns.
        throw (T) thrown;
    }
}
