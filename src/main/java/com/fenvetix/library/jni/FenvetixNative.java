/*
 * Exposes static methods whose bodies are native code in a library loaded once when the class is
 * first initialized, so the library must be present before any call. verifyApk is synchronized on
 * the class, so only one call of it runs at a time.
 */
package com.fenvetix.library.jni;

import android.content.Context;

public class FenvetixNative {

	static {
		System.loadLibrary("FenvetixNative");
	}

	public native static String getLoginPublicKey();

	public native static synchronized boolean verifyApk(Context c);

	public native static String getDevicePulicKey();

	public native static String getKeyBoardPrivateKey();

	public native static String getPasswordPublicKey(boolean test);

	public native static String generateMac(String macStr, String merchantNo,
			String devicePublicKey, boolean test);

	public native static String encryptPwd(String password, String deviceId,
			String merchantNo, boolean test);

}
