package com.fenvetix.cardwatch.aidl;

import android.os.RemoteException;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLSimCardManager;

class LKLDeviceService$1$1 implements Runnable {

    final LKLDeviceService$1 stub;
    final String address;

    LKLDeviceService$1$1(LKLDeviceService$1 stub, String address) {
        this.stub = stub;
        this.address = address;
    }

    @Override
    public void run() {
        LKLChannel channel;
        try {
            channel = LKLSimCardManager.getInstance().openChannel(StringUtil.hexToBytes(address), true);
            // kept under the id the caller is told below and transmits on
            stub.service.channels.put(String.valueOf(1), channel);
            if (stub.service.callback != null) {
                stub.service.callback.onChannelOpened(1, true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            exception.getMessage();
            LogUtil.log();
            if (stub.service.callback != null) {
                try {
                    stub.service.callback.onChannelOpened(0, false);
                    return;
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
