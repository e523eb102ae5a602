package com.fenvetix.ui.module.holographlibrary;

import android.os.Build;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * One-shot listener that lays out the bars once contentLayout has a real size.
 */
class BarGraphSleep$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final BarGraphSleep sleepView;
    final ArrayList bars;

    BarGraphSleep$2(BarGraphSleep sleepView, ArrayList bars) {
        this.sleepView = sleepView;
        this.bars = bars;
    }

    @Override
    public void onGlobalLayout() {
        if (sleepView.contentLayout.getHeight() == 0)
            return;
        // The listener is removed first so later layout passes do not add the bars again.
        if (Build.VERSION.SDK_INT >= 16)
            sleepView.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else {
            sleepView. contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // A zero height returns above and keeps the listener until a pass with a real size.
        if (sleepView.contentLayout.getHeight() != 0)
            BarGraphSleep.access$3800(sleepView, bars);
    }
}
