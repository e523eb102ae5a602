package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 3 for checkThree. The number must match the button's position in checkButtons.
 */
class ReportContentActivity$3
  implements CompoundButton.OnCheckedChangeListener
{
  final ReportContentActivity activity;

  ReportContentActivity$3(ReportContentActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    activity.selectOption(3, isChecked);
  }
}
