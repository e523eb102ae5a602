package com.fenvetix.cardwatch.activity.sportcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that scrolls away above the scrollable view (a
 * list) before the list itself scrolls; it scrolls back when the list is at its top and is pulled
 * down. The listener hears how far the header moved and when it is fully hidden (sticky).
 */
public class MyStickyLayout extends LinearLayout {

    public interface OnHeadMoveEventListener {
        void onHeadMove(int moveHeight);

        void onStickyChanged(boolean isStickyShow);
    }

    private View scrollableView;

    private OnHeadMoveEventListener listener;

    private float lastY;

    private boolean sticky;

    public MyStickyLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MyStickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setScrollableView(View view) {
        scrollableView = view;
    }

    public final void setOnHeadMoveEventListener(OnHeadMoveEventListener listener) {
        this.listener = listener;
    }

    private int headerHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    private boolean scrollableAtTop() {
        if (scrollableView instanceof AbsListView) {
            AbsListView list = (AbsListView) scrollableView;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return scrollableView == null || scrollableView.getScrollY() == 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content below the header gets the whole height, so it fills the layout once the
        // header has scrolled away.
        if (scrollableView != null && scrollableView.getParent() == this) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            scrollableView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Up while the header still shows, or down while the list is at its top.
                if ((dy < 0 && getScrollY() < headerHeight()) || (dy > 0 && getScrollY() > 0 && scrollableAtTop())) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                moveHead((int) -dy);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveHead(int dy) {
        int target = Math.max(0, Math.min(headerHeight(), getScrollY() + dy));
        scrollTo(0, target);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        listener.onHeadMove(t);
        boolean nowSticky = headerHeight() > 0 && t >= headerHeight();
        if (nowSticky != sticky) {
            sticky = nowSticky;
            listener.onStickyChanged(sticky);
        }
    }
}
