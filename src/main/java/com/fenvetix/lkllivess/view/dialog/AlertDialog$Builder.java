package com.fenvetix.lkllivess.view.dialog;

/**
 * Only the click listener belongs to each Builder. Every other setter writes static AlertDialog
 * fields that are shared by all dialogs.
 */
public class AlertDialog$Builder {
    private AlertDialog$Builder$AlertDialogClickListener clickListener;

    public AlertDialog$Builder() {
    }

    /**
     * Overwrites the shared title and message for every AlertDialog, including ones already
     * created.
     */
    public AlertDialog$Builder(String title, String message) {
        AlertDialog.title = title;
        AlertDialog.message = message;
    }

    public final void setClickListener(AlertDialog$Builder$AlertDialogClickListener paramAlertDialogClickListener) {
        this.clickListener = paramAlertDialogClickListener;
    }

    public static void resetIconState() {
        AlertDialog.iconState = 0;
    }

    public static void setLeftButtonText(String paramString) {
        AlertDialog.buttonTexts[0] = paramString;
    }

    public static void setRightButtonText(String paramString) {
        AlertDialog.buttonTexts[2] = paramString;
    }

    public static void setMiddleButtonText(String paramString) {
        AlertDialog.buttonTexts[1] = paramString;
    }

    public static int getIconState() {
        return AlertDialog.iconState;
    }

    public final AlertDialog$Builder$AlertDialogClickListener getClickListener() {
        return this.clickListener;
    }
}
