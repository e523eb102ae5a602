package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;

import com.fenvetix.platform.unionpay.UnionPayTask;
import com.fenvetix.ui.dialog.AlertDialog;

class DeviceActivity$16 extends AlertDialog.AlertDialogDelegate
{
  final DeviceActivity activity;

  DeviceActivity$16(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onButtonClick(AlertDialog paramAlertDialog, View paramView, int paramInt)
  {
    paramAlertDialog.dismiss();
    this.activity.dismissUpdateDialog();
    switch (paramInt)
    {
    case 1:
      NewCardFragment.refreshPending = true;
      new Thread(new DeviceActivity$16$1(this)).start();
      if (UnionPayTask.getInstance().isRunning())
        UnionPayTask.getInstance().cancel();
      break;
    default:
      break;
    }
  }
}
