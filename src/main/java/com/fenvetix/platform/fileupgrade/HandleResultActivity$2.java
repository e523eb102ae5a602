package com.fenvetix.platform.fileupgrade;

import android.view.View;

import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.ProgressDialog;

/**
 * The result dialog's button: shows progress and clears the failed entries on a worker thread.
 */
class HandleResultActivity$2 extends AlertDialog.AlertDialogDelegate {
    final HandleResultActivity activity;

    HandleResultActivity$2(HandleResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex) {
        dialog.dismiss();
        activity.progressDialog = new ProgressDialog();
        activity.progressDialog.showDialog(activity.getSupportFragmentManager());
        new Thread(new HandleResultActivity$2$1(this)).start();
    }
}
