package com.fenvetix.ui.component;

/**
 * Callbacks for presses on bars of BarChartViewSleep.
 */
public interface BarChartViewSleep$OnInsideTouchListener
{

    public abstract void onTouchReleased();

    /**
     * centerX is the pressed bar's horizontal centre in view pixels.
     */
    public abstract void onBarPressed(int index, int centerX);
}
