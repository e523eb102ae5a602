/*
 * Scroller that multiplies the duration of each five-argument startScroll call by a settable
 * scale, which is 1.0 until changed; a 250 ms scroll at scale 2.0 runs 500 ms, and the int cast
 * truncates any fraction.
 */
package com.fenvetix.platform.view.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomDurationScroller extends Scroller {
    private double durationScale;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.durationScale = 1.0d;
    }

    public final void setDurationScale(double scale) {
        this.durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (((double) duration) * this.durationScale));
    }
}
