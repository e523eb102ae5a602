package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

/**
 * Reads the app data string from the watch and posts it as is, which may be null.
 */
class SetAlarm2CommandTask extends ExecutorTask {
    final DeviceManger manager;

    SetAlarm2CommandTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            String data = this.manager.watchController.getDeviceModel();

            postResult(this.manager.device, data);
        } catch (Exception e) {
            e.printStackTrace();

            Object message = "获取应用数据：";
            new StringBuilder((String) message).append(e.toString());

            LogUtil.logMessage("----------");

            postError(e);
        }
    }
}
