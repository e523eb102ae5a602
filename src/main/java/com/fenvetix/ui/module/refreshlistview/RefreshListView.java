package com.fenvetix.ui.module.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.ui.R;

/**
 * ListView with pull-down-to-refresh and load-more. Pulling the first row down shows the header;
 * released past the header's height it starts a refresh (OnRefreshListViewListener.onRefresh)
 * that lasts until stopRefresh. With load-more enabled, scrolling to the last row or tapping the
 * footer starts one load (onLoadMore) that lasts until stopLoadMore.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener
{
    public interface OnRefreshListViewListener
    {
        void onRefresh();

        void onLoadMore();
    }

    /** Scroll listener that is also told while the header is pulled. */
    public interface OnXScrollListener extends AbsListView.OnScrollListener
    {
        void onScrollBottom();
    }

    private static final int HEADER_HEIGHT_DP = 60;

    private final LinearLayout headerView;
    private final TextView headerHintView;
    private final TextView headerTimeView;
    private final RefreshListViewFooter footerView;
    private final int headerHeight;

    private OnRefreshListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean footerAdded;
    private float pullRatio = 1.8f;
    private float lastY = -1;
    private String headerText;
    private String loadingText;
    private String footerText;

    public RefreshListView(Context context)
    {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHintView = new TextView(context);
        headerTimeView = new TextView(context);
        headerView.addView(headerHintView);
        headerView.addView(headerTimeView);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);
        headerText = context.getString(R.string.pull_to_refresh_pull_label);
        loadingText = context.getString(R.string.pull_to_refresh_refreshing_label);
        footerText = context.getString(R.string.list_load_more);
        headerHintView.setText(headerText);
        footerView = new RefreshListViewFooter(context);
        footerView.setHintText(footerText);
        footerView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startLoadMore();
            }
        });
        super.setOnScrollListener(this);
    }

    public final void setOnRefreshListViewListener(OnRefreshListViewListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener)
    {
        scrollListener = listener;
    }

    public final void setPullRefreshEnable(boolean enable)
    {
        pullRefreshEnabled = enable;
        if (!enable)
        {
            setHeaderHeight(0);
        }
    }

    /** Adds the footer when enabled, removes it when not. */
    public final void setPullLoadEnable(boolean enable)
    {
        pullLoadEnabled = enable;
        if (enable && !footerAdded)
        {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
        else if (!enable && footerAdded)
        {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /** Divides the finger's travel by ratio to get how far the header opens. */
    public final void setPullRatio(float ratio)
    {
        if (ratio > 0)
        {
            pullRatio = ratio;
        }
    }

    public final void setHeaderText(String text)
    {
        headerText = text;
        if (!refreshing)
        {
            headerHintView.setText(text);
        }
    }

    public final void setLoadingText(String text)
    {
        loadingText = text;
        if (refreshing)
        {
            headerHintView.setText(text);
        }
    }

    public final void setFooterText(String text)
    {
        footerText = text;
        if (!loadingMore)
        {
            footerView.setHintText(text);
        }
    }

    public final void setRefreshTime(String time)
    {
        headerTimeView.setText(time);
    }

    public final RefreshListViewFooter getFooterView()
    {
        return footerView;
    }

    public final boolean isRefreshing()
    {
        return refreshing;
    }

    public final boolean isLoadingMore()
    {
        return loadingMore;
    }

    /** Opens the header and starts a refresh as if the user had pulled it. */
    public final void startRefresh()
    {
        if (refreshing || !pullRefreshEnabled)
        {
            return;
        }
        refreshing = true;
        setHeaderHeight(headerHeight);
        headerHintView.setText(loadingText);
        if (listener != null)
        {
            listener.onRefresh();
        }
    }

    public final void stopRefresh()
    {
        if (refreshing)
        {
            refreshing = false;
            headerHintView.setText(headerText);
        }
        setHeaderHeight(0);
    }

    final void startLoadMore()
    {
        if (!pullLoadEnabled || loadingMore || refreshing)
        {
            return;
        }
        loadingMore = true;
        footerView.setHintText(loadingText);
        if (listener != null)
        {
            listener.onLoadMore();
        }
    }

    public final void stopLoadMore()
    {
        if (loadingMore)
        {
            loadingMore = false;
            footerView.setHintText(footerText);
        }
    }

    private void setHeaderHeight(int height)
    {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    private int getHeaderHeight()
    {
        return headerView.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (lastY == -1)
        {
            lastY = ev.getRawY();
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0))
                {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / pullRatio));
                    if (scrollListener instanceof OnXScrollListener)
                    {
                        ((OnXScrollListener) scrollListener).onScrollBottom();
                    }
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0)
                {
                    if (getHeaderHeight() >= headerHeight)
                    {
                        startRefresh();
                    }
                    else
                    {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int scrollState = SCROLL_STATE_IDLE;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        this.scrollState = scrollState;
        if (scrollListener != null)
        {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // The footer row is the last one; once the user scrolls it into view, one load is started.
        if (footerAdded && scrollState != SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() + 1
                && firstVisibleItem + visibleItemCount >= totalItemCount)
        {
            startLoadMore();
        }
        if (scrollListener != null)
        {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
