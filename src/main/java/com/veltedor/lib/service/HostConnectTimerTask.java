package com.veltedor.lib.service;

import java.util.TimerTask;

final class HostConnectTimerTask extends TimerTask{

	private HostMonitor monitor;

	HostConnectTimerTask(HostMonitor sm){
		super();
		monitor=sm;
	}

	@Override
	public final void run() {
		// Each run first ends any scan left from startScan, so a scan lasts at most until the next
		// run.
		if(monitor.scanning){
			monitor.scanning=false;
		   monitor.bluetoothAdapter.stopLeScan(monitor.leScanCallback);
		}
		// The address is reloaded on every run, so clearing the preference stops further connect
		// attempts.
		monitor.loadAddress();	
		if(!monitor.savedAddress.equals("")){
			if(HostMonitor.linkerUtils==null){
				return;
			}
			new StringBuilder("==setConnectTimer==flag=").append(HostMonitor.linkerUtils.isAutoConnect());
			new StringBuilder("==setConnectTimer=state==").append(HostMonitor.linkerUtils.isConnected());
			// A connect is attempted only while disconnected and with auto-connect enabled.
			if(!HostMonitor.linkerUtils.isConnected()&& HostMonitor.linkerUtils.isAutoConnect()){
				HostMonitor.linkerUtils.connect(monitor.savedAddress);
			}
		}
		
	}

}
