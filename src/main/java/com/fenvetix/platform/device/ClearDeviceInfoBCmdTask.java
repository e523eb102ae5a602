package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;

import java.util.List;

/**
 * Reads the heart-rate records and then clears them on the watch.
 */
class ClearDeviceInfoBCmdTask extends ExecutorTask {
    final DeviceManger manager;

    ClearDeviceInfoBCmdTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            List heartRates = this.manager.watchController.getRecordList();

            // The records are cleared before the result is posted. If posting fails afterwards,
            // the data on the watch is already gone.
            this.manager.watchController.isFileSupported();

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
