package com.fenvetix.platform.device;

import java.util.List;

class DeviceManger$52 extends ExecutorTask {
    final DeviceManger manager;

    DeviceManger$52(DeviceManger paramDeviceManger,
                    ExecutingHandler paramExecutingHandler) {
        super(paramExecutingHandler);
        this.manager = paramDeviceManger;
    }


    @Override
    public void run() {
        try {
            // The list from the controller is posted as is, and may be empty.
            List timeZones = manager.controller.readTimeZones();
            postResult(manager.device, timeZones);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }
}
