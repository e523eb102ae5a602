/*
 * Draws the battery level reported to BatteryLevelHandler: a full 270-degree ring in the done
 * color, animated to the level, with the percentage layout shown (0 is View.VISIBLE).
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.cardwatch.R;

class ShowBatteryLevelTask
  implements Runnable
{
  final BatteryLevelHandler callback;
  final Integer newProgress;

  ShowBatteryLevelTask(BatteryLevelHandler callback, Integer newProgress)
  {
    this.callback = callback;
    this.newProgress = newProgress;
  }

  @Override
  public void run()
  {
    this.callback.activity.progressView.setAngles(0, 270);
    // lastProgress is the target that message 71, sent 100 ms later, polls against; when the
    // animated value reaches it, the first-time update step runs.
    this.callback.activity.lastProgress = this.newProgress;
    this.callback.activity.progressView.setColors(this.callback.activity.doneColor, this.callback.activity.doneColor);
    this.callback.activity.progressView.setProgress(this.callback.activity.lastProgress, true);
    this.callback.activity.progressLayout.setVisibility(0);
    this.callback.activity.statusText.setText(this.callback.activity.resources.getText(R.string.device_activity_text_7));
    this.callback.activity.handler.sendEmptyMessageDelayed(71, 100L);
  }
}
