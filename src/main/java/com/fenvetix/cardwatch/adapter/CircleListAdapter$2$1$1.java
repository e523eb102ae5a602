package com.fenvetix.cardwatch.adapter;

import android.view.View;

import com.fenvetix.ui.dialog.AlertDialog;

/**
 * Handles the dialog shown after a join request is submitted for approval.
 */
class CircleListAdapter$2$1$1 extends AlertDialog.AlertDialogDelegate
{
  final CircleListAdapter$2$1 parent;

  CircleListAdapter$2$1$1(CircleListAdapter$2$1 param1)
  {
    this.parent = param1;
  }

  @Override
  public final void onButtonClick(AlertDialog paramAlertDialog, View paramView, int paramInt)
  {
    // Button 0 makes the owning adapter's handler receive message 2.
    if (paramInt == 0)
      this.parent.adapter.adapter.handler.sendEmptyMessage(2);
  }
}
