package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.SportsRecord;

/**
 * Reads the current sports record from the watch and posts it, or posts the error if the read
 * fails.
 */
class DeviceManger$11 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$11(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {

            SportsRecord record = this.manager.watchController.getCurrentSportsRecord();

            postResult(this.manager.device, record);
        } catch (Exception e) {
            e.printStackTrace();

            postError(e);
        }
    }
}
