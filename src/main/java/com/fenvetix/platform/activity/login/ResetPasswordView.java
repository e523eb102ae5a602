package com.fenvetix.platform.activity.login;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The password step of the login module screens: the new password and its confirmation.
 */
public class ResetPasswordView extends LinearLayout {

    private final EditText passwordEdit;
    private final EditText confirmPasswordEdit;

    public ResetPasswordView(Context context) {
        this(context, null);
    }

    public ResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(passwordEdit);
        confirmPasswordEdit = new EditText(context);
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(confirmPasswordEdit);
    }

    public final EditText getPasswordEdit() {
        return passwordEdit;
    }

    public final EditText getConfirmPasswordEdit() {
        return confirmPasswordEdit;
    }

    public final void setPasswordHint(int resId) {
        passwordEdit.setHint(resId);
    }

    public final void setConfirmPasswordHint(int resId) {
        confirmPasswordEdit.setHint(resId);
    }
}
