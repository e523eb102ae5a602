package com.fenvetix.ui.module.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * RefreshListView whose SwipeItemView rows slide left under a horizontal swipe to show what lies
 * past their right edge. Row taps go to the OnItemTouchClickListener with the list position
 * (the refresh header counts as position 0).
 */
public class SwipeRefreshListView extends RefreshListView
{
    private final int touchSlop;
    private float downX;
    private float downY;
    private int startSlide;
    private SwipeItemView touchedItem;
    private boolean sliding;

    public SwipeRefreshListView(Context context)
    {
        this(context, null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void enablePullRefresh()
    {
        setPullRefreshEnable(true);
    }

    public final void enablePullLoad()
    {
        setPullLoadEnable(true);
    }

    public final void setOnItemTouchClickListener(final OnItemTouchClickListener listener)
    {
        setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                listener.onItemClick(position);
            }
        });
    }

    /** The row that is slid open, or null. */
    public final SwipeItemView getOpenItem()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child instanceof SwipeItemView && ((SwipeItemView) child).isOpen())
            {
                return (SwipeItemView) child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downX = ev.getX();
            downY = ev.getY();
            sliding = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedItem = child instanceof SwipeItemView ? (SwipeItemView) child : null;
            startSlide = touchedItem == null ? 0 : touchedItem.getScrollX();
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev))
        {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev)
    {
        float dx = ev.getX() - downX;
        return touchedItem != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && (sliding || isHorizontalSwipe(ev)))
        {
            sliding = true;
            touchedItem.slideTo(startSlide + (int) (downX - ev.getX()));
            return true;
        }
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && sliding)
        {
            sliding = false;
            touchedItem.finishSlide();
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Told the list position of a tapped SwipeRefreshListView row.
     */
    public interface OnItemTouchClickListener
    {
        void onItemClick(int position);
    }
}
