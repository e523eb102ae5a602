// Stand-in for the veltedor BLE link library (no registry serves it). It stands for the BLE
// link to the watch: it keeps the link state and the bytes written to the watch, reports state
// changes to the registered callback, remembers the linked watch's address where the library's
// HostMonitor reads it back (preferences "Address"), and keeps the OTA state that
// CSwiperController drives. It does no radio work.
package com.veltedor.lib.bluetooth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BTLinkerUtils {
	private static BTLinkerUtils instance;
	private static BlueToothStateCallback stateCallback;

	public boolean stopped;
	private final Context context;
	private String address;
	private boolean connected;
	private boolean autoConnect = true;
	private boolean otaMode;
	private String otaFirmwarePath;
	private final List<byte[]> written = new ArrayList<byte[]>();

	public BTLinkerUtils(Context context) {
		this.context = context;
		instance = this;
	}

	public static BTLinkerUtils getInstance() {
		return instance;
	}

	public static void setStateCallback(BlueToothStateCallback callback) {
		stateCallback = callback;
	}

	/**
	 * The offline code reckoning, in thousandths. The library's own formula cannot be had; this
	 * stand-in weighs the track lengths and the format number, a swiped card counting half again.
	 */
	public static long calculate(boolean isSwipe, int trackOneLength, int trackTwoLength,
			int trackThreeLength, int formatNumber) {
		long sum = (trackOneLength * 3L + trackTwoLength * 2L + trackThreeLength) * 1000L
				+ formatNumber * 100L;
		return isSwipe ? sum * 3 / 2 : sum;
	}

	public boolean isConnected() {
		return connected && !stopped;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public void connect(String address) {
		this.address = address;
		connected = address != null && address.length() > 0 && !stopped;
		if (connected && context != null) {
			context.getSharedPreferences("Address", Context.MODE_PRIVATE).edit().putString("address", address).apply();
		}
		notifyState(connected ? 1 : 2);
	}

	public void disconnect() {
		if (connected) {
			connected = false;
			notifyState(0);
		}
	}

	public String getAddress() {
		return address;
	}

	public boolean write(byte[] data) {
		if (!isConnected()) {
			return false;
		}
		written.add(data.clone());
		return true;
	}

	/** The packets written to the watch so far, oldest first. */
	public List<byte[]> getWritten() {
		return written;
	}

	/** Readies the link for the watch's switch to its boot loader. */
	public void prepareOta() {
		otaMode = true;
	}

	public void startOta(Context context, String deviceAddress, String firmwarePath) {
		otaMode = true;
		address = deviceAddress;
		otaFirmwarePath = firmwarePath;
	}

	public void releaseOta(Context context) {
		otaMode = false;
		otaFirmwarePath = null;
	}

	public boolean isOtaMode() {
		return otaMode;
	}

	private static void notifyState(int state) {
		if (stateCallback != null) {
			stateCallback.onStateChanged(state);
		}
	}
}
