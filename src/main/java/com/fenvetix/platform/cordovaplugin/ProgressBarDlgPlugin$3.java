package com.fenvetix.platform.cordovaplugin;

/**
 * Pushes a new percent into the dialog; it does nothing if no dialog has been created yet.
 */
class ProgressBarDlgPlugin$3 implements Runnable {

    final ProgressBarDlgPlugin this$0;

    final double val$percent;

    ProgressBarDlgPlugin$3(ProgressBarDlgPlugin progresspappdlgplugin, double d) {
        this.this$0 = progresspappdlgplugin;
        this.val$percent = d;
    }

    @Override
    public void run() {
        if (this.this$0.progressBarDialog != null) {
            this.this$0.progressBarDialog.setProgress(this.val$percent);
        }

    }
}
