package com.fenvetix.ui.component;

import android.view.animation.AnimationUtils;

/**
 * Horizontal scroll over a fixed time for CustomViewPager: startScroll sets the start and the
 * distance, then each computeScrollOffset moves getCurrX along, easing out, until the end.
 */
public class CustomScroller
{
    private static final int DURATION = 300;

    private int startX;
    private int distanceX;
    private long startTime;
    private float currX;
    private boolean finished = true;

    public void startScroll(int startX, int distanceX)
    {
        this.startX = startX;
        this.distanceX = distanceX;
        this.currX = startX;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.finished = false;
    }

    /** Returns false once the scroll has ended; else updates getCurrX and returns true. */
    public boolean computeScrollOffset()
    {
        if (finished)
        {
            return false;
        }
        float t = (AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) DURATION;
        if (t >= 1)
        {
            currX = startX + distanceX;
            finished = true;
        }
        else
        {
            currX = startX + distanceX * (1 - (1 - t) * (1 - t));
        }
        return true;
    }

    public float getCurrX()
    {
        return currX;
    }
}
