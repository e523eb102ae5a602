package com.fenvetix.cardwatch.adapter;

import android.content.Intent;
import android.view.View;

import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.dialog.AlertDialog;

/**
 * Handles the dialog shown after a direct join; it holds the joined circle bean.
 */
class CircleListAdapter$2$1$2 extends AlertDialog.AlertDialogDelegate
{
  final CircleListAdapter$2$1 parent;
  final CircleListBean bean;

  CircleListAdapter$2$1$2(CircleListAdapter$2$1 param1, CircleListBean paramCircleListBean)
  {
    this.parent = param1;
    this.bean = paramCircleListBean;
  }

  @Override
  public final void onButtonClick(AlertDialog paramAlertDialog, View paramView, int paramInt)
  {
    // Button 0 opens the circle ranking page for the joined circle.
    if (paramInt == 0)
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("circle", this.bean);
      BusinessLauncher.getInstance().launchForResult("inCircleRank", localIntent, 0);
    }
  }
}
