package com.fenvetix.platform.common.securitykeyboard;

import android.text.InputFilter;
import android.text.InputType;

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
        editText.keyboardId = keyboardId;
        editText.minLength = minLength;
        editText.digitsOnly = digitsOnly;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setInputType(digitsOnly ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
