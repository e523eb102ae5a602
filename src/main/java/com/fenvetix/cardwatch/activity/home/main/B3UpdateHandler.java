/*
 * Receives the result of the watch transfer queued by startB3Update and maps it onto the dialog's
 * progress scale. Progress reports fill the upper band. Success pins progress to the top of that
 * band so message 74 takes its finishing branch. Failure closes the dialog, clears updating and
 * sends message 76.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.statistic.StatisticManager;

class B3UpdateHandler extends ExecutingHandler
{
  final DeviceActivity activity;

  B3UpdateHandler(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onFailure(Exception e)
  {
    super.onFailure(e);
    if (this.activity.progressDialog != null)
      this.activity.progressDialog.dismiss();
    this.activity.updating = false;
    this.activity.handler.sendEmptyMessage(76);
    ToastUtil.show(this.activity, this.activity.resources.getString(R.string.device_activity_text_5));
    // A failure message containing 133 or 129 also opens the retry dialog, whose confirm button
    // calls startB3Update again.
    if ((e.getMessage() != null) && ((e.getMessage().contains("133")) || (e.getMessage().contains("129"))))
      this.activity.showUpdateErrorDialog();
    StatisticManager.getInstance();
    StatisticManager.onEvent("Fireware_Update_Failed");
  }

  @Override
  public final void onProgress(Object result, int progress, int max)
  {
    Integer value = (Integer)result;
    super.onProgress(value, progress, max);
    double base = this.activity.isB3Watch ? 0.3D : 0.4D;
    int intValue = value;
    // Example: a B3 watch reporting 50 gives 0.3 + 5*50/1000 = 0.55, and 100 gives 0.8; another
    // watch at 100 gives 0.4 + 0.6 = 1.0.
    this.activity.progress = base + (this.activity.isB3Watch ? 5 : 6) * intValue / 1000.0F;
    new StringBuilder("progress ").append(this.activity.progress);
    LogUtil.log();
    // Only values below the cap are forwarded, so the exact-equality finishing branch of message
    // 74 is left to onSuccess.
    if (this.activity.progress < (this.activity.isB3Watch ? 0.8D : 1.0D))
      this.activity.handler.sendEmptyMessage(74);
  }

  @Override
  public final void onSuccess(Device device, Object result)
  {
    super.onSuccess(device, (Integer)result);
    this.activity.progress = this.activity.isB3Watch ? 0.8D : 1.0D;
    this.activity.updating = false;
    LogUtil.log();
    this.activity.handler.sendEmptyMessage(74);
  }
}
