package com.veltedor.lib.ota.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

/**
 * Scanner implementation for API 21+ (Android 5.0+)
 * This is implemented the same as the pre-Lollipop scanner, except that
 * it uses the new LE scanning API.
 */
@TargetApi(21)
public class BootloaderScannerLollipop extends ScanCallback implements BootloaderScanner {

    private String nextAddress;
    private String targetAddress;
    final Object lock = new Object();
    boolean scanDone;
    String foundAddress;

    public BootloaderScannerLollipop() {
    }

    @Override
    public final String findDevice(String target) {
        // The target must be "XX:XX:XX:XX:XX:XX". The first 15 characters are the prefix up to the
        // last colon, and the remaining two are the final byte in hex.
        String baseAddress = target.substring(0, 15);
        String lastByte = target.substring(15);
        int byteVal = Integer.valueOf(lastByte, 16);
        // Incrementing the final byte wraps within one byte: "…:7F" gives "…:80", and "…:FF" gives
        // "…:00" with no carry into the prefix.
        byteVal = (byteVal + 1) & 0xff;
        lastByte = String.format("%02X", byteVal);
        targetAddress = target;
        nextAddress = baseAddress + lastByte;
        foundAddress = null;
        scanDone = false;
        Runnable mTimeoutRunnable = new LollipopScanTimeoutTask(this);
        Thread mTimeoutThread = new Thread(mTimeoutRunnable, "Scanner timer");
        mTimeoutThread.start();
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // A null filter list delivers every advertiser to onScanResult. Low latency shortens the
        // time to a hit within the five-second limit.
        scanner.startScan(null, settings, this);
        try {
            synchronized (lock) {
                while (!scanDone) lock.wait();
            }
        } catch (InterruptedException ignored) {
        }
        scanner.stopScan(this);
        return foundAddress;
    }


    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        final String address = result.getDevice().getAddress();
        if (targetAddress.equals(address) || nextAddress.equals(address)) {
            foundAddress = address;
            scanDone = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

}
