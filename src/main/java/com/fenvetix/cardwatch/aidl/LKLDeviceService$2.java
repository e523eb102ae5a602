package com.fenvetix.cardwatch.aidl;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import com.fenvetix.cardwatch.common.LinkWatchManager;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.BlueToothScanner$OnSearchCompleteListener;

import java.util.Iterator;
import java.util.List;

class LKLDeviceService$2 implements BlueToothScanner$OnSearchCompleteListener {

    final LKLDeviceService service;

    LKLDeviceService$2(LKLDeviceService service) {
        this.service = service;
    }

    @Override
    public final void onSearchComplete(List results) {
        LKLDeviceService service = this.service;
        LinkWatchManager.getInstance();
        service.devices = LinkWatchManager.toDevices(results);
        if (service.devices != null && service.devices.size() > 0) {
            String address[] = new String[service.devices.size()];
            int i = 0;
            Device device;
            for (Iterator iterator = service.devices.iterator(); iterator.hasNext(); address[i++] = device.getAddress()) {
                device = (Device) iterator.next();
            }

            if (service.callback != null) {
                try {
                    service.callback.onDevicesFound(address);
                } catch (RemoteException remoteexception) {
                    remoteexception.getMessage();
                    LogUtil.log();
                }
            }
        }
    }

    @Override
    public final void onDeviceFound(BluetoothDevice bluetoothDevice) {
        LinkWatchManager.getInstance();
        Device device = LinkWatchManager.toDevice(bluetoothDevice);
        if (!service.devices.contains(device) && StringUtil.isNotEmpty(device.getName()) && device.getName().toLowerCase().startsWith("lakala")) {
            service.devices.add(device);
        }
    }
}
