package com.fenvetix.cardwatch.adapter;

import android.view.View;

import com.fenvetix.ui.dialog.AlertDialog;

/**
 * Handles the dialog shown when the circle is full; it only closes the dialog.
 */
class CircleListAdapter$2$1$3 extends AlertDialog.AlertDialogDelegate
{
  final CircleListAdapter$2$1 parent;

  CircleListAdapter$2$1$3(CircleListAdapter$2$1 param1)
  {
    this.parent = param1;
  }

  @Override
  public final void onButtonClick(AlertDialog paramAlertDialog, View paramView, int paramInt)
  {
  }
}
