package com.fenvetix.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvetix.ui.component.LineGridView;

/**
 * LineGridView that grows to show all its rows instead of scrolling, for use inside a scroll
 * view.
 */
public class LineGridViewExtend extends LineGridView
{
    public LineGridViewExtend(Context context)
    {
        super(context);
    }

    public LineGridViewExtend(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
