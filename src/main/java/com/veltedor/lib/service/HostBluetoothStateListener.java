package com.veltedor.lib.service;

import android.content.Context;
import android.os.PowerManager;

import com.veltedor.lib.bluetooth.BlueToothStateCallback;

final class HostBluetoothStateListener implements BlueToothStateCallback{
    private HostMonitor monitor;  

	HostBluetoothStateListener(HostMonitor hm){
		monitor=hm;
	}

	@Override
	public final void onStateChanged(int state) {
		// In state 0 with a saved address, any old wake lock is released so only one is held, then
		// a scan restarts. stopTimer, which also drops the old lock, lets startScan reschedule.
		if(state==0){
			monitor.loadAddress();
			new StringBuilder("==address===").append(monitor.savedAddress);
			if(!monitor.savedAddress.equals("")){
				monitor.stopTimer();
				monitor.releaseWakeLock();
		        monitor.wakeLock = ((PowerManager)monitor.getSystemService(Context.POWER_SERVICE)) .newWakeLock(
		                 PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK,
		                               "com.veltedor.lib.service");
				monitor.wakeLock.acquire();
				monitor.startScan();
			}
		}
		else if(state==1){
			monitor.stopTimer();
		}else if(state==2){
			// State 2 schedules a reconnect check 100 ms from now, then every five minutes.
			monitor.stopTimer();
			monitor.startTimer(100);
		}

	}

  
}
