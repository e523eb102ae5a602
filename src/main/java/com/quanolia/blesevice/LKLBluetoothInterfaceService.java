/*
 * Runs as a bound Android service that exposes Bluetooth watch scanning, connection and APDU
 * exchange through the binder stub. Scanning and connecting are asynchronous in the device
 * library, so scanDevices and connectDevice block the calling binder thread on a one-count latch
 * until a listener records the outcome. A scan rebuilds the shared devices and deviceInfos lists,
 * and connectDevice looks addresses up in devices, so a device is only found after a scan has
 * listed it.
 */
package com.quanolia.blesevice;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LKLBluetoothInterfaceService extends Service {
	/**
	 * Filtered results of the latest scan; replaced wholesale by onSearchComplete.
	 */
	List<Device> devices = new ArrayList<Device>();
	/**
	 * Same devices as plain DeviceInfo copies; this very list object is returned to callers, then
	 * cleared and refilled by the next scan.
	 */
	List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
	IBluetoothInterfaceService.Stub binder = new InterfaceBinder(this);

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Returns 0 on success, 1 on failure, 2 on error and 3 if the wait is interrupted.
	 */
	final int connectDevice(String deviceAddr) {
		Device device=null;
		// Matching ignores case; with an empty address or no match in the last scan, device stays
		// null and is still passed on.
		if(StringUtil.isNotEmpty(deviceAddr)){
			if (devices != null && devices.size() > 0) {
				for(int i=0;i<devices.size();i++){
					if(devices.get(i).getAddress().equalsIgnoreCase(deviceAddr)){
						device=devices.get(i);
						break;
					}
				}
			}
		}
		Log.e("LKLBluetoothInterfaceService", "LKLBluetoothInterfaceService connectDevice 走了");
		CountDownLatch latch=new CountDownLatch(1);
		// One-element array lets the handler hand its result back to this frame.
		final int[] Stats=new int[1];
		DeviceManger.getInstance().connectDevice(this,device,new ConnectHandler(this, Stats, latch));
		try {
			// Waits without a timeout until one of the handler callbacks counts down.
			latch.await();
		} catch (InterruptedException e) {
			Stats[0]=3;
		}
		return Stats[0];
	}

	final List scanDevices() {
		final CountDownLatch latch = new CountDownLatch(1);
		try {
			BlueToothScanner.getInstance().startSearch(this,new ScanCompleteListener(this, latch));
		}catch (Exception e){
			// When the search cannot start, the list is emptied and the latch released so the
			// await below does not block forever.
			deviceInfos.clear();
			latch.countDown();
			e.getMessage();
			LogUtil.log();
		}
		try {
			latch.await();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfos;
	}

	private static final class InterfaceBinder
			extends IBluetoothInterfaceService.Stub {
		final LKLBluetoothInterfaceService service;

		InterfaceBinder(LKLBluetoothInterfaceService service) {
			this.service = service;
		}

		@Override
		public final int getStatus(DeviceInfo deviceInfo) {
			if (DeviceManger.getInstance().getDevice() != null) {
				deviceInfo.setAddress(DeviceManger.getInstance().getDevice().getAddress());
				deviceInfo.setTypeCode(DeviceManger.getInstance().getDevice().getTypeCode());
				deviceInfo.setName(DeviceManger.getInstance().getDevice().getName());
				deviceInfo.setSn(DeviceManger.getInstance().getDevice().getSn());
				return 0;
			}
			return 1;
		}

		@Override
		public final List<DeviceInfo> getDevices() {
			// Runs a full blocking scan on each call.
			return this.service.scanDevices();
		}

		@Override
		public final boolean isConnected() {
			return DeviceManger.getInstance().isConnected();
		}

		@Override
		public final int connect(DeviceInfo deviceInfo) {
			return this.service.connectDevice(deviceInfo.getAddress());
		}

		@Override
		public final void disconnect() {
			DeviceManger.getInstance().disconnectAndClear();
		}

		@Override
		public final byte[] transceive(byte[] apdu) {
			return DeviceManger.getInstance().transceive(apdu, 1);
		}

		@Override
		public final boolean reset() {
			try {
				// Any exception from powering on is reported as false rather than sent across the
				// binder.
				return DeviceManger.getInstance().powerOn();
			} catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}
		}

		@Override
		public final void cancel() {
			try {
				DeviceManger.getInstance().powerOff();
				return;
			} catch (Exception exception) {
				exception.printStackTrace();
				return;
			}
		}
	}

	private static final class ScanCompleteListener
			implements BlueToothScanner.OnSearchCompleteListener {
		final LKLBluetoothInterfaceService service;
		final CountDownLatch latch;

		ScanCompleteListener(LKLBluetoothInterfaceService service, CountDownLatch latch) {
			this.service = service;
			this.latch = latch;
		}

		@Override
		public final void onDeviceFound(BluetoothDevice bluetoothDevice) {
		}

		@Override
		public final void onSearchComplete(List list) {
			LinkWatchManager.getInstance();
			// Only devices kept by filterDevices are exposed; deviceInfos is then rebuilt from
			// them in the same order.
			this.service.devices = LinkWatchManager.filterDevices(list);
			this.service.deviceInfos.clear();
			if (this.service.devices != null && this.service.devices.size() > 0) {
				Iterator<Device> iterator = this.service.devices.iterator();
				while (iterator.hasNext()) {
					Device device = iterator.next();
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setName(device.getName());
					deviceInfo.setAddress(device.getAddress());
					deviceInfo.setTypeCode(device.getTypeCode());
					deviceInfo.setSn(device.getSn());
					this.service.deviceInfos.add(deviceInfo);
				}
			}
			// release the waiting scan also when no device was found
			this.latch.countDown();
		}
	}

	private static final class ConnectHandler
			extends ExecutingHandler {
		final LKLBluetoothInterfaceService service;
		final int[] results;
		final CountDownLatch latch;

		ConnectHandler(LKLBluetoothInterfaceService service, int[] results, CountDownLatch latch) {
			this.service = service;
			this.results = results;
			this.latch = latch;
		}

		/**
		 * Each callback first runs the base handling, then stores its code and releases
		 * connectDevice; only the first countDown matters because the latch holds one count.
		 */
		@Override
		public final void onSuccess(Device device, Object object) {
			super.onSuccess(device, object);
			LogUtil.log();
			this.results[0] = 0;
			this.latch.countDown();
		}

		@Override
		public final void onFailure(Exception exception) {
			super.onFailure(exception);
			LogUtil.log();
			this.results[0] = 1;
			this.latch.countDown();
		}

		@Override
		public final void onError(Exception exception) {
			super.onError(exception);
			LogUtil.log();
			this.results[0] = 2;
			this.latch.countDown();
		}
	}
}
