/*
 * Result handler for the fetchState call in reconnectWatch: success and failure both pass the
 * result to the base handler and then close the progress dialog if one exists.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;

class ReconnectWatchHandler extends ExecutingHandler
{
  final DeviceActivity activity;

  ReconnectWatchHandler(DeviceActivity activity)
  {
    this.activity = activity;
  }

  private void handleCheckDone(Device device, Boolean result)
  {
    super.onSuccess(device, result);
    if (this.activity.progressDialog != null)
      this.activity.progressDialog.dismiss();
  }

  @Override
  public final void onFailure(Exception e)
  {
    super.onFailure(e);
    if (this.activity.progressDialog != null)
      this.activity.progressDialog.dismiss();
  }

  @Override
  public final void onSuccess(Device device, Object result)
  {
    handleCheckDone(device, (Boolean)result);
  }
}
