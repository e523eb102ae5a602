package com.fenvetix.platform.common;

import android.content.Context;

import com.fenvetix.ui.dialog.ProgressDialog;

/**
 * Callback for quietLogout; same steps as logout's callback but the logout flag is never set on
 * this path.
 */
final class LoginUtil$4 implements LoginUtil$CallBack {
    final ProgressDialog dialog;
    final Context context;

    LoginUtil$4(ProgressDialog dialog, Context context) {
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
