package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 4 for checkFour. The number must match the button's position in the activity's
 * checkButtons list.
 */
class ReportUserActivity$4 implements CompoundButton.OnCheckedChangeListener {
    final ReportUserActivity activity;

    ReportUserActivity$4(ReportUserActivity reportUserActivity) {
        this.activity = reportUserActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.selectOption(4, isChecked);
    }
}
