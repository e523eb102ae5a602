package com.fenvetix.platform.device;

import java.util.List;

class FetchCardNumberB extends ExecutorTask {
    final DeviceManger manager;

    FetchCardNumberB(DeviceManger manager,
                    ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }


    @Override
    public void run() {
        try {
            // The list from the controller is posted as is, and may be empty.
            List timeZones = manager.watchController.getAlarmClockList();
            postResult(manager.device, timeZones);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }
}
