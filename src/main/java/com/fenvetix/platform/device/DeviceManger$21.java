package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

import java.util.List;

/**
 * Reads the heart-rate records and then clears them on the watch.
 */
class DeviceManger$21 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$21(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            List heartRates = this.manager.watchController.getHeartRateRecords();

            // The records are cleared before the result is posted. If posting fails afterwards,
            // the data on the watch is already gone.
            this.manager.watchController.clearHeartRateRecords();

            postResult(this.manager.device, heartRates);
        } catch (Exception e) {
            e.printStackTrace();

            Object message = "获取心率记录：";
            new StringBuilder((String) message).append(e.toString());

            LogUtil.logMessage("----------");

            postError(e);
        }
    }
}
