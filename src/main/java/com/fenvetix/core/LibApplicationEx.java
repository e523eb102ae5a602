package com.fenvetix.core;

import android.app.Application;
import android.preference.PreferenceManager;

/**
 * Base application of the library layers: keeps the running instance so that DAOs and receivers
 * reach a Context without being handed one.
 */
public class LibApplicationEx extends Application {

    private static LibApplicationEx instance;

    public static LibApplicationEx getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // no check service runs in a new process, whatever a killed one left in the flag
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isServiceRunning", false).apply();
    }
}
