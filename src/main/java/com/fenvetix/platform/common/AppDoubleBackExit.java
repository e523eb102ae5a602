package com.fenvetix.platform.common;

import android.app.Activity;
import android.widget.Toast;

import com.fenvetix.platform.R;

/**
 * Back on a root screen: the first press only says that a second one leaves the app; a second press
 * within two seconds closes the screen and so the app.
 */
public class AppDoubleBackExit {
    private static final long INTERVAL = 2000;
    private static long lastPressTime;

    /**
     * @param message the hint shown on the first press; null shows the default one
     */
    public static void handleBackPress(Activity activity, String message) {
        long now = System.currentTimeMillis();
        if (now - lastPressTime < INTERVAL) {
            lastPressTime = 0;
            activity.finish();
        } else {
            lastPressTime = now;
            Toast.makeText(activity, message != null ? message : activity.getString(R.string.plat_double_back_exit),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
