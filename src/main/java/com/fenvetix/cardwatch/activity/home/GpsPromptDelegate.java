/*
 * Handles the two-button GPS prompt that CardFragment shows for the taxi business. Both buttons
 * dismiss the dialog and then start locating for the stored business. Position 1 first opens the
 * system GPS settings. Any other position does nothing.
 */
package com.fenvetix.cardwatch.activity.home;

import android.view.View;

import com.fenvetix.platform.location.MapUtil;
import com.fenvetix.ui.dialog.AlertDialog;

 class GpsPromptDelegate extends AlertDialog.AlertDialogDelegate
{
  GpsPromptDelegate(CardFragment fragment, CardFragment.Business business)
  {
    this.fragment=fragment;
    this.business=business;
  }

  @Override
  public final void onButtonClick(AlertDialog dialog, View view, int position)
  {
    super.onButtonClick(dialog, view, position);

    switch (position)
    {
    case 0:
      dialog.dismiss();
      fragment.locateThenOpen(business);
      break;
    case 1:
      dialog.dismiss();
      MapUtil.openGpsSettings(fragment.getActivity());
      fragment.locateThenOpen(business);
      break;
    default:
      break;
    }
  }
  private final CardFragment.Business business;
  private final CardFragment fragment;
}
