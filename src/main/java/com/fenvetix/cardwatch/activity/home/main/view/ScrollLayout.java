package com.fenvetix.cardwatch.activity.home.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Heart rate page body: the wave and the last-measure hint stay visible while the history list
 * sits at its top, and give way to the list once it is scrolled down.
 */
public class ScrollLayout extends LinearLayout implements AbsListView.OnScrollListener {
    private AbsListView listView;
    private TextView hintView;
    private SineView sineView;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setListView(AbsListView listView) {
        this.listView = listView;
        listView.setOnScrollListener(this);
    }

    public final void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    public final void setSineView(SineView sineView) {
        this.sineView = sineView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int visibility = firstVisibleItem == 0 ? View.VISIBLE : View.GONE;
        if (hintView != null) {
            hintView.setVisibility(visibility);
        }
        if (sineView != null) {
            sineView.setVisibility(visibility);
        }
    }
}
