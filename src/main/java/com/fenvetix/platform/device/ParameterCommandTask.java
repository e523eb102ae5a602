package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

/**
 * Turns the watch's fast rate on or off. Success posts true, and a thrown error is passed to
 * postError.
 */
class ParameterCommandTask extends ExecutorTask {
    final DeviceManger manager;
    final boolean openFastRate;

    ParameterCommandTask(DeviceManger manager, ExecutingHandler handler, boolean openFastRate) {
        super(handler);
        this.manager = manager;
        this.openFastRate = openFastRate;
    }

    @Override
    public void run() {
        try {


            this.manager.watchController.setAutoSync(this.openFastRate);
            postResult(this.manager.device, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();

            Object message = "开启内部蓝牙速率：";
            new StringBuilder((String) message).append(e.toString());

            LogUtil.logMessage("----------");

            postError(e);
        }
    }
}
