package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.ui.dialog.ProgressBarDialog;

class DeviceActivity$11 implements ProgressBarDialog.ButtonCallBack
{
  final DeviceActivity activity;

  DeviceActivity$11(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onButtonClick()
  {
    this.activity.downloadCancelled = true;
  }
}
