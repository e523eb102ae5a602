/*
 * Posted 10 ms after showDisconnectedState stops the spinner: it clears the ring, shows the
 * disconnected text and hides the progress layout (8 is View.GONE).
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.cardwatch.R;

class ShowDisconnectedTask implements Runnable
{
  final DeviceActivity activity;

  ShowDisconnectedTask(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.progressView.reset();
    this.activity.statusText.setText(this.activity.resources.getText(R.string.device_activity_text_9));
    this.activity.progressLayout.setVisibility(8);
  }
}
