package com.fenvetix.platform.cordovaplugin;

import org.apache.cordova.CallbackContext;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.dialog.ProgressBarDialog;

/**
 * Posted to run on the UI thread, it builds or rebuilds the shared progress dialog, applies the
 * non-empty texts and shows it.
 */
class ProgressBarDlgPlugin$1 implements Runnable {

    final ProgressBarDlgPlugin this$0;

    final String val$message;

    final String val$title;

    final String val$subtitle;

    final CallbackContext val$callbackContext;

    ProgressBarDlgPlugin$1(ProgressBarDlgPlugin progresspappdlgplugin, String s, String s1, String s2,
        CallbackContext callbackcontext) {
        this.this$0 = progresspappdlgplugin;
        this.val$message = s;
        this.val$title = s1;
        this.val$subtitle = s2;
        this.val$callbackContext = callbackcontext;

    }

    @Override
    public void run() {
        if (this.this$0.progressBarDialog == null) {
            this.this$0.progressBarDialog = new ProgressBarDialog();
        }
        // A dialog that is already visible is dismissed and replaced, so a repeated call never
        // stacks two dialogs and never reuses a shown fragment.
        if (this.this$0.progressBarDialog != null && this.this$0.progressBarDialog.isVisible()) {
            this.this$0.progressBarDialog.dismiss();
            this.this$0.progressBarDialog = new ProgressBarDialog();
        }
        // Empty or null texts are skipped, so the dialog keeps its own defaults for them.
        if (!StringUtil.isEmpty(this.val$message)) {
            this.this$0.progressBarDialog.setMessage(this.val$message);
        }
        if (!StringUtil.isEmpty(this.val$title)) {
            this.this$0.progressBarDialog.setTitle(this.val$title);
        }
        if (!StringUtil.isEmpty(this.val$subtitle)) {
            this.this$0.progressBarDialog.setSubtitle(this.val$subtitle);
        }
        // The listener keeps a reference to this runnable and through it to the callback context.
        this.this$0.progressBarDialog.setDelegate(new ProgressBarDlgPlugin$1$1(this));
        this.this$0.progressBarDialog.showDialog(this.this$0.fragmentManager);
    }
}
