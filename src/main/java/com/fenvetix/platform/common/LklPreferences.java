package com.fenvetix.platform.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in one SharedPreferences file of the application.
 * Missing strings read as "", missing flags as false and missing numbers as 0.
 */
public class LklPreferences {

    private static LklPreferences instance;
    private final SharedPreferences preferences;

    private LklPreferences(Context context) {
        preferences = context.getSharedPreferences("lkl_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized LklPreferences getInstance() {
        if (instance == null) {
            instance = new LklPreferences(ApplicationEx.getInstance());
        }
        return instance;
    }

    public final String getString(String key) {
        return getString(key, "");
    }

    public final String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public final void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public final boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public final void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public final int getInt(String key) {
        return getInt(key, 0);
    }

    public final int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public final void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public final float getFloat(String key) {
        return preferences.getFloat(key, 0f);
    }

    public final void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public final long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public final void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public final void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
