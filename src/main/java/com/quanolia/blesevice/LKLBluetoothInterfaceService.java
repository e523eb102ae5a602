package com.quanolia.blesevice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceManger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LKLBluetoothInterfaceService extends Service {
	List<Device> devices = new ArrayList<Device>();
	List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
	IBluetoothInterfaceService.Stub binder = new LKLBluetoothInterfaceService$1(this);

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	final int connectDevice(String deviceAddr) {
		Device device=null;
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
		final int[] Stats=new int[1];
		DeviceManger.getInstance().connectDevice(this,device,new LKLBluetoothInterfaceService$3(this, Stats, latch));
		try {
			latch.await();
		} catch (InterruptedException e) {
			Stats[0]=3;
		}
		return Stats[0];
	}

	final List scanDevices() {
		final CountDownLatch latch = new CountDownLatch(1);
		try {
			BlueToothScanner.getInstance().startSearch(this,new LKLBluetoothInterfaceService$2(this, latch));
		}catch (Exception e){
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
}
