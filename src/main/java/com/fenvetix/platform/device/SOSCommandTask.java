package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

/**
 * Turns the watch's reconnect callback on or off. Success posts true, and a thrown error is passed
 * to postError.
 */
class SOSCommandTask extends ExecutorTask {
    final DeviceManger manager;
    final boolean openRelease;

    SOSCommandTask(DeviceManger manager, ExecutingHandler handler, boolean openRelease) {
        super(handler);
        this.manager = manager;
        this.openRelease = openRelease;
    }

    @Override
    public void run() {
        try {


            this.manager.watchController.setNotifyEnabled(this.openRelease);
            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            Object message = "开启/关闭 断开重连回调的接口：";
            new StringBuilder((String) message).append(e.toString());

            LogUtil.logMessage("----------");

            postError(e);
        }
    }
}
