package com.fenvetix.ui.gridview.pullandrefreshgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling view (its child in the layout, e.g. a GridView). Pulled down while the view
 * is at its top, or up while it is at its bottom, the view follows the finger at half speed;
 * released further than 60 dp it stays there and the listener is told onRefresh or onLoadMore,
 * until refreshFinish or loadMoreFinish puts it back.
 */
public class PullToRefreshLayout extends FrameLayout
{
    public interface OnPullListener
    {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TRIGGER_DP = 60;

    private OnPullListener listener;
    private float downY;
    private float lastY;
    private boolean pulling;
    private boolean busy;

    public PullToRefreshLayout(Context context)
    {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnPullListener(OnPullListener listener)
    {
        this.listener = listener;
    }

    /** The scrolling view this layout wraps. */
    public View getPullableView()
    {
        return getChildAt(0);
    }

    public void refreshFinish()
    {
        reset();
    }

    public void loadMoreFinish()
    {
        reset();
    }

    private void reset()
    {
        busy = false;
        View view = getPullableView();
        if (view != null)
        {
            view.animate().translationY(0).setDuration(200).start();
        }
    }

    private int trigger()
    {
        return (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    private boolean canPull(float dy)
    {
        View view = getPullableView();
        return view != null && !busy && (dy > 0 ? !view.canScrollVertically(-1) : dy < 0 && !view.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downY = lastY = ev.getY();
            pulling = false;
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > 8 && canPull(ev.getY() - downY))
        {
            pulling = true;
            lastY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        View view = getPullableView();
        if (view == null)
        {
            return false;
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling || canPull(ev.getY() - downY))
                {
                    pulling = true;
                    view.setTranslationY(view.getTranslationY() + (ev.getY() - lastY) / 2);
                }
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = view.getTranslationY();
                pulling = false;
                if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(offset) >= trigger() && listener != null)
                {
                    busy = true;
                    view.setTranslationY(offset > 0 ? trigger() : -trigger());
                    if (offset > 0)
                    {
                        listener.onRefresh();
                    }
                    else
                    {
                        listener.onLoadMore();
                    }
                }
                else
                {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }
}
