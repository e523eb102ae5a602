/*
 * Buttons of the unbind dialog: every button closes it and any open update prompt. Only button 1
 * proceeds: it flags NewCardFragment for a refresh, clears the device on a background thread and
 * cancels a running UnionPayTask.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;

import com.fenvetix.platform.unionpay.UnionPayTask;
import com.fenvetix.ui.dialog.AlertDialog;

class UnbindDialogDelegate extends AlertDialog.AlertDialogDelegate
{
  final DeviceActivity activity;

  UnbindDialogDelegate(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex)
  {
    dialog.dismiss();
    this.activity.dismissUpdateDialog();
    switch (buttonIndex)
    {
    case 1:
      NewCardFragment.refreshPending = true;
      new Thread(new UnbindWatchTask(this)).start();
      if (UnionPayTask.getInstance().isRunning())
        UnionPayTask.getInstance().cancel();
      break;
    default:
      break;
    }
  }
}
