package com.unionpay.tsmservice.rsa;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers for the key exchange: the server's public key comes as Base64 X.509.
 */
public class RSAUtils {
	private static final String TAG = "RSAUtils";

	public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64Utils.decode(publicKeyStr)));
	}

	/** Returns null when the data cannot be encrypted with the key. */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	public static void printPublicKeyInfo(PublicKey publicKey) {
		if (publicKey instanceof RSAPublicKey) {
			RSAPublicKey rsaKey = (RSAPublicKey) publicKey;
			Log.i(TAG, "RSA modulus bits: " + rsaKey.getModulus().bitLength());
		}
	}
}
