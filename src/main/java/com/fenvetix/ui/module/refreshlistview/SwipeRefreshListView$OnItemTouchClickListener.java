package com.fenvetix.ui.module.refreshlistview;

/**
 * Told the list position of a tapped SwipeRefreshListView row.
 */
public interface SwipeRefreshListView$OnItemTouchClickListener
{
    void onItemClick(int position);
}
