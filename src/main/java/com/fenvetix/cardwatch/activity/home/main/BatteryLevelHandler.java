/*
 * Handles the battery-level query queued by connectToWatch and stops the spinner timer in both
 * outcomes. On success it re-enables the setting items and draws the level. On failure it resets
 * the ring, shows the failure text and toast, and still re-enables the items.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class BatteryLevelHandler extends ExecutingHandler
{
  final DeviceActivity activity;

  BatteryLevelHandler(DeviceActivity activity)
  {
    this.activity = activity;
  }

  private void handleConnected(Device device, Integer batteryLevel)
  {
    super.onSuccess(device, batteryLevel);
    if (this.activity.progressTimer != null)
    {
      this.activity.progressTimer.cancel();
      this.activity.progressTimer = null;
    }
    this.activity.enableLabelItems();
    // The level is drawn 10 ms later through the activity's handler, so the view work happens on
    // its thread after the timer is gone.
    this.activity.handler.postDelayed(new ShowBatteryLevelTask(this, batteryLevel), 10L);
  }

  @Override
  public final void onFailure(Exception e)
  {
    super.onFailure(e);
    if (this.activity.progressTimer != null)
    {
      this.activity.progressTimer.cancel();
      this.activity.progressTimer = null;
    }
    this.activity.progressView.reset();
    this.activity.statusText.setText(this.activity.resources.getText(R.string.device_activity_text_8));
    // 8 is View.GONE.
    this.activity.progressLayout.setVisibility(8);
    ToastUtil.show(this.activity, R.string.device_activity_text_8);
    this.activity.enableLabelItems();
  }

  @Override
  public final void onSuccess(Device device, Object result)
  {
    handleConnected(device, (Integer)result);
  }
}
