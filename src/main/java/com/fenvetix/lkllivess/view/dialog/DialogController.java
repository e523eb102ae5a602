package com.fenvetix.lkllivess.view.dialog;

import android.support.v4.app.FragmentActivity;

/**
 * A process-wide holder that keeps at most one alert shown through it at a time.
 */
public class DialogController {

    private static DialogController instance;

    private BaseDialog currentDialog;

    public static DialogController getInstance() {
        if (instance == null) {
            synchronized (DialogController.class) {
                if (instance == null) {
                    instance = new DialogController();
                }
            }
        }
        return instance;
    }

    public final void show(FragmentActivity fragmentActivity, String title, String message, String leftButtonStr, String rightButtonStr, AlertDialog.Builder.AlertDialogClickListener clickListener) {
        // Closes any dialog previously shown through this controller before replacing it.
        dismissCurrent();
        // The middle button text is empty, so only the left and right buttons can appear.
        currentDialog = DialogUtil.createAlertDialog(fragmentActivity.getSupportFragmentManager(), title, message, leftButtonStr, rightButtonStr, "", clickListener);

        currentDialog.show();

    }

    private void dismissCurrent() {
        // a dialog already closed, or gone with its screen, is not dismissed again
        if (currentDialog != null && currentDialog.isAdded()) {
            // support-v4 r7 has no dismissAllowingStateLoss: remove the fragment the way BaseDialog.show adds it
            currentDialog.getFragmentManager().beginTransaction().remove(currentDialog).commitAllowingStateLoss();
        }
    }
}
