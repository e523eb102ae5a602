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
        // The listener is removed first so later layout passes do not add the bars again.
        if (Build.VERSION.SDK_INT >= 16)
            sportView.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else {
            sportView.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // When the height is still zero nothing is drawn, and since the listener is already gone
        // the bars never appear.
        if (sportView.contentLayout.getHeight() != 0)
            BarGraphSport.access$3900(sportView, bars);
    }
}
