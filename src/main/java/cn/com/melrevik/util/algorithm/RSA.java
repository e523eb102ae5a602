/*
 * Performs RSA encryption with a public key and decryption with a private key, each given as raw
 * modulus and exponent bytes. Each public method builds a key through KeyFactory and passes it to
 * doRsaCipher. That method picks the transformation from isEncrypt, cuts the input into fixed-size
 * chunks, runs doFinal on each and joins the outputs. Caught JCE failures are logged in two lines,
 * a message and then the stack trace, and end in a null result instead of an exception.
 */
package cn.com.melrevik.util.algorithm;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA运算的接口实现
 */
public class RSA {
    private static FMLog logger;

    static {
        try {
            logger = LogFactory
                    .getInstance()
                    .getLog();
        } catch (RsaInitException ex) {
        }
    }

    /**
     * mode tells Cipher.init the direction and also sets the chunk size, while isEncrypt only
     * chooses the transformation name; both callers pass matching pairs.
     */
    private static byte[] doRsaCipher(int mode, Key key,
                                      byte[] data, boolean isEncrypt) {
        byte[] re = null;
        try {

            Cipher cipher = null;
            if (isEncrypt) {
                cipher = Cipher.getInstance(CRCUtil.unscrambleCrcText(
                      3, ""));
            } else {
                cipher = Cipher.getInstance(FM_CN.unscrambleCnText("", 4));
            }
            cipher.init(mode, key);

            int block_len = 0;
            // Only DECRYPT_MODE and ENCRYPT_MODE are given a chunk size.
            if (mode == Cipher.DECRYPT_MODE) {
                block_len = 128;
            }

            if (mode == Cipher.ENCRYPT_MODE) {
                // 250 plaintext bytes are processed as chunks of 117, 117 and 16, and a 256-byte
                // ciphertext as two 128-byte chunks.
                block_len = 117;
            }

            int len = data.length;
            int offset = 0;
            byte[] t = null;
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            while ((len - offset) > 0) {
                if ((len - offset) > block_len) {
                    // Each chunk gets its own doFinal call, which also resets the cipher for the
                    // next chunk while keeping its key.
                    t = cipher.doFinal(data, offset, block_len);
                } else {
                    t = cipher.doFinal(data, offset, len - offset);
                }
                ba.write(t, 0, t.length);
                // offset advances by a full block_len even after the shorter last chunk; offset
                // then passes len and the loop ends.
                offset += block_len;
            }
            // An exception inside the loop skips this line, so re stays null and any partial
            // output is discarded.
            re = ba.toByteArray();
            ba.close();
            // strip leading zero bytes of a decrypted result (a ciphertext keeps its whole blocks); an all-zero result is kept whole
            if (re != null && mode == Cipher.DECRYPT_MODE) {
                int i = 0;
                for (i = 0; i < re.length; ++i) {
                    if (re[i] != 0)
                        break;
                }
                if (i >= re.length) {
                    i = 0;
                }
                // {0, 0, 5, 7} gives i = 2 and returns {5, 7}; {0, 0} gives i = 0 and returns both
                // zeros.
                re = FM_Bytes.copyRange(re, i, re.length);
            }
        } catch (NoSuchAlgorithmException ex) {
            logger.error(RSA.class.getName(),
                       FM_Exception.FM_Exception(4, 59, ""));
            logger.error(RSA.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (NoSuchPaddingException ex) {
            logger.error(RSA.class.getName(),
                       FM_Long.unscrambleLongText("", 5));
            logger.error(RSA.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (InvalidKeyException ex) {
            logger.error(RSA.class.getName(),
                       FM_Long.unscrambleLongText("", 5));
            logger.error(RSA.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (IllegalBlockSizeException ex) {
            logger.error(RSA.class.getName(),
                       Util4Java.xorTransform("", 5, 16));
            logger.error(RSA.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (BadPaddingException ex) {
            logger.error(RSA.class.getName(),
                       FM_Utils.unscrambleUtilsText(4, 43, ""));
            logger.error(RSA.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (IOException ex) {
            logger.error(RSA.class.getName(),
                       FM_CN.unscrambleCnText("", 5));
            logger.error(RSA.class.getName(), Util4Java.stackTraceToString(ex));
        }

        return re;
    }

    /**
     * 私钥解密算法
     */
    public static byte[] decryptWithPrivateKey(byte[] keyModulus,
                                               byte[] keyExp, byte[] cipherData) {
        PrivateKey key = null;
        byte[] re = null;
        // A null or empty modulus or exponent skips all work and returns null; cipherData itself
        // is not checked here.
        if (keyModulus != null && keyModulus.length > 0 && keyExp != null &&
            keyExp.length > 0) {
            // Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte of 0x80
            // or more does not make the modulus negative.
            BigInteger modulus = new BigInteger(1, keyModulus);
            BigInteger PrivateExponent = new BigInteger(1, keyExp);
            RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus,
                    PrivateExponent);
            try {
                // If key creation fails, the error is logged and key stays null, yet doRsaCipher
                // is still called with that null key.
                key = KeyFactory.getInstance(
                      BCCUtil.unscrambleBccText("", 3, 39)).generatePrivate(keySpec);
            } catch (NoSuchAlgorithmException ex) {
                logger.error(RSA.class.getName(), FM_Shorts.unscrambleShortsText(1, 107, ""));
                logger.error(RSA.class.getName(), Util4Java
                           .stackTraceToString(ex));
            } catch (InvalidKeySpecException ex) {
                logger.error(RSA.class.getName(), FM_Utils.unscrambleUtilsText(4, 69, ""));
                logger.error(RSA.class.getName(), Util4Java
                           .stackTraceToString(ex));
            }
            re = doRsaCipher(Cipher.DECRYPT_MODE, key, cipherData, false);
        }
        return re;
    }


    /**
     * 公钥加密算法
     */
    public static byte[] encryptWithPublicKey(byte[] keyModulus,
                                              byte[] keyExp, byte[] plainData) {

        PublicKey key = null;
        byte[] re = null;
        // Unlike decryption, the input data must also be non-null and non-empty before any key is
        // built.
        if (keyModulus != null && keyModulus.length > 0 && keyExp != null &&
            keyExp.length > 0 && plainData != null && plainData.length > 0) {
            BigInteger modulus = new BigInteger(1, keyModulus);
            BigInteger Exponent = new BigInteger(1, keyExp);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, Exponent);
            try {
                key = KeyFactory.getInstance(
                      FM_Shorts.unscrambleShortsText(4, 81, "")).generatePublic(keySpec);
            } catch (NoSuchAlgorithmException ex) {
                logger.error(RSA.class.getName(),
                           CRCUtil.unscrambleCrcText(1, ""));
                logger.error(RSA.class.getName(), Util4Java
                           .stackTraceToString(ex));
            } catch (InvalidKeySpecException ex) {
                logger.error(RSA.class.getName(),
                        FM_Utils.unscrambleUtilsText(1, 106, ""));
                logger.error(RSA.class.getName(), Util4Java
                           .stackTraceToString(ex));
            }

            // isEncrypt true selects the encryption transformation, and ENCRYPT_MODE selects the
            // 117-byte chunks.
            re = doRsaCipher(Cipher.ENCRYPT_MODE, key, plainData, true);
        }


        return re;
    }


}
