package com.fenvetix.platform.common;

import com.fenvetix.platform.device.DeviceManger;

// 在子线程中断开设备，完成后回调
final class LoginUtil$3 implements Runnable {
    final LoginUtil$CallBack callBack;

    LoginUtil$3(LoginUtil$CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        DeviceManger.getInstance().disconnectAndClear();
        LinkStatusManager.getInstance().setStatus(
                LinkStatusManager.LINK_STATUS.DISCONNECT);
        if (callBack != null) {
            callBack.onComplete();
        }
    }
}
