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

  private void handleCheckDone(Device paramDevice, Boolean paramBoolean)
  {
    super.onSuccess(paramDevice, paramBoolean);
    if (this.activity.progressDialog != null)
      this.activity.progressDialog.dismiss();
  }

  @Override
  public final void onFailure(Exception paramException)
  {
    super.onFailure(paramException);
    if (this.activity.progressDialog != null)
      this.activity.progressDialog.dismiss();
  }

  @Override
  public final void onSuccess(Device paramDevice, Object paramObject)
  {
    handleCheckDone(paramDevice, (Boolean)paramObject);
  }
}
