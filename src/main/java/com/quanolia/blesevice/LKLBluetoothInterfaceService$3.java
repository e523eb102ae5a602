package com.quanolia.blesevice;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

import java.util.concurrent.CountDownLatch;

class LKLBluetoothInterfaceService$3
        extends ExecutingHandler {
    final LKLBluetoothInterfaceService service;
    final int[] results;
    final CountDownLatch latch;

    LKLBluetoothInterfaceService$3(LKLBluetoothInterfaceService service, int[] results, CountDownLatch latch) {
        this.service = service;
        this.results = results;
        this.latch = latch;
    }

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
