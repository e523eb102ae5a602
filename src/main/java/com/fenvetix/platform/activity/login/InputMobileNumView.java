package com.fenvetix.platform.activity.login;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The mobile step of the login module screens: the mobile number, an optional code field (find
 * password) and an optional link to the service agreement (register).
 */
public class InputMobileNumView extends LinearLayout {

    private final EditText mobileEdit;
    private final EditText codeEdit;
    private final TextView agreementView;

    public InputMobileNumView(Context context) {
        this(context, null);
    }

    public InputMobileNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mobileEdit = new EditText(context);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(mobileEdit);
        codeEdit = new EditText(context);
        codeEdit.setVisibility(View.GONE);
        addView(codeEdit);
        agreementView = new TextView(context);
        agreementView.setVisibility(View.GONE);
        addView(agreementView);
    }

    public final EditText getMobileEdit() {
        return mobileEdit;
    }

    public final EditText getCodeEdit() {
        return codeEdit;
    }

    public final View getAgreementView() {
        return agreementView;
    }

    public final void setAgreementText(CharSequence text, View.OnClickListener listener) {
        agreementView.setText(text);
        agreementView.setOnClickListener(listener);
    }

    public final void showAgreement() {
        agreementView.setVisibility(View.VISIBLE);
    }

    public final void showCodeInput() {
        codeEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks on the agreement link go to the listener.
     */
    public final void setOnViewClickListener(View.OnClickListener listener) {
        agreementView.setOnClickListener(listener);
    }
}
