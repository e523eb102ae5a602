package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 1 for checkOne. The number must match the button's position in checkButtons.
 */
class ReportContentActivity$1
  implements CompoundButton.OnCheckedChangeListener
{
  final ReportContentActivity activity;

  ReportContentActivity$1(ReportContentActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    activity.selectOption(1, isChecked);
  }
}
