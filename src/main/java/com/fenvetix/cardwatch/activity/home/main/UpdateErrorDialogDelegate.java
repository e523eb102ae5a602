/*
 * Buttons of the dialog shown after a B3 transfer fails with 133 or 129: button 1 reopens the
 * existing progress dialog with the updating text and restarts the transfer, and other buttons
 * just close it.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.dialog.AlertDialog;

class UpdateErrorDialogDelegate extends AlertDialog.AlertDialogDelegate
{
  final DeviceActivity activity;

  UpdateErrorDialogDelegate(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex)
  {
    dialog.dismiss();
    switch (buttonIndex)
    {
    case 1:
      if (this.activity.progressDialog != null)
      {
        this.activity.progressDialog.setMessage(this.activity.resources.getString(R.string.device_activity_text_6));
        this.activity.progressDialog.showDialog(this.activity.getSupportFragmentManager());
      }
      this.activity.startB3Update();
      break;
    default:
      break;
    }
  }
}
