package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 5 for checkFive. The number must match the button's position in the activity's
 * checkButtons list.
 */
class ReportUserActivity$5 implements CompoundButton.OnCheckedChangeListener {
    final ReportUserActivity activity;

    ReportUserActivity$5(ReportUserActivity reportUserActivity) {
        this.activity = reportUserActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.selectOption(5, isChecked);
    }
}
