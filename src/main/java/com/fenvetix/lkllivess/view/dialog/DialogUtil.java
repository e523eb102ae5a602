/*
 * Builds an AlertDialog with the given title, message, button texts and click listener, no icon,
 * and left and right buttons requested visible and enabled, ready for show().
 */
package com.fenvetix.lkllivess.view.dialog;

import android.support.v4.app.FragmentManager;

public class DialogUtil {

    public static AlertDialog createAlertDialog(FragmentManager fragmentManager, String title, String message, String leftBtnStr, String rightBtnStr, String midddleBtnStr, final AlertDialog.Builder.AlertDialogClickListener alertDialogClickListener) {
        final AlertDialog alertDialog = new AlertDialog(fragmentManager);
        // Builder's constructor and the static calls after it write AlertDialog's shared static
        // fields, so a later call replaces them for any dialog that has not yet built its views.
        AlertDialog.Builder builder = new AlertDialog.Builder(title, message);
        AlertDialog.Builder.resetIconState();
        AlertDialog.Builder.setLeftButtonText(leftBtnStr);
        AlertDialog.Builder.setMiddleButtonText(midddleBtnStr);
        AlertDialog.Builder.setRightButtonText(rightBtnStr);
        builder.setClickListener(alertDialogClickListener);
        // The dialog's views do not exist yet, so these calls only store the builder and record
        // visibility and enabled flags in static arrays; refreshViews applies them when the view
        // is created.
        alertDialog.setBuilder(builder);
        alertDialog.showButton(AlertDialog.Builder.ButtonTypeEnum.LEFT_BUTTON);
        alertDialog.showButton(AlertDialog.Builder.ButtonTypeEnum.RIGHT_BUTTON);
        alertDialog.setButtonEnabled(AlertDialog.Builder.ButtonTypeEnum.LEFT_BUTTON, true);
        alertDialog.setButtonEnabled(AlertDialog.Builder.ButtonTypeEnum.RIGHT_BUTTON, true);

        return alertDialog;
    }
}
