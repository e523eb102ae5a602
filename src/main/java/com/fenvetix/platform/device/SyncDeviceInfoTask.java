package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.SportsRecord;

/**
 * Reads the current sports record from the watch and posts it, or posts the error if the read
 * fails.
 */
class SyncDeviceInfoTask extends ExecutorTask {
    final DeviceManger manager;

    SyncDeviceInfoTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {

            SportsRecord record = this.manager.watchController.getSportsRecord();

            postResult(this.manager.device, record);
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
