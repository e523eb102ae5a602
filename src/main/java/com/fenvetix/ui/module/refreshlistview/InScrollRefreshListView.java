package com.fenvetix.ui.module.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RefreshListView for use inside a scroll view: it is as tall as all its rows (the scroll view
 * scrolls it), and one listener hears both a pull-down refresh (loadMore false) and a load-more
 * (loadMore true).
 */
public class InScrollRefreshListView extends RefreshListView
{
    public interface OnInScrollRefreshListener
    {
        void onRefresh(boolean loadMore);
    }

    public InScrollRefreshListView(Context context)
    {
        super(context);
    }

    public InScrollRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Back to the idle header, ending a refresh. */
    public final void resetHeader()
    {
        stopRefresh();
    }

    public final void setLoadMoreEnable(boolean enable)
    {
        setPullLoadEnable(enable);
    }

    public final void enablePullRefresh()
    {
        setPullRefreshEnable(true);
    }

    public final void setLastUpdateLabel(String label)
    {
        setRefreshTime(label);
    }

    public final void setOnRefreshListener(final OnInScrollRefreshListener listener)
    {
        setOnRefreshListViewListener(new OnRefreshListViewListener()
        {
            @Override
            public void onRefresh()
            {
                listener.onRefresh(false);
            }

            @Override
            public void onLoadMore()
            {
                listener.onRefresh(true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
