package com.fenvetix.platform.common.securitykeyboard;

import com.sa.isecurity.plugin.SAEditTextAttrSet;

/**
 * The two kinds of secure field: a login password (6 to 20 characters) and a six-digit PIN.
 */
public class SecurityKeyboardUtil {

    public static void setupLoginKeyboard(SecurityEditText editText, String keyboardId) {
        setup(editText, keyboardId, 6, 20, false);
    }

    public static void setupPinKeyboard(SecurityEditText editText, String keyboardId) {
        setup(editText, keyboardId, 6, 6, true);
    }

    private static void setup(SecurityEditText editText, String keyboardId, int minLength, int maxLength,
                              boolean digitsOnly) {
        editText.minLength = minLength;
        editText.digitsOnly = digitsOnly;
        SAEditTextAttrSet attrSet = new SAEditTextAttrSet();
        attrSet.a = keyboardId;
        attrSet.c = (short) (digitsOnly ? 1 : 0);
        attrSet.d = (short) maxLength;
        editText.setup(attrSet);
    }
}
