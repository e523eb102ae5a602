// Stand-in for the AVOS Cloud analytics SDK (com.avos.avoscloud), which no registry serves: only the
// members the app calls. There is no analytics service here; events and pages are written to the log.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AVAnalytics {
    private static final String TAG = "AVAnalytics";

    public static void trackAppOpened(Intent intent) {
        Log.i(TAG, "app opened");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }
}
