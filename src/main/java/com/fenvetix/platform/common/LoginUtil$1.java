package com.fenvetix.platform.common;

import android.content.Context;

import com.fenvetix.ui.dialog.ProgressDialog;

/**
 * Callback for logout: dismisses the progress dialog and clears the session; the context is held
 * but not used.
 */
final class LoginUtil$1 implements LoginUtil$CallBack {
    final ProgressDialog dialog;
    final Context context;

    LoginUtil$1(ProgressDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onComplete() {
        if (dialog != null) {
            dialog.dismiss();
        }
        LoginUtil.clearSession();
    }
}
