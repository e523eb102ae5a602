/*
 * Binds Java calls to an EMV kernel implemented in the native library emvInterface; every method
 * here is native, so all of the work happens in that library. The static initializer loads it once
 * when the class is initialized, and a missing library raises UnsatisfiedLinkError there instead
 * of at each call.
 */
package com.newland.emv.service;

import com.newland.emv.Data.capk;
import com.newland.emv.Data.cardblk;
import com.newland.emv.Data.certblk;
import com.newland.emv.Data.emv_oper;
import com.newland.emv.Data.emv_opt;
import com.newland.emv.Data.emvparam;

public class EmvJNIService {
	static {
		// On Android the name resolves to libemvInterface.so in the app's native library
		// directory.
		System.loadLibrary("emvInterface");
	}

	/**
	 * Arrays are passed by reference, so the native side can write results into the byte and int
	 * arrays the caller allocates.
	 */
	public native int jniemvFetchData(int[] paramArrayOfInt,int paramInt, byte[] paramArrayOfByte, int paramInt2);

	public native int jniemvgetdata(int paramInt1, byte[] paramArrayOfByte, int paramInt2);

	public native int jniemvsetdata(int paramInt1, byte[] paramArrayOfByte, int paramInt2);

	public native String jniemvgetVersion();

	public native int jniemvErrorCode();

	public native int jniemvInitialize(String paramString, emv_oper paramEmv_oper);

	public native int jniemvStart(emv_opt paramEmv_opt);

	public native int jniemvbuildAidList();

	public native int jniemvOperAID(emvparam paramEmvparam, int paramInt);

	public native int jniemvOperCAPK(capk paramCapk, int paramInt);

	public native int jniemvremoveCAPKByRID(byte[] paramArrayOfByte);

	public native int jniemvopercardblk(cardblk paramCardblk, int paramInt);

	public native int jniemvopercertblk(certblk paramCertblk, int paramInt);

	public native int jniemvSuspend(int paramInt);

	public native int jniemvrfstart(emv_opt paramEmv_opt, long paramLong);

	public native int jniemvrfsuspend(int paramInt);

	public native int jniemvICCgetdata(int paramInt, byte[] paramArrayOfByte,int[] paramArrayOfInt);

	public native int jniemvICCGetDataByTagName(int paramInt, byte[] paramArrayOfByte, int[] paramArrayOfInt);

	public native int jniemvGetecloadLog(int paramInt1, byte[] paramArrayOfByte, int paramInt2);

	public native int jniemvGetPBOCLog(int paramInt, byte[] paramArrayOfByte,int paramInt2);
}
