package com.fenvetix.ui.module.holographlibrary;

import android.os.Build;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * One-shot listener that lays out the bars once contentLayout has a real size.
 */
class BarGraphSport$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final BarGraphSport sportView;
    final ArrayList bars;

    BarGraphSport$1(BarGraphSport sportView, ArrayList bars) {
        this.sportView = sportView;
        this.bars = bars;
    }

    @Override
    public void onGlobalLayout() {
        if (sportView.contentLayout.getHeight() == 0)
            return;
        // The listener is removed first so later layout passes do not add the bars again.
        if (Build.VERSION.SDK_INT >= 16)
            sportView.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else {
            sportView.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // A zero height returns above and keeps the listener until a pass with a real size.
        if (sportView.contentLayout.getHeight() != 0)
            BarGraphSport.access$3900(sportView, bars);
    }
}
