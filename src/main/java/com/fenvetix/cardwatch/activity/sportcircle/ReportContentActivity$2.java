package com.fenvetix.cardwatch.activity.sportcircle;

import android.widget.CompoundButton;

/**
 * Reports option 2 for checkTwo. The number must match the button's position in checkButtons.
 */
class ReportContentActivity$2
  implements CompoundButton.OnCheckedChangeListener
{
  final ReportContentActivity activity;

  ReportContentActivity$2(ReportContentActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    activity.selectOption(2, isChecked);
  }
}
