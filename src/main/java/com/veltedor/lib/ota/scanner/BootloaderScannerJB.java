package com.veltedor.lib.ota.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scanner implementation for pre-Lollipop devices.
 * The scanner attempts to find a device that matches the given
 * address, or the next higher address.
 * It only looks for devices for up to 5 seconds.
 */
public class BootloaderScannerJB implements BluetoothAdapter.LeScanCallback,
		BootloaderScanner {

	private String nextAddress;
	private String targetAddress;
	final Object lock = new Object();
	boolean scanDone;
	String foundAddress;

	public BootloaderScannerJB() {
	}

	@Override
	public final String findDevice(String target) {
		// The target must be a colon-separated address such as "AA:BB:CC:DD:EE:F0". The first 15
		// characters keep everything up to the last colon, and the rest is the final byte.
		String baseAddress = target.substring(0, 15);
		String lastByte = target.substring(15);
		int byteVal = Integer.valueOf(lastByte, 16);
		// Adding 1 masked to 0xff wraps without carrying into the earlier bytes: "…:FF" gives
		// "…:00". Upper-case "%02X" keeps the comparison with getAddress() exact.
		byteVal = (byteVal + 1) & 0xff;
		lastByte = String.format("%02X", byteVal);
		targetAddress = target;
		nextAddress = baseAddress + lastByte;
		foundAddress = null;
		scanDone = false;
		Runnable mTimeoutRunnable = new JbScanTimeoutTask(this);
		Thread mTimeoutThread = new Thread(mTimeoutRunnable, "Scanner timer");
		mTimeoutThread.start();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.startLeScan(this);
		try {
			synchronized (lock) {
				// The loop repeats the wait after a spurious wakeup. It ends when either a match
				// or the timeout task sets scanDone.
				while (!scanDone)
					lock.wait();
			}
		} catch (InterruptedException ignored) {
		}
		adapter.stopLeScan(this);
		// This is null when the five-second timeout ended the wait before a match.
		return foundAddress;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		final String address = device.getAddress();
		if (targetAddress.equals(address) || nextAddress.equals(address)) {
			foundAddress = address;
			scanDone = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
}
