package com.fenvetix.platform.common.securitykeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.common.CommonEncrypt;

/**
 * Hidden password field behind a web page's secure input: the page never reads the text, only its
 * cipher text (the login password's digest, or the PIN under the pin key), length, MD5 and check
 * result. SecurityKeyboardUtil sets it up as a login or a PIN field.
 */
public class SecurityEditText extends EditText {
    String keyboardId;
    int minLength;
    boolean digitsOnly;

    public SecurityEditText(Context context) {
        super(context);
    }

    public SecurityEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void showKeyboard() {
        setVisibility(VISIBLE);
        requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    public final void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
        setVisibility(INVISIBLE);
    }

    /** the login password as sent to the server */
    public final String getCipherText() {
        return CommonEncrypt.encrypt(getText().toString());
    }

    /** the PIN under the given key */
    public final String getCipherText(String pinKey) {
        return CommonEncrypt.encrypt(pinKey, getText().toString());
    }

    public final short getInputLength() {
        return (short) getText().length();
    }

    public final String getMd5() {
        return Digest.digest(getText().toString());
    }

    /** 0 when the input fits the field, -1 empty, -2 too short, -3 characters not allowed */
    public final int getVerifyResult() {
        String text = getText().toString();
        if (text.length() == 0) {
            return -1;
        }
        if (text.length() < minLength) {
            return -2;
        }
        if (digitsOnly && !text.matches("[0-9]+")) {
            return -3;
        }
        return 0;
    }
}
