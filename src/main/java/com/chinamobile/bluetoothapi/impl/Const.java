/*
 * Checks and stores four settings read from a map: a Bluetooth address, a mobile number, an IMSI
 * and a serial number. Keys must be "KEY_BTADDR", "KEY_MOBILE_NO", "KEY_IMSI" and "KEY_SN".
 */
package com.chinamobile.bluetoothapi.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

import java.util.Map;

@SuppressLint("NewApi")
public class Const {

	private static String btAddr;
	private static String mobileNo;
	private static String imsi;
	private static String sn;

	public static void configure(Map<String, String> p) {
		if (p == null) {
			throw new IllegalArgumentException(
					"btAddr and mobileNo should be setting correctly!");
		}

		String btAddr = p.get("KEY_BTADDR");
		String mobileNo = p.get("KEY_MOBILE_NO");
		String imsi = p.get("KEY_IMSI");
		String sn = p.get("KEY_SN");

		// Each value is stored as soon as it passes its check, so a failure partway through leaves
		// earlier fields updated: a valid address with a missing mobile number stores the address,
		// then throws.
		if (btAddr == null || !BluetoothAdapter.checkBluetoothAddress(btAddr)) {
			throw new IllegalArgumentException(
					"btAddr should be setting correctly!");
		}
		Const.btAddr = btAddr;
		if (mobileNo == null) {
			throw new IllegalArgumentException("mobileNo should be setting correctly!");
		}
		Const.mobileNo = mobileNo;

		if (imsi == null) {
			throw new IllegalArgumentException("imsi should be setting correctly!");
		}
		Const.imsi = imsi;
		if (sn == null) {
			throw new IllegalArgumentException(
					"sn should be setting correctly!");
		}
		Const.sn = sn;
	}

}
