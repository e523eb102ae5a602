/*
 * Is posted once, with a delay, from the activity's view setup and runs on the main thread. It
 * reads measured layout sizes, works out the height left for content, puts a date title and empty
 * placeholder values on screen, and then starts the two background loads. Those loads report back
 * through the activity's handler, which replaces the placeholders.
 */
package com.fenvetix.cardwatch.activity.home;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Window;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.Sleep;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.ui.common.Dimension;

class InitDataRunnable implements Runnable {
    final SportDayActivity activity;

    InitDataRunnable(SportDayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.digitTypeface = Typeface.createFromAsset(
                activity.getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        int screenHeight = Dimension.getDisplayMetrics(activity).heightPixels;
        int top = activity.chartLayout.getMeasuredHeight();
        activity.sportLayoutHeight = activity.sportLayout.getMeasuredHeight();

        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        // This is the height left below the status bar, the chart and the sport summary. For
        // example, a 1920 px screen with a 72 px status bar, a 600 px chart and a 400 px summary
        // leaves 848 px. Measured heights are only filled in after a layout pass, which is why
        // this runs late.
        activity.availableHeight = screenHeight - statusBarHeight - top - activity.sportLayoutHeight;

        if (activity.dataType == 0) {
            if (activity.dayOffset == 0) {
                activity.selectedDate = activity.getString(R.string.histogram_case_today);
            } else {
                activity.selectedDate = activity.requestedDate;
            }
            activity.dateView.setText(activity.selectedDate);
            // An empty bean fills the summary with zero values until the detail load delivers the
            // real record.
            activity.showData(new Sport());
            activity.updateSportSummary(new Sport());
        } else if (activity.dataType == 1) {
            if (activity.dayOffset == 0) {
                activity.selectedDate = activity.getString(R.string.histogram_case_last_night);
            } else {
                activity.selectedDate = activity.requestedDate;
            }
            activity.dateView.setText(activity.selectedDate);
            activity.showData(new Sleep());
            activity.updateSportSummary(new Sleep());
        }
        activity.loadDetailData(activity.user);

        activity.loadChartData(activity.user);
    }
}
