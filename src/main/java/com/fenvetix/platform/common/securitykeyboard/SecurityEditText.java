package com.fenvetix.platform.common.securitykeyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.common.CommonEncrypt;
import com.sa.isecurity.plugin.SAEditText;

/**
 * Hidden secure field behind a web page's secure input: the keys are typed on the SDK's keyboard
 * screen (SAKbdActivity) and the page never reads them, only their cipher text (the login password's
 * digest, or the PIN under the pin key), length, MD5 and check result. SecurityKeyboardUtil sets it
 * up as a login or a PIN field.
 */
public class SecurityEditText extends SAEditText {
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
        clearKbdValue();
        openKbd();
    }

    public final void hideKeyboard() {
        closeKbd();
        setVisibility(INVISIBLE);
    }

    /** the login password as sent to the server */
    public final String getCipherText() {
        return CommonEncrypt.encrypt(getKbdValue());
    }

    /** the PIN under the given key */
    public final String getCipherText(String pinKey) {
        return CommonEncrypt.encrypt(pinKey, getKbdValue());
    }

    public final short getInputLength() {
        return getKbdLength();
    }

    public final String getMd5() {
        return Digest.digest(getKbdValue());
    }

    /** 0 when the input fits the field, -1 empty, -2 too short, -3 characters not allowed */
    public final int getVerifyResult() {
        String text = getKbdValue();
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
