/*
 * Result of enterUpgradeMode for B1, B2 and B1S watches. On success it starts a Bluetooth scan
 * with UpgradeWatchSearchListener, which starts the transfer to deviceAddress; if starting the
 * scan throws, onConnectFailed closes the dialog and shows the disconnected view. On failure it
 * closes the dialog, clears updating and sends message 76.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.BlueToothScanner;
import com.fenvetix.platform.device.ExecutingHandler;

class UpgradeModeHandler extends ExecutingHandler
{
  final DeviceActivity activity;

  UpgradeModeHandler(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(Device device, Object result)
  {
    handleReady(device, (Boolean)result);
  }

  @Override
  public final void onFailure(Exception e)
  {
    super.onFailure(e);
    if (this.activity.progressDialog != null)
      this.activity.progressDialog.dismiss();
    this.activity.updating = false;
    ToastUtil.show(this.activity, this.activity.resources.getString(R.string.device_activity_text_5));
    this.activity.handler.sendEmptyMessage(76);
  }

  private void handleReady(Device device, Boolean result)
  {
    super.onSuccess(device, result);
    try
    {
      // look for the device under its incremented address
      BlueToothScanner.getInstance().startSearch(this.activity, false, 5000L, new UpgradeWatchSearchListener(this));
    }
    catch (Exception e)
    {
      this.activity.onConnectFailed();
      e.getMessage();
      LogUtil.log();
    }
  }
}
