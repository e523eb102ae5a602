/*
 * One-shot callback for a manual update check. It shows the prompt when the check succeeds and
 * checkFirmwareUpdate confirms a pending update, shows the failure toast otherwise, and then
 * unregisters itself from the manager.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.platform.common.FirmwareUpdateManager;

class FirmwareCheckCallback implements FirmwareUpdateManager.CheckUpdateCallBack
{
  final DeviceActivity activity;
  final FirmwareUpdateManager manager;

  FirmwareCheckCallback(DeviceActivity activity, FirmwareUpdateManager manager)
  {
    this.activity = activity;
    this.manager = manager;
  }

  @Override
  public final void onCheckFinished(boolean success)
  {
    if ((success) && (this.activity.checkFirmwareUpdate()))
      this.activity.showUpdatePrompt();
    else
      this.activity.onCheckUpdateFailed();
    this.manager.setCheckUpdateCallBack((FirmwareUpdateManager.CheckUpdateCallBack) null);
  }
}
