package com.fenvetix.cardwatch.aidl;

import android.os.RemoteException;

import com.fenvetix.platform.device.DeviceExecutorQueue;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.openmobile.LKLChannel;

class LKLDeviceService$1 extends ILKLDeviceService.Stub {

    final LKLDeviceService service;

    LKLDeviceService$1(LKLDeviceService service) {
        super();
        this.service = service;
    }

    @Override
    public final void startScan() {
        service.startScan();
    }

    @Override
    public final void connect(final String address)
            throws RemoteException {
        service.connect(address);
    }

    @Override
    public final void disconnect() throws RemoteException {
        DeviceManger.getInstance().disconnectAndClear();
        if (service.callback != null) {
            service.callback.onDisconnected(true);
        }
    }

    @Override
    public final void openChannel(String address) {
        DeviceExecutorQueue.getInstance().execute(new LKLDeviceService$1$1(this, address));
    }

    @Override
    public final void transmit(int channelId, byte commands[])
            throws RemoteException {
        LKLChannel channel = (LKLChannel) service.channels.get(String.valueOf(channelId));
        if (channel == null || channel.isClosed()) {
            if (service.callback != null) {
                service.callback.onDataReceived(0, new byte[0]);
            }
            return;
        }
        if (service.callback != null) {
            DeviceExecutorQueue.getInstance().execute(new LKLDeviceService$TransmitTask(service, String.valueOf(channelId), commands, service.callback, (byte) 0));
        } else if (service.callback != null) {
            service.callback.onDataReceived(0, new byte[0]);
        }
    }

    @Override
    public final void closeChannel(String address) throws RemoteException {
        if (service.channels != null) {
            LKLChannel channel = (LKLChannel) service.channels.get(String.valueOf(1));
            if (channel != null && !channel.isClosed()) {
                channel.close();
            }
        }
        if (service.callback != null) {
            service.callback.onChannelStateChanged(1, false);
        }
    }

    @Override
    public final void registerCallback(ILKLDeviceCallback callback) {
        service.callback = callback;
    }

    @Override
    public final boolean isConnected() {
        return DeviceManger.getInstance().isConnected();
    }

    @Override
    public final boolean isChannelOpen() throws RemoteException {
        boolean flag = false;
        if (service.channels != null) {
            LKLChannel channel = (LKLChannel) service.channels.get(String.valueOf(1));
            if (channel != null && !channel.isClosed()) {
                flag = true;
            }
        }
        if (service.callback != null) {
            service.callback.onChannelStateChanged(1, flag);
        }
        return flag;
    }
}
