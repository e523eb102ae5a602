/*
 * Wraps javax.crypto block ciphers for single-pass and three-pass operation on byte arrays.
 * encryptEcb and decryptEcb each build a fresh SecretKeySpec and Cipher per call, log any caught
 * JCE exception through the shared logger, and return null on failure. encrypt3Des and decrypt3Des
 * split the key into its first 8 bytes and the rest, then chain the two single-pass methods.
 * Algorithm and transformation names come from helper calls each time.
 */
package cn.com.melrevik.util.algorithm;

import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES和3DES加解密的封装/实现
 */
public class DES {
    private static FMLog logger;

    static {
        try {
            logger = LogFactory
                    .getInstance()
                    .getLog();
        } catch (LogInitException ex) {
        }
    }

    public static byte[] encryptEcb(byte[] key, byte[] data) {
        // Keys longer than 8 bytes are cut to their first 8, so a 16-byte key acts here as its
        // first half only; a null or empty key makes the SecretKeySpec constructor throw
        // IllegalArgumentException, which is outside the try and reaches the caller.
        if (key != null && key.length > 8) {
            key = FM_Bytes.copyPrefix(key, 8);
        }
        SecretKeySpec p = new SecretKeySpec(key,
                                            FM_Long.unscrambleLongText("",
                                                                       4));
        byte[] re = null;
        try {

            Cipher cip = Cipher.getInstance(BCCUtil.unscrambleBccText("", 5, 97));
            cip.init(Cipher.ENCRYPT_MODE, p);
            // All of data is processed in one doFinal call; any of the five caught exceptions is
            // logged with its stack trace and null is returned.
            re = cip.doFinal(data);
        } catch (NoSuchAlgorithmException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (NoSuchPaddingException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (IllegalBlockSizeException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (BadPaddingException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (InvalidKeyException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        }

        return re;
    }

    public static byte[] encrypt3Des(byte[] key, byte[] data) {
        byte[] re = null;
        try  {
        // Null inputs are logged and give null without touching any cipher.
        if (key == null || data == null) {
            logger.error(DES.class.getName(), FM_Int.unscrambleIntText(2,
                                                                   ""));
            return re;
        }
        // A key length that is not a multiple of 8 is only logged; processing continues with
        // whatever the split below produces.
        if (key.length % 8 != 0) {
            logger.error(DES.class.getName(),
                       CRCUtil.unscrambleCrcText(
                             1,
                             ""));
        }

        byte[] key1 = FM_Bytes.copyPrefix(key, 8);
        // For a 16-byte key, key1 is bytes 0-7 and key2 bytes 8-15; for a 24-byte key, key2 is
        // bytes 8-23.
        byte[] key2 = FM_Bytes.copyRange(key, 8, key.length);
        // Encrypt with key1, decrypt with key2, then encrypt again with key1; decrypt3Des runs the
        // mirror sequence.
        byte[] tmp = encryptEcb(key1, data);
        tmp = decryptEcb(key2, tmp);
        tmp = encryptEcb(key1, tmp);
        re = tmp;
        } catch (LogInitException ex) {
        }
        return re;
    }

    public static byte[] decrypt3Des(byte[] key, byte[] data) {
        byte[] re = null;
        if (key == null || data == null) {
            logger.error(DES.class.getName(),
                       BCCUtil.unscrambleBccText("",
                       2, 54));
            return re;
        }
        if (key.length % 8 != 0) {
            logger.error(DES.class.getName(),
                       Util4Java.xorTransform("",
                     3, 112));
        }
        byte[] key1 = FM_Bytes.copyPrefix(key, 8);
        byte[] key2 = FM_Bytes.copyRange(key, 8, key.length);
        // Decrypt with key1, encrypt with key2, then decrypt with key1, the reverse of the steps
        // in encrypt3Des.
        byte[] tmp = decryptEcb(key1, data);
        tmp = encryptEcb(key2, tmp);
        tmp = decryptEcb(key1, tmp);
        re = tmp;
        return re;
    }

    private static byte[] decryptEcb(byte[] key, byte[] data) {
        // Unlike encryptEcb, the key is not cut to 8 bytes here, so a longer key2 reaches
        // SecretKeySpec whole.
        SecretKeySpec p = new SecretKeySpec(key,
                                            FM_Shorts.unscrambleShortsText(
                                                  4, 77, ""));
        byte[] re = null;
        try {

            Cipher cip = Cipher.getInstance(Util4Java.xorTransform("", 2, 84));
            cip.init(Cipher.DECRYPT_MODE, p);
            // Failures are logged and give null; in the three-pass methods that null becomes the
            // next pass's input.
            re = cip.doFinal(data);
        } catch (NoSuchAlgorithmException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (NoSuchPaddingException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (IllegalBlockSizeException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (BadPaddingException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        } catch (InvalidKeyException ex) {
            logger.error(DES.class.getName(), Util4Java.stackTraceToString(ex));
        }
        return re;
    }
}
