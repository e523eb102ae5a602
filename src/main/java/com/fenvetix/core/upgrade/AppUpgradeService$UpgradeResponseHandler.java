package com.fenvetix.core.upgrade;

import com.loopj.lakala.http.FileAsyncHttpResponseHandler;

import java.io.File;

class AppUpgradeService$UpgradeResponseHandler extends FileAsyncHttpResponseHandler {
    private int pendingBytes;
    private int previousBytes;
    final AppUpgradeService service;

    public AppUpgradeService$UpgradeResponseHandler(AppUpgradeService appUpgradeService, File file) {
        super(file);
        service = appUpgradeService;
    }

    @Override
    public final void a(int i, int j) {
        super.a(i, j);
        service.status = AppUpgradeService$UpgradeStatus.progress;
        pendingBytes = (pendingBytes + i) - previousBytes;
        if (Float.parseFloat(Integer.toString(pendingBytes)) / Float.parseFloat(Long.toString(j)) > 0.01D) {
            service.showProgressNotification((int) (100F * (Float.parseFloat(Long.toString(i)) / (float) j)));
            pendingBytes = 0;
        }
        previousBytes = i;
    }

    @Override
    public final void a(File file) {
        service.status = AppUpgradeService$UpgradeStatus.success;
        service.showCompleteNotification(file);
        service.finishUpgrade();
    }

    @Override
    public final void a() {
        service.status = AppUpgradeService$UpgradeStatus.fail;
        service.showFailNotification();
        service.finishUpgrade();
    }

    @Override
    public final void k() {
        service.status = AppUpgradeService$UpgradeStatus.start;
        service.showStartNotification();
    }
}
