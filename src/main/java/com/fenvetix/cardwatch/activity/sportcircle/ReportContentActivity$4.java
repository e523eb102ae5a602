package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 4 for checkFour. The number must match the button's position in checkButtons.
 */
class ReportContentActivity$4
  implements CompoundButton.OnCheckedChangeListener
{
  final ReportContentActivity activity;

  ReportContentActivity$4(ReportContentActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    activity.selectOption(4, isChecked);
  }
}
