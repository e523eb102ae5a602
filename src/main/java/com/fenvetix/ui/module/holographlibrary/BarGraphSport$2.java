package com.fenvetix.ui.module.holographlibrary;

import android.view.View;

/**
 * Forwards a tap on one bar item, with its index, to the listener.
 */
class BarGraphSport$2 implements View.OnClickListener {
    final BarGraphSport sportView;
    final int index;

    BarGraphSport$2(BarGraphSport sportView, int index) {
        this.sportView = sportView;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (sportView. listener != null)
            sportView.listener.onBarClicked(index);
    }
}
