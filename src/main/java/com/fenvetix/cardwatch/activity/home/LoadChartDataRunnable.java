/*
 * Runs on a worker thread started by the activity's loadChartData. It fetches the list of chart
 * records for the current dataType and dayOffset and posts it to the activity's handler with what
 * = 0, where it becomes the bar chart.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Message;

import com.fenvetix.cardwatch.common.HealthDataManager;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;

class LoadChartDataRunnable implements Runnable {

    final SportDayActivity activity;
    final User user;

    LoadChartDataRunnable(SportDayActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 0;

        Device defaultDevice = DeviceDao.getInstance().getDefaultDevice();
        // The serial number comes from the stored default device, or from preferences when no
        // device is stored; only the sleep query uses it.
        String defaultDeviceSN = defaultDevice != null ?
                defaultDevice.getSn() : LklPreferences.getInstance().getString("defaultDeviceSN");

        if (activity.dataType == 0) {
            activity.getApplicationContext();
            message.obj = HealthDataManager.getSleepRecords(user.getUserId(),
                    activity.dayOffset, false);
            activity.handler.sendMessage(message);
        } else if (activity.dataType == 1) {
            message.obj = HealthDataManager.getSleepOriginalRecords(
                    user.getUserId(), defaultDeviceSN,
                    activity.dayOffset);
            activity.handler.sendMessage(message);
        }
    }
}
