package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 2 for checkTwo. The number must match the button's position in the activity's
 * checkButtons list.
 */
class ReportUserActivity$2 implements CompoundButton.OnCheckedChangeListener {
    final ReportUserActivity activity;

    ReportUserActivity$2(ReportUserActivity reportUserActivity) {
        this.activity = reportUserActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.selectOption(2, isChecked);
    }
}
