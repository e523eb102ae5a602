package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvetix.ui.module.holographlibrary.Bar;

import java.util.ArrayList;

/**
 * The sport bar chart: a BarChartView whose selected bar stands on a shaded column. The selection
 * is the bar the user touches last, or else the bar the caller selected (Bar.select()).
 */
public class BarChartViewSport extends BarChartView
{
    private final Paint selectionPaint = new Paint();
    private int touchedIndex = -1;

    public BarChartViewSport(Context context)
    {
        super(context);
        selectionPaint.setColor(0x1A000000);
    }

    public BarChartViewSport(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        selectionPaint.setColor(0x1A000000);
    }

    public BarChartViewSport(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        selectionPaint.setColor(0x1A000000);
    }

    public final void clearBars()
    {
        setBars(new ArrayList());
    }

    /** Forgets the touched bar, so the caller's selected bar shows again. */
    public final void resetSelection()
    {
        touchedIndex = -1;
        invalidate();
    }

    public final void resetScroll()
    {
        scrollTo(0, 0);
    }

    private int selectedIndex()
    {
        if (touchedIndex >= 0 && touchedIndex < bars.size())
            return touchedIndex;
        for (int i = 0; i < bars.size(); i++)
            if (((Bar) bars.get(i)).isSelected())
                return i;
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        if (bars.size() == 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE))
            return super.onTouchEvent(event);
        // Each bar owns a slot of its width plus one gap, as BarChartView lays them out.
        int index = (int) ((event.getX() + getScrollX() - getPaddingLeft()) / (barGap + barWidth));
        if (index >= 0 && index < bars.size() && index != touchedIndex)
        {
            touchedIndex = index;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int selected = selectedIndex();
        if (selected >= 0)
        {
            float left = getPaddingLeft() + (float) (barGap + barWidth) * selected;
            canvas.drawRect(left, 0, left + barGap + barWidth, getHeight(), selectionPaint);
        }
        super.onDraw(canvas);
    }
}
