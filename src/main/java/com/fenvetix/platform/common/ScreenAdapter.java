package com.fenvetix.platform.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a square view (the gesture pattern) to the screen: its side is 85% of the screen's
 * shorter edge, so the pattern fits small and large phones alike.
 */
public class ScreenAdapter {

    public static void adapt(Activity activity, View view) {
        if (view == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int side = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(side, side);
        } else {
            params.width = side;
            params.height = side;
        }
        view.setLayoutParams(params);
    }
}
