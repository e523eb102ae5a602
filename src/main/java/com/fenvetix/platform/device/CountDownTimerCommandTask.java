package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

/**
 * Sets the watch's baud rate to the given byte. Success posts true, and a thrown error is passed
 * to postError.
 */
class CountDownTimerCommandTask extends ExecutorTask {
    final DeviceManger manager;
    final byte baudRate;

    CountDownTimerCommandTask(DeviceManger manager, ExecutingHandler handler, byte baudRate) {
        super(handler);
        this.manager = manager;
        this.baudRate = baudRate;
    }

    @Override
    public void run() {
        try {


            this.manager.watchController.setCommand(this.baudRate);
            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            Object message = "设置蓝牙速率：";
            new StringBuilder((String) message).append(e.toString());

            LogUtil.logMessage("----------");

            postError(e);
        }
    }
}
