package com.fenvetix.platform.cordovaplugin;

/**
 * Passes both counts to the dialog in the order given; the update is dropped when no dialog has
 * been created yet.
 */
class ProgressBarDlgPlugin$5 implements Runnable {

    final ProgressBarDlgPlugin this$0;

    final double val$count;

    final double val$countm;

    ProgressBarDlgPlugin$5(ProgressBarDlgPlugin progresspappdlgplugin, double d, double d1) {
        this.this$0 = progresspappdlgplugin;
        this.val$count = d;
        this.val$countm = d1;

    }

    @Override
    public void run() {
        if (this.this$0.progressBarDialog != null) {
            this.this$0.progressBarDialog.setCount(this.val$count, this.val$countm);
        }
    }
}
