package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

/**
 * Writes the given app data string to the watch. Success posts true, and a thrown error is passed
 * to postError.
 */
class UserConfigTask extends ExecutorTask {
    final DeviceManger manager;
    final String appData;

    UserConfigTask(DeviceManger manager, ExecutingHandler handler, String appData) {
        super(handler);
        this.manager = manager;
        this.appData = appData;
    }

    @Override
    public void run() {
        try {


            this.manager.watchController.setDeviceAddress(this.appData);
            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            Object message = "设置应用数据：";
            new StringBuilder((String) message).append(e.toString());

            LogUtil.logMessage("----------");

            postError(e);
        }
    }
}
