package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 5 for checkFive. The number must match the button's position in checkButtons.
 */
class ReportContentActivity$5
  implements CompoundButton.OnCheckedChangeListener
{
  final ReportContentActivity activity;

  ReportContentActivity$5(ReportContentActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    activity.selectOption(5, isChecked);
  }
}
