package com.fenvetix.platform.device;

import com.fenvetix.platform.device.entity.AlarmClockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟-写
 */
class UploadFunctionListCommandTask extends ExecutorTask {
    final DeviceManger manager;
    final List records;

    UploadFunctionListCommandTask(DeviceManger manager, ExecutingHandler handler, List records) {
        super(handler);
        this.manager = manager;
        this.records = records;
    }

    /**
     * 先清除当前闹钟，再全部写入闹钟
     */
    @Override
    public void run() {
        if (manager.recordList == null)
            manager.recordList = new ArrayList(5);
        manager.recordList.clear();

        try {
            // Exactly five slots are always written. Slots past the given list get a blank record,
            // so they are cleared, and records beyond the fifth are ignored.
            int c = records.size();
            for (int i = 0; i < 5; i++) {

                // 逐个写入闹钟
                AlarmClockRecord item = (i < c) ? (AlarmClockRecord) records.get(i) : new AlarmClockRecord();
                manager.watchController.setAlarmClock(57184 + i, item);
                // The cache keeps only open alarms, so its size can be smaller than the number of
                // slots written.
                if (item.isOpen()) {
                    manager.recordList.add(item);
                }
            }
            postResult(manager.device, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            postError(ex);
        }
    }
}
