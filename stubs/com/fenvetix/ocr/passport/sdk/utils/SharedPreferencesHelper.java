package com.fenvetix.ocr.passport.sdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the ID-card/passport OCR SDK's settings helper (outside code that can't be had):
 * reads an int setting, such as the document type "nMainId", from the app's default preferences.
 */
public class SharedPreferencesHelper {
    public static int getValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }
}
