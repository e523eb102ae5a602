package com.fenvetix.ui.module.holographlibrary;

/**
 * Callbacks for taps and scrolling on the sport chart.
 */
public  interface BarGraphSport$OnBarEventListener {
    public void onBarClicked(int index);

    public void onScrolled(int index);
}
