package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.fenvetix.ui.module.refreshlistview.RefreshListView;

/**
 * Refresh list of the transaction records: pull to refresh and load more come from RefreshListView;
 * the section row above the first visible row (a view type the adapter marks as pinned) is drawn
 * pinned at the top.
 */
public class PinnedSectionRefreshListView extends RefreshListView {

    public interface FreshListViewListener extends OnRefreshListViewListener {
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private PinnedSectionListAdapter pinnedAdapter;

    private View pinnedView;

    private int pinnedPosition = -1;

    public PinnedSectionRefreshListView(Context context) {
        super(context);
    }

    public PinnedSectionRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    public final void enablePullRefresh() {
        setPullRefreshEnable(true);
    }

    public final void enableLoadMore() {
        setPullLoadEnable(true);
    }

    public final void setFreshListViewListener(FreshListViewListener listener) {
        setOnRefreshListViewListener(listener);
    }

    /** Ends whichever of refresh and load more is running. */
    public final void onRefreshComplete() {
        stopRefresh();
        stopLoadMore();
    }

    public final void scrollToBottom() {
        setSelection(getCount() - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (pinnedAdapter == null || first < 0 || first >= pinnedAdapter.getCount()) {
            return;
        }
        int section = first;
        while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(pinnedAdapter.getItemViewType(section))) {
            section--;
        }
        if (section < 0) {
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = pinnedAdapter.getView(section, pinnedView, this);
            pinnedPosition = section;
        }
        final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
