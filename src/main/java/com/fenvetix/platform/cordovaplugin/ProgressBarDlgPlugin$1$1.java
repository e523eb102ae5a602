package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.ui.dialog.BaseDialog;

/**
 * Answers the show call when its dialog is destroyed (dismissed, or replaced by a new show).
 */
class ProgressBarDlgPlugin$1$1 implements BaseDialog.BaseDialogDelegate {

    final ProgressBarDlgPlugin$1 this$1;

    ProgressBarDlgPlugin$1$1(ProgressBarDlgPlugin$1 runnable) {
        this.this$1 = runnable;
    }

    @Override
    public void onDialogDestroy() {
        this.this$1.val$callbackContext.success();
    }
}
