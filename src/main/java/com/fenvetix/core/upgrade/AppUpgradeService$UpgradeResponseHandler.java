package com.fenvetix.core.upgrade;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class AppUpgradeService$UpgradeResponseHandler extends FileAsyncHttpResponseHandler {
    private long pendingBytes;
    private long previousBytes;
    final AppUpgradeService service;

    public AppUpgradeService$UpgradeResponseHandler(AppUpgradeService appUpgradeService, File file) {
        super(file);
        service = appUpgradeService;
    }

    @Override
    public final void onProgress(long i, long j) {
        super.onProgress(i, j);
        service.status = AppUpgradeService$UpgradeStatus.progress;
        pendingBytes = (pendingBytes + i) - previousBytes;
        if (Float.parseFloat(Long.toString(pendingBytes)) / Float.parseFloat(Long.toString(j)) > 0.01D) {
            service.showProgressNotification((int) (100F * (Float.parseFloat(Long.toString(i)) / (float) j)));
            pendingBytes = 0;
        }
        previousBytes = i;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, File file) {
        service.status = AppUpgradeService$UpgradeStatus.success;
        service.showCompleteNotification(file);
        service.finishUpgrade();
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        service.status = AppUpgradeService$UpgradeStatus.fail;
        service.showFailNotification();
        service.finishUpgrade();
    }

    @Override
    public final void onStart() {
        service.status = AppUpgradeService$UpgradeStatus.start;
        service.showStartNotification();
    }
}
