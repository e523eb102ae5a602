package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 1 for checkOne. The number must match the button's position in the activity's
 * checkButtons list.
 */
class ReportUserActivity$1 implements CompoundButton.OnCheckedChangeListener {
    final ReportUserActivity activity;

    ReportUserActivity$1(ReportUserActivity reportUserActivity) {
        this.activity = reportUserActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.selectOption(1, isChecked);
    }
}
