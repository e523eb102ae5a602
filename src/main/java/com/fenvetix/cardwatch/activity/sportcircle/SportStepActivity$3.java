package com.fenvetix.cardwatch.activity.sportcircle;

import com.fenvetix.ui.pickerview.listener.OnItemSelectedListener;

/**
 * Updates targetStepNum as the wheel moves.
 */
class SportStepActivity$3
  implements OnItemSelectedListener
{
  final SportStepActivity activity;

  SportStepActivity$3(SportStepActivity activity)
  {
    this.activity = activity;
  }

  public final void onStepSelected(int index)
  {
    // trim removes the space left after dropping 步, so "3000 步" becomes 3000.
    activity.targetStepNum = Integer.parseInt(((String)activity.stepOptions.get(index)).replace("步", "").trim());
  }
}
