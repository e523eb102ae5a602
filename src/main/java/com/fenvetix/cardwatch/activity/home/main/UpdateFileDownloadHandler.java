/*
 * Result handler for the DeviceManger.downloadFile call started by downloadFirmware. With
 * isShowProgress set it drives the visible flow: success fills and closes the dialog, clears the
 * pending update and shows a toast, while failure closes the dialog and shows an error toast.
 * Without it, as for the quiet pre-download from the prompt's cancel button, success only clears
 * the pending update and failure only logs the event.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.statistic.StatisticManager;

class UpdateFileDownloadHandler extends ExecutingHandler
{
  final DeviceActivity activity;
  final boolean isShowProgress;

  UpdateFileDownloadHandler(DeviceActivity activity, boolean isShowProgress)
  {
    this.activity = activity;
    this.isShowProgress = isShowProgress;
  }

  private void handleUpdateResult(Device device, Boolean result)
  {
    super.onSuccess(device, result);
    if (this.isShowProgress)
    {
      DeviceActivity.callApplyPendingUpdate(this.activity, this.activity.updateType);
      ToastUtil.show(this.activity, this.activity.resources.getString(R.string.device_activity_text_10));
    }
    else if (this.activity.updateType == 0)
    {
      FirmwareUpdateManager.getInstance().clearWatchUpdate();
    }
    else if (1 == this.activity.updateType)
    {
      FirmwareUpdateManager.getInstance().clearAppUpdate();
    }
  }

  @Override
  public final void onFailure(Exception e)
  {
    super.onFailure(e);
    if (this.isShowProgress)
    {
      if (this.activity.progressDialog != null)
      {
        this.activity.progressDialog.dismiss();
        // HomeActivity.alertShowing is reset only when there was a dialog to close.
        HomeActivity.alertShowing = false;
      }
      ToastUtil.show(this.activity, this.activity.resources.getString(R.string.device_activity_text_11));
    }
    StatisticManager.getInstance();
    StatisticManager.onEvent("File_Update_Failed");
  }

  @Override
  public final void onSuccess(Device device, Object result)
  {
    handleUpdateResult(device, (Boolean)result);
  }
}
