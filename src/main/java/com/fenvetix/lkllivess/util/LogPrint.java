package com.fenvetix.lkllivess.util;

import android.util.Log;

/**
 * Debug log of the liveness flow; init() switches it on for the running screen.
 */
public class LogPrint {
    private static boolean enabled = false;

    public static void init() {
        enabled = true;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
