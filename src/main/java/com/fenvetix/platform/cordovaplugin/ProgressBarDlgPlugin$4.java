package com.fenvetix.platform.cordovaplugin;

/**
 * Replaces the dialog title; it is ignored when no dialog exists, and unlike the show path it also
 * passes empty text through.
 */
class ProgressBarDlgPlugin$4 implements Runnable {

    final ProgressBarDlgPlugin this$0;

    final String val$text;

    ProgressBarDlgPlugin$4(ProgressBarDlgPlugin progresspappdlgplugin, String s) {
        this.this$0 = progresspappdlgplugin;
        this.val$text = s;

    }

    @Override
    public void run() {
        if (this.this$0.progressBarDialog != null) {
            this.this$0.progressBarDialog.setTitle(this.val$text);
        }

    }
}
