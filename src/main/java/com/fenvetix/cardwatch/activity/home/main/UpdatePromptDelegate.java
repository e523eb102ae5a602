/*
 * Buttons of the update prompt built in showUpdateDialog; nothing beyond closing happens unless
 * the watch is still connected. Button 0 (cancel) clears the shown flags and, for a watch update
 * with pre-download enabled, quietly downloads the package through DeviceManger. Button 1 shows
 * the progress dialog and starts the download: the HTTP thread for type 0, or DeviceManger with
 * visible progress for type 1.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.ui.dialog.AlertDialog;

class UpdatePromptDelegate extends AlertDialog.AlertDialogDelegate
{
  final DeviceActivity activity;
  final int updateType;

  UpdatePromptDelegate(DeviceActivity activity, int updateType)
  {
    this.activity = activity;
    this.updateType = updateType;
  }

  @Override
  public final void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex)
  {
    dialog.dismiss();
    if (DeviceManger.getInstance().isConnected())
    {
      switch (buttonIndex)
      {
      case 0:
        HomeActivity.alertShowing = false;
        // dialogShown is cleared so showUpdateDialog may show the prompt again.
        this.activity.dialogShown = false;
        if ((this.updateType == 0) && FirmwareUpdateManager.getInstance().isPreDownloadEnabled())
          DeviceActivity.callDownloadFirmware(this.activity, FirmwareUpdateManager.getInstance().getPackageUrl(), FirmwareUpdateManager.getInstance().getPackagePath(), false);
        break;
      case 1:
        if (this.updateType == 0)
        {
          this.activity.showProgressDialog(this.updateType, this.activity.resources.getString(R.string.device_activity_text_1), this.activity.resources.getString(R.string.device_activity_text_2));
          this.activity.downloadFirmwareAsync();
        }
        else if (1 == this.updateType)
        {
          this.activity.showProgressDialog(this.updateType, this.activity.resources.getString(R.string.device_activity_text_3), this.activity.resources.getString(R.string.device_activity_text_4));
          DeviceActivity.callDownloadFirmware(this.activity, FirmwareUpdateManager.getInstance().getPackageUrl(), FirmwareUpdateManager.getInstance().getPackagePath(), true);
        }
        // Cleared after the download starts; showUpdateDialog also stays silent while the progress
        // dialog is visible.
        this.activity.dialogShown = false;
        break;
      default:
        break;
      }
    }
  }
}
