package com.fenvetix.platform.device;

public interface UPTokenExecutorHandler {
    void onStart();
    void onFinish();
    void onSuccess();
}
