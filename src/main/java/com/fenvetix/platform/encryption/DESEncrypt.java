/*
 * Triple-DES helpers: generate3DesKey makes a random key and encrypt3Des encrypts a byte array
 * with such a key. Both are stateless static methods.
 */
package com.fenvetix.platform.encryption;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3des 加密工具类
 */
public class DESEncrypt {

  /**
   * 使用 ECB 模式进行 3des 加密
   */
  public static byte[] encrypt3Des(
          byte[] keyData,
          byte[] src)
          throws
          InvalidKeyException,
          NoSuchAlgorithmException,
          InvalidKeySpecException,
          BadPaddingException,
          IllegalBlockSizeException,
          NoSuchPaddingException{
    // keyData must hold at least 24 bytes, or InvalidKeyException is thrown. Only the first 24 are
    // used.
    DESedeKeySpec desKey = new DESedeKeySpec(keyData);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
    SecretKey secretKey = keyFactory.generateSecret(desKey);
    // PKCS5 padding always adds 1 to 8 bytes, so the output is the next multiple of 8 above the
    // input length: 10 bytes give 16, and 16 give 24.
    Cipher cipherde = Cipher.getInstance("desede/ECB/PKCS5Padding");
    cipherde.init(Cipher.ENCRYPT_MODE, secretKey);
    byte[] result = cipherde.doFinal(src);
    return result;
  }
  /**
   * 生成三部密钥
   */
  public static byte[] generate3DesKey() throws NoSuchAlgorithmException {
    KeyGenerator keyGen = KeyGenerator.getInstance("desede");
    // 初始化此密钥生成器，使其具有确定的密钥长度,168bit = 21byte
    keyGen.init(168);
    // 生成一个密钥
    SecretKey key = keyGen.generateKey();
    // The encoded key is 24 bytes including parity bits, which is the length the DESedeKeySpec in
    // encrypt3Des reads.
    return key.getEncoded();
  }
}
