// Stand-in for the UnionPay TSM client's native key helper (its JNI library cannot be had),
// done in Java: amSK makes a random session key, asSK sets the key in use, arEWK encrypts a key
// under the server's RSA public key (Base64 X.509), adM decrypts a hex 3DES message with the key
// in use.
package com.unionpay.tsmservice.utils;

import com.unionpay.tsmservice.rsa.Base64Utils;
import com.unionpay.tsmservice.rsa.PBOCUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IUPJniInterface {
	private static String sessionKey;

	public static synchronized String amSK() {
		byte[] key = new byte[12];
		new SecureRandom().nextBytes(key);
		return PBOCUtils.bytesToHexString(key);
	}

	public static synchronized void asSK(String key) {
		sessionKey = key;
	}

	public static String arEWK(String pubKey, String key) {
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64Utils.decode(pubKey)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return PBOCUtils.bytesToHexString(cipher.doFinal(key.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	public static synchronized String adM(String hexMessage) {
		try {
			byte[] key = new byte[24];
			byte[] given = sessionKey.getBytes("UTF-8");
			System.arraycopy(given, 0, key, 0, Math.min(given.length, 24));
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return new String(cipher.doFinal(PBOCUtils.hexStringToBytes(hexMessage)), "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}
}
