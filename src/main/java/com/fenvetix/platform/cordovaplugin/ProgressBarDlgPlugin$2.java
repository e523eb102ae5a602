package com.fenvetix.platform.cordovaplugin;

/**
 * Closes the dialog; the dialog's destroy then answers the show call.
 */
class ProgressBarDlgPlugin$2 implements Runnable {

    final ProgressBarDlgPlugin this$0;

    ProgressBarDlgPlugin$2(ProgressBarDlgPlugin progresspappdlgplugin) {
        this.this$0 = progresspappdlgplugin;
    }

    @Override
    public void run() {
        if (this.this$0.progressBarDialog != null) {
            this.this$0.progressBarDialog.dismiss();
            this.this$0.progressBarDialog = null;
        }
    }
}
