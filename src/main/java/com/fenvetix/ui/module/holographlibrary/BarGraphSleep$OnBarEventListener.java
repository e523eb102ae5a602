package com.fenvetix.ui.module.holographlibrary;

/**
 * Callback for a touch on the sleep chart.
 */
public  interface BarGraphSleep$OnBarEventListener {
    /**
     * Receives the column index from 0 upward, computed from the touch position.
     */
    void onBarSelected(int selectHour);
}
