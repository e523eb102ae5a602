// Stand-in for the Newland device SDK (no registry serves it): the ME-series device driver: reaches the watch over its BLE address and hands back the device.
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.ConnStateListener;
import com.veltedor.lib.bluetooth.BTLinkerUtils;

public class MESeriesDriver implements DeviceDriver {

	@Override
	public Device connect(Context context, DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> closeListener, ConnStateListener stateListener) {
		String address = params.getParam("PARAM_BLUETOOTH_REMOTEADDR");
		B1Watch watch = B1Watch.find(address);
		// the link's status codes are the app's: 1 connected, 6 connect failed
		if (watch == null) {
			if (stateListener != null) {
				stateListener.onStateChanged(false, 6);
			}
			throw new DeviceRTException(-101, "no device at " + address);
		}
		// the ME-series link runs over the veltedor BLE link, which the call reminder writes to
		BTLinkerUtils linker = BTLinkerUtils.getInstance();
		if (linker != null) {
			linker.connect(address);
		}
		MESeriesDevice device = new MESeriesDevice(watch, closeListener);
		if (stateListener != null) {
			// the link reports itself up on the Bluetooth thread, as the radio does
			final ConnStateListener listener = stateListener;
			new Thread(new Runnable() {
				public void run() {
					listener.onStateChanged(true, 1);
				}
			}, "ble-connected").start();
		}
		return device;
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}
}
