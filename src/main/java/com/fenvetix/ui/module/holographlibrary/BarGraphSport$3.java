package com.fenvetix.ui.module.holographlibrary;

import com.fenvetix.ui.module.booheescrollview.BooheeScrollView;

/**
 * Forwards scroll positions from the scroll view to the chart's listener, if one is set.
 */
class BarGraphSport$3 implements BooheeScrollView.OnScrollChangeListener {
    final BarGraphSport sportView;

    BarGraphSport$3(BarGraphSport sportView) {
        this.sportView = sportView;
    }

    @Override
    public final void onScrollChanged(int position) {
        if (sportView.listener != null)
            sportView.listener.onScrolled(position);
    }
}
