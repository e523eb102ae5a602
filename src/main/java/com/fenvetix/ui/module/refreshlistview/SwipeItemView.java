package com.fenvetix.ui.module.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * List row whose content is wider than the row: the part past the right edge (e.g. a delete
 * button) shows when the row is slid left. SwipeRefreshListView slides it with the finger; on
 * release it settles open when slid more than half way, else closed. The OnSlideListener hears
 * each change of status: STATUS_CLOSED, STATUS_SLIDING or STATUS_OPEN.
 */
public class SwipeItemView extends LinearLayout
{
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_SLIDING = 1;
    public static final int STATUS_OPEN = 2;

    public interface OnSlideListener
    {
        void onSlide(View view, int status);
    }

    private View contentView;
    private OnSlideListener slideListener;
    private int status = STATUS_CLOSED;

    public SwipeItemView(Context context)
    {
        this(context, null);
    }

    public SwipeItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setContentView(View contentView)
    {
        removeAllViews();
        this.contentView = contentView;
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener listener)
    {
        slideListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The content keeps its own width, which may pass the row's right edge.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView != null)
        {
            contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (contentView != null)
        {
            int width = Math.max(r - l, contentView.getMeasuredWidth());
            contentView.layout(0, 0, width, b - t);
        }
    }

    /** How far the row can slide: the content's width past the row's. */
    final int maxSlide()
    {
        return contentView == null ? 0 : Math.max(0, contentView.getWidth() - getWidth());
    }

    public final boolean isOpen()
    {
        return status == STATUS_OPEN;
    }

    /** Moves the content to x pixels slid left, within 0 and maxSlide. */
    final void slideTo(int x)
    {
        scrollTo(Math.max(0, Math.min(x, maxSlide())), 0);
        setStatus(STATUS_SLIDING);
    }

    /** Settles open or closed, whichever is nearer. */
    final void finishSlide()
    {
        if (getScrollX() > maxSlide() / 2 && maxSlide() > 0)
        {
            scrollTo(maxSlide(), 0);
            setStatus(STATUS_OPEN);
        }
        else
        {
            close();
        }
    }

    public void close()
    {
        scrollTo(0, 0);
        setStatus(STATUS_CLOSED);
    }

    private void setStatus(int status)
    {
        if (this.status != status)
        {
            this.status = status;
            if (slideListener != null)
            {
                slideListener.onSlide(this, status);
            }
        }
    }
}
