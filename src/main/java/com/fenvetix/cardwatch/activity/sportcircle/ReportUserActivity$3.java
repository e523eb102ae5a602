package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 3 for checkThree. The number must match the button's position in the activity's
 * checkButtons list.
 */
class ReportUserActivity$3 implements CompoundButton.OnCheckedChangeListener {
    final ReportUserActivity activity;

    ReportUserActivity$3(ReportUserActivity reportUserActivity) {
        this.activity = reportUserActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.selectOption(3, isChecked);
    }
}
