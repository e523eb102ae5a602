package com.fenvetix.cardwatch.activity.myhome.myhomeutils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations of the ranking lists.
 */
public class AnimationTool {

    /**
     * The praise icon pops: it grows to 1.5 times its size around its centre and back.
     */
    public static void startAnimation(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
