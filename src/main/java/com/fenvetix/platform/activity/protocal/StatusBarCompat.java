package com.fenvetix.platform.activity.protocal;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Gives the screens the same status bar: from Lollipop on it is drawn by the window in the colour
 * of the screen's theme.
 */
public class StatusBarCompat {

    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
