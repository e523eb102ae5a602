package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.AlarmClockRecord;

import java.util.ArrayList;

class FetchHealthyFunctionListTask extends ExecutorTask {
    final DeviceManger manager;

    FetchHealthyFunctionListTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.recordList == null)
            manager.recordList = new ArrayList(5);
        manager.recordList.clear();

        try {
            // Five alarm slots sit at consecutive indexes starting at 57184, so the last one is
            // 57188.
            for (int i = 0; i < 5; i++) {
                AlarmClockRecord temp = manager.watchController.getAlarmClock(57184 + i);
                manager.recordList.add(temp);
            }
            postResult(manager.device, manager.recordList);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }

}
