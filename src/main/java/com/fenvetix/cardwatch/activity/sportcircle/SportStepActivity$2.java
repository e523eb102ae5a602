package com.fenvetix.cardwatch.activity.sportcircle;

import com.fenvetix.platform.view.swichview.SwitchView;

/**
 * Keeps targetStepState and the wheel's visibility in step with the switch.
 */
class SportStepActivity$2
  implements SwitchView.OnStateChangedListener
{
  final SportStepActivity activity;

  SportStepActivity$2(SportStepActivity activity)
  {
    this.activity = activity;
  }

  public final void toggleToOn(SwitchView switchView)
  {
    activity.enableTargetStep();
  }

  public final void toggleToOff(SwitchView switchView)
  {
    activity.disableTargetStep();
  }
}
