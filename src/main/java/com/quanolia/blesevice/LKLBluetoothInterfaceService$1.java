package com.quanolia.blesevice;

import com.fenvetix.platform.device.DeviceManger;

import java.util.List;

class LKLBluetoothInterfaceService$1
        extends IBluetoothInterfaceService.Stub {
    final LKLBluetoothInterfaceService service;

    LKLBluetoothInterfaceService$1(LKLBluetoothInterfaceService service) {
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
