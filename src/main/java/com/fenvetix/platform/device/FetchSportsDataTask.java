package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.entity.SportsData;

/**
 * Reads the sport goal, the sedentary switch and the reminder settings, then caches them in the
 * manager's sportsData.
 */
class FetchSportsDataTask extends ExecutorTask {
    final DeviceManger manager;

    FetchSportsDataTask(DeviceManger manager, ExecutingHandler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            int goal = this.manager.watchController.getDataCount();
            // Index 4 of the switch states is the sedentary reminder switch; 1 means on.
            boolean bool = this.manager.watchController.readStatusData()[4] == 1;
            LogUtil.log();

            byte[] reminderSettings = this.manager.watchController.readData();
            this.manager.sportsData = new SportsData();
            this.manager.sportsData.setSportGoal(Integer.valueOf(goal));
            this.manager.sportsData.setOpenSedentaryReminder(bool);
            // Only byte 3 of the reminder settings is kept. A shorter array throws and is posted
            // as an error.
            this.manager.sportsData.setSedentaryReminder(Byte.valueOf(reminderSettings[3]));

            postResult(this.manager.device, this.manager.sportsData);
        } catch (Exception e) {
            e.printStackTrace();
            postError(e);
        }
    }
}
