package com.fenvetix.ui.swipemenulistview;

/**
 * Fills the swipe menu of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator
{
    void create(SwipeMenu menu);
}
