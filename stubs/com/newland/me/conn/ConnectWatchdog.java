// Stand-in for the Newland device SDK (no registry serves it): tears the device down off the caller's thread.
package com.newland.me.conn;

import com.newland.me.DeviceConnManager;
import com.newland.mtype.Device;

class ConnectWatchdog extends Thread {
	private final DeviceConnManagerImpl manager;

	ConnectWatchdog(DeviceConnManagerImpl manager) {
		super("device-disconnect");
		this.manager = manager;
	}

	@Override
	public void run() {
		Device device = manager.device;
		try {
			if (device != null) {
				device.destroy();
			}
		} catch (Exception e) {
			DeviceConnManagerImpl.logger.debug("device destroy failed", e);
		} finally {
			manager.connected = false;
			manager.connState = DeviceConnManager.DeviceConnState.DISCONNCECTED;
		}
	}
}
