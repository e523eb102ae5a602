package com.fenvetix.cardwatch.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LKLDeviceService extends Service {

    ILKLDeviceService.Stub binder;
    ILKLDeviceCallback callback;
    final Map channels;
    List devices;
    String address;

    public LKLDeviceService() {
        super();
        channels = new ConcurrentHashMap();
        devices = new ArrayList();
        address = "";
        binder = new LKLDeviceService$1(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    final void startScan() {
        try {
            BlueToothScanner.getInstance().startSearch(this, new LKLDeviceService$2(this));
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }


    }

    final void connect(String address) throws RemoteException {
        DeviceManger manger = DeviceManger.getInstance();
        Device device = null;
        if (StringUtil.isNotEmpty(address) && devices != null && devices.size() > 0) {
            int i = 0;
            do {
                if (i >= devices.size()) {
                    break;
                }
                if (((Device) devices.get(i)).getAddress().equalsIgnoreCase(address)) {
                    device = (Device) devices.get(i);
                    break;
                }
                i++;
            } while (true);
        }
        if (device == null) {
            if (callback != null) {
                callback.onConnectionResult(1, false);
            }
            return;
        }
        ExecutingHandler handler = new LKLDeviceService$3(this);
        manger.connectDevice(this, device, handler);
    }
}
