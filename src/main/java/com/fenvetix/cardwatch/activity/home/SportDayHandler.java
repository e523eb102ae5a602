/*
 * Receives the loader threads' results on the main thread and applies them to the activity. what =
 * 0 carries the chart list and what = 1 carries the single day record. The handler also decides
 * whether each of the two day arrows is shown.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

class SportDayHandler extends Handler {

    final SportDayActivity activity;

    SportDayHandler(SportDayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Object object;
        switch (msg.what) {
            case 0:
                ArrayList dataList = (ArrayList) msg.obj;
                activity.drawBarChart(activity.barChartView, dataList);
                // The forward arrow shows only when a past day is being viewed.
                if (activity.dayOffset <= 0) {
                    activity.nextDayButton.setVisibility(View.INVISIBLE);
                } else {
                    activity.nextDayButton.setVisibility(View.VISIBLE);
                }
                // isDateSynced resets the activity's selectedDate to full yyyy-MM-dd after
                // drawBarChart has set the title, so the title view and that field differ
                // afterwards. shareResult reads the title view.
                boolean isSynced = activity.isDateSynced(activity.user.getUserId());
                if (isSynced) {
                    activity.previousDayButton.setVisibility(View.INVISIBLE);
                } else {
                    activity.previousDayButton.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                object = msg.obj;
                activity.showData(object);
                activity.updateSportSummary(object);
                break;

            default:
                break;
        }
    }
}
