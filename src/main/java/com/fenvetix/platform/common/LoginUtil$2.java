package com.fenvetix.platform.common;

import android.content.Context;

import com.fenvetix.ui.dialog.ProgressDialog;

/**
 * Callback for loginWithRequest; it sets the logout flag only after the disconnect finishes,
 * unlike logout, which sets it first.
 */
final class LoginUtil$2 implements LoginUtil$CallBack {
    final ProgressDialog dialog;
    final Context context;

    LoginUtil$2(ProgressDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onComplete() {
        if (dialog != null) {
            dialog.dismiss();
        }
        LklPreferences.getInstance().setBoolean(
                "login_out", true);
        LoginUtil.clearSession();
    }
}
