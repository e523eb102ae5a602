package com.fenvetix.ui.module.booheescrollview;

/**
 * Told the index of the item that the BooheeScrollView's scrolling has brought under its centre.
 */
public interface BooheeScrollView$OnScrollChangeListener
{
    void onScrollChanged(int index);
}
