package com.fenvetix.cardwatch.activity.myhome;

import com.fenvetix.ui.module.refreshlistview.SwipeRefreshListView$OnItemTouchClickListener;

/**
 * Row click listener that opens the reply view for the tapped message.
 */
class MyHomeMessageActivity$1 implements SwipeRefreshListView$OnItemTouchClickListener
{
    final MyHomeMessageActivity activity;

    MyHomeMessageActivity$1(MyHomeMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int i)
    {
        // The list position is shifted by one before it reaches the adapter. For example, click 1
        // maps to item 0, which fits a header row at position 0.
        if (activity.adapter != null && activity.adapter.getCount() > 0)
            activity.adapter.openReply(i - 1);
    }
}
