package com.fenvetix.ui.refreshscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with pull-down-to-refresh: pulled down from its top, the content follows the finger
 * at half speed; released further than 60 dp it tells the listener to refresh. The content then
 * springs back.
 */
public class LKLScrollView extends ScrollView
{
    public interface OnScrollViewRefreshListener
    {
        void onRefresh();
    }

    private static final int REFRESH_DISTANCE_DP = 60;

    private View content;
    private OnScrollViewRefreshListener listener;
    private float downY = -1;

    public LKLScrollView(Context context)
    {
        super(context);
    }

    public LKLScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** content is the view that moves with the pull (the scroll view's own child). */
    public final void setup(Context context, View content)
    {
        this.content = content;
    }

    public final void setOnScrollViewRefreshListener(OnScrollViewRefreshListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (content == null)
        {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY == -1)
                {
                    downY = ev.getY();
                }
                float pull = (ev.getY() - downY) / 2;
                if (getScrollY() == 0 && pull > 0)
                {
                    content.setTranslationY(pull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (content.getTranslationY() > 0)
                {
                    boolean refresh = content.getTranslationY() >= REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    content.animate().translationY(0).setDuration(200).start();
                    if (refresh && ev.getAction() == MotionEvent.ACTION_UP && listener != null)
                    {
                        listener.onRefresh();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
