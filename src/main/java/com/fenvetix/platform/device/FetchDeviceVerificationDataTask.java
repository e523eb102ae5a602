package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

/**
 * Reads the heart rate from the watch.
 */
class FetchDeviceVerificationDataTask extends ExecutorTask {
    final DeviceManger manager;

    FetchDeviceVerificationDataTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            int i = this.manager.watchController.getStepCount();
            // A value of zero or below counts as a failed read and is posted as an error with no
            // exception.
            if (i > 0) {
                postResult(this.manager.device, Integer.valueOf(i));
                LogUtil.logMessage("----------");
            } else {
                LogUtil.logMessage("----------");

                postError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The message string is built but never used. Only the exception itself reaches
            // postError.
            Object message = "获取心率失败：";
            new StringBuilder((String) message).append(e.toString());

            LogUtil.logMessage("----------");

            postError(e);
        }
    }
}
