package com.quanolia.blesevice;

import android.bluetooth.BluetoothDevice;

import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.BlueToothScanner$OnSearchCompleteListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class LKLBluetoothInterfaceService$2
        implements BlueToothScanner$OnSearchCompleteListener {
    final LKLBluetoothInterfaceService service;
    final CountDownLatch latch;

    LKLBluetoothInterfaceService$2(LKLBluetoothInterfaceService service, CountDownLatch latch) {
        this.service = service;
        this.latch = latch;
    }

    @Override
    public final void onDeviceFound(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public final void onSearchComplete(List list) {
        LinkWatchManager.getInstance();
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
