package com.veltedor.lib.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.veltedor.lib.bluetooth.BTLinkerUtils;

import java.util.Timer;

public class HostMonitor extends Service {
	public static BTLinkerUtils linkerUtils;
	BluetoothAdapter bluetoothAdapter;
	String savedAddress = "";
	private Timer timer;
	PowerManager.WakeLock wakeLock;
	boolean scanning = false;
	private byte xorKey = -43;
	private boolean started = false;

	@SuppressLint("NewApi")
	BluetoothAdapter.LeScanCallback leScanCallback = new HostLeScanCallback(this);

	// Runs the reconnect check after the given delay and then every five minutes
	final void startTimer(int delayMillis) {
		// While a timer exists this does nothing, so callers must call stopTimer first to change
		// the delay.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new HostConnectTimerTask(this),
					delayMillis, 300000L);
		}
	}

	final void loadAddress() {
		savedAddress = getSharedPreferences("Address", Context.MODE_PRIVATE)
				.getString("address", "");
	}

	final void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Cancelling the reconnect timer also drops any wake lock held for that reconnect.
	 */
	public final void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
			releaseWakeLock();
		}
	}

	final void startScan(){
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
	  // When Bluetooth is off, neither the scan nor the timer starts. The first timer run, after
	  // 10 s, stops the scan and tries to connect.
	  if (bluetoothAdapter.isEnabled()) {
		 	 scanning = true;
		 	 bluetoothAdapter.startLeScan(leScanCallback) ;
			 startTimer(10000);
	   }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		linkerUtils = BTLinkerUtils.getInstance();
			if (linkerUtils == null) {
				linkerUtils = new BTLinkerUtils(this);

			}
		// An existing BTLinkerUtils instance is reused. It is marked as running again whether it
		// is reused or new.
		linkerUtils.stopped = false;
		BroadcastReceiver stateReceiver = this.stateReceiver;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.EXTRA_CONNECTION_STATE);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateReceiver, intentFilter);	
		
		loadAddress();
		new StringBuilder( String.valueOf(savedAddress)).append("---service---address");
		// This scans only when an address is saved and there is no current connection. An empty
		// preference means no device to reconnect.
		if(!savedAddress.equals("")&& !linkerUtils.isConnected()){
				startScan();
			}
		
		BTLinkerUtils.setStateCallback(new HostBluetoothStateListener(this));
	}

	private final BroadcastReceiver stateReceiver = new HostStateReceiver();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static handle is cleared so callbacks that check HostMonitor.linkerUtils for null
		// stop acting.
		linkerUtils = null;
		BTLinkerUtils.setStateCallback(null);
		stopTimer();
		releaseWakeLock();
		if (scanning && bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
			scanning = false;
		}
		bluetoothAdapter = null;
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		return super.onStartCommand(intent, flags, startId); 
	}

	@Override
	public IBinder onBind(Intent itnt) {
		return null;
	}

}
