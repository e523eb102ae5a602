/*
 * Button callback of the firmware progress dialog: it only raises downloadCancelled, which
 * FirmwareDownloadTask checks after each written chunk.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.ui.dialog.BaseDialog;
import com.fenvetix.ui.dialog.ProgressBarDialog;

class CancelDownloadCallback implements ProgressBarDialog.ButtonCallBack
{
  final DeviceActivity activity;

  CancelDownloadCallback(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onButtonClick(BaseDialog dialog)
  {
    this.activity.downloadCancelled = true;
  }
}
