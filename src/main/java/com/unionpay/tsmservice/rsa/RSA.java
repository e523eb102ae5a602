/*
 * A process-wide singleton holds a public key string and a test pin, and runs a key exchange
 * through IUPJniInterface. rsaEncrypt (through JNI arEWK) or encrypt (in Java through RSAUtils)
 * stores a fresh mTempKey from amSK and returns it encrypted under pubKey. getKey uses that stored
 * mTempKey, so one of those two methods must run first, and each new call replaces the key.
 */
package com.unionpay.tsmservice.rsa;

import android.text.TextUtils;
import android.util.Log;

import com.unionpay.tsmservice.utils.IUPJniInterface;

import java.security.PublicKey;

public class RSA {

	private static RSA instance;

	public static final String TAG = "BLETEST";

	private String pubKey;
	private String testPin;
	private String mTempKey;

	private RSA() {
		pubKey = "";
		testPin = "";
	}

	public static synchronized RSA getInstance() {
		if (instance == null) {
			instance = new RSA();
		}
		return instance;
	}

	public String getPubkey() {
		return pubKey;
	}

	public void setPubkey(String pubkey) {
		this.pubKey = pubkey;
	}

	public String getTestPin() {
		return testPin;
	}

	public void setTestpin(String testpin) {
		this.testPin = testpin;
	}

	public String rsaEncrypt() {

		mTempKey = IUPJniInterface.amSK();
		String desKeyEncryptTemp;
		Log.e(TAG, "rsa encrypt with jni");
		Log.e(TAG, "Random make tempkey");
		desKeyEncryptTemp = IUPJniInterface.arEWK(pubKey, mTempKey);
		// A null or empty JNI result is returned as "".
		if (true == TextUtils.isEmpty(desKeyEncryptTemp)) {
			return "";
		}
		return desKeyEncryptTemp;
	}

	public void getKey(String exchangeResult) {
		String loadDesKey = null;
		Log.e(TAG, "ExchangeResult key received");

		// asSK receives mTempKey before adM decrypts exchangeResult, and it receives adM's result
		// afterwards.
		IUPJniInterface.asSK(mTempKey);

		loadDesKey = IUPJniInterface.adM(exchangeResult);
		Log.e(TAG, "3DES descrypt key");

		IUPJniInterface.asSK(loadDesKey);

	}

	public String encrypt() {

		mTempKey = IUPJniInterface.amSK();

		Log.e(TAG, "rsa encrypt with java");
		Log.e(TAG, "Random make tempkey");

		PublicKey publicKey = null;
		try {
			publicKey = RSAUtils.loadPublicKey(pubKey);
			RSAUtils.printPublicKeyInfo(publicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The key bytes go into a zero-filled 24-byte block. A key longer than 24 bytes throws
		// ArrayIndexOutOfBoundsException.
		byte[] cipherData = new byte[24];
		System.arraycopy(mTempKey.getBytes(), 0, cipherData, 0, mTempKey.getBytes().length);
		byte[] encrypt_data = RSAUtils.encryptData(cipherData, publicKey);
		String desKeyEncryptTemp = PBOCUtils.bytesToHexString(encrypt_data);
		return desKeyEncryptTemp;
	}

}
