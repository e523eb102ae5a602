/*
 * Runs on a worker thread started by loadDetailData to fetch the single summary record for the
 * selected day. It posts that record to the activity's handler with what = 1, where showData and
 * updateSportSummary display it. dataType and dayOffset are read from the activity when the thread
 * runs, so the most recently chosen day is the one queried.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Message;

import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;

import java.util.ArrayList;

class LoadDetailDataRunnable implements Runnable {

    final SportDayActivity activity;
    final User user;

    LoadDetailDataRunnable(SportDayActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void run() {
        Message msg2 = new Message();
        ArrayList sleepRecords;
        msg2.what = 1;

        Device defaultDevice = DeviceDao.getInstance().getDefaultDevice();
        String defaultDeviceSN = defaultDevice != null ?
                defaultDevice.getSn() : LklPreferences.getInstance().getString("defaultDeviceSN");

        if (activity.dataType == 0) {
            activity.getApplicationContext();
            sleepRecords = HealthDataManager.getSleepRecords(user.getUserId(),
                    activity.dayOffset, true);
            // Only the first record in the list is used. A null or empty result becomes a new
            // empty bean, so the handler gets a non-null object of the type that showData casts
            // to.
            msg2.obj = sleepRecords != null && sleepRecords.size() > 0 ? (Sport) sleepRecords
                    .get(0) : new Sport();
            activity.handler.sendMessage(msg2);
        } else if (activity.dataType == 1) {
            sleepRecords = HealthDataManager.getSleepDayRecords(user.getUserId(),
                    defaultDeviceSN, activity.dayOffset);

            msg2.obj = sleepRecords != null && sleepRecords.size() > 0 ? (Sleep) sleepRecords
                    .get(0) : new Sleep();
            activity.handler.sendMessage(msg2);
        }
    }
}
