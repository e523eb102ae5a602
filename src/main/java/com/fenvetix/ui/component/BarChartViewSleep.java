/*
 * Draws bars end to end in one horizontal strip, each as wide as its value's share of the total of
 * all values, like a timeline of segments. onDraw stores the view height and paints each segment,
 * giving the touched one a focus colour. onTouchEvent hit-tests presses against the same geometry
 * through isInsideBar, which records the selected segment and its centre, and reports them to an
 * OnInsideTouchListener. Lifting the finger clears the selection when a listener is set.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.module.holographlibrary.Bar;

import java.util.ArrayList;

public class BarChartViewSleep extends View
{

    public BarChartViewSleep(Context context)
    {
        super(context);
        barCount = 7;
        labelOffset = 15F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barWidth = 10;
        topY = 16;
        bottomPadding = 10;
        viewHeight = 0;
        bars = new ArrayList();
        leftOffset = 0;
        rightOffset = 0;
        selectedIndex = -1;
        selectedX = 0;
        initDimensions(context);
    }

    public BarChartViewSleep(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        barCount = 7;
        labelOffset = 15F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barWidth = 10;
        topY = 16;
        bottomPadding = 10;
        viewHeight = 0;
        bars = new ArrayList();
        leftOffset = 0;
        rightOffset = 0;
        selectedIndex = -1;
        selectedX = 0;
        initDimensions(context);
    }

    public BarChartViewSleep(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        barCount = 7;
        labelOffset = 15F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barWidth = 10;
        topY = 16;
        bottomPadding = 10;
        viewHeight = 0;
        bars = new ArrayList();
        leftOffset = 0;
        rightOffset = 0;
        selectedIndex = -1;
        selectedX = 0;
        initDimensions(context);
    }

    private void initDimensions(Context context)
    {
        this.context = context;
        // chartWidth comes from the display width, while the drawing and hit-testing use the
        // view's own width.
        chartWidth = Dimension.getDisplayMetrics(context).widthPixels - getPaddingLeft() - getPaddingRight();
        barWidth = Dimension.dipToPx(barWidth, context);
        labelTextSize = Dimension.spToPx(labelTextSize, context);
        valueTextSize = Dimension.spToPx(valueTextSize, context);
        labelOffset = Dimension.dipToPx(labelOffset, context);
    }

    /**
     * A count of 0 throws ArithmeticException from the integer division.
     */
    public final void setBarCount(int i)
    {
        barCount = i;
        barGap = chartWidth / barCount - barWidth;
    }

    public final void setBarWidthDefault()
    {
        barWidth = 8;
        barWidth = Dimension.dipToPx(8F, getContext());
        barGap = chartWidth / barCount - barWidth;
    }

    public final void setBottomPaddingDefault()
    {
        bottomPadding = 8;
        bottomPadding = Dimension.dipToPx(8F, getContext());
    }

    public final void setValueTextSizeDefault()
    {
        valueTextSize = 12F;
        valueTextSize = Dimension.spToPx(12F, getContext());
    }

    public final void setBars(ArrayList arraylist)
    {
        bars = arraylist;
        postInvalidate();
        requestLayout();
    }

    protected void onDraw(Canvas canvas)
    {
        // Saved for isInsideBar, so hit-testing uses the height from the latest draw; before the
        // first draw it is 0.
        viewHeight = getHeight();
        Paint barPaint = new Paint();
        Paint labelPaint = new Paint();
        Paint valuePaint = new Paint();
        barPaint.setAntiAlias(true);
        labelPaint.setAntiAlias(true);
        valuePaint.setAntiAlias(true);
        if(bars != null && bars.size() > 0)
        {
            maxValue(bars);
            labelPaint.setTextSize(labelTextSize);
            valuePaint.setTextSize(valueTextSize);
            for(int i = 0; i < bars.size(); i++)
            {
                Bar bar = (Bar)bars.get(i);
                // Every segment spans from topY down to labelOffset above the bottom edge; only
                // its left edge and width vary.
                float startOffset = barStartX(i, bars);
                float barLeft = getPaddingLeft() + startOffset;
                float barRight = barLeft + scaleToWidth(bar.getValue(), bars);
                float barTop = topY;
                float barBottom = (float)viewHeight - labelOffset;
                labelPaint.setColor(bar.getFillColor());
                valuePaint.setColor(bar.getFillColor());
                // A selected segment whose highlight colour matches the deep or light sleep
                // resource is filled with that colour's focus variant, with both gradient ends the
                // same. Any other segment keeps its background-to-highlight gradient.
                int selected = selectedIndex;
                LinearGradient gradient;
                // the touched bar is drawn in its focus colour
                if(selected == i)
                    if(bar.getHighlightColor() == context.getResources().getColor(R.color.sleep_deep))
                        gradient = new LinearGradient(barLeft, barBottom, barRight, barTop, context.getResources().getColor(R.color.sleep_deep_focus), context.getResources().getColor(R.color.sleep_deep_focus), Shader.TileMode.CLAMP);
                    else
                    if(bar.getHighlightColor() == context.getResources().getColor(R.color.sleep_light))
                        gradient = new LinearGradient(barLeft, barBottom, barRight, barTop, context.getResources().getColor(R.color.sleep_light_focus), context.getResources().getColor(R.color.sleep_light_focus), Shader.TileMode.CLAMP);
                    else
                        gradient = new LinearGradient(barLeft, barBottom, barRight, barTop, bar.getBackgroundColor(), bar.getHighlightColor(), Shader.TileMode.CLAMP);
                else
                    gradient = new LinearGradient(barLeft, barBottom, barRight, barTop, bar.getBackgroundColor(), bar.getHighlightColor(), Shader.TileMode.CLAMP);
                barPaint.setShader(gradient);
                RectF rect = new RectF(barLeft, barTop, barRight, barBottom);
                // Plain rectangles, so neighbouring segments meet edge to edge without rounding.
                canvas.drawRect(rect, barPaint);
                if(bar.isBottomLabelShown())
                {
                    String s = bar.getBottomLabel();
                    if(s != null && s.length() > 0)
                    {
                        float textWidth = valuePaint.measureText(s);
                        // When the bar is marked, the text is right-aligned to the bar's end. The other
                        // branch's call result is unused, so the text starts at the bar's left.
                        if(bar.isMarked())
                            barLeft = barRight - textWidth;
                        else
                            bar.isLocked();
                        // The baseline is barBottom plus labelOffset, which is the view's bottom
                        // edge.
                        canvas.drawText(bar.getBottomLabel(), barLeft, barBottom + labelOffset, valuePaint);
                    }
                }
            }

        }
    }

    /**
     * Only a null list returns the start value; an empty one throws on get(0).
     */
    private static float maxValue(ArrayList arraylist)
    {
        float max = 1.401298E-045F;
        if(arraylist != null)
        {
            max = ((Bar)arraylist.get(0)).getValue();
            for(int i = 0; i < arraylist.size(); i++)
                if(max < ((Bar)arraylist.get(i)).getValue())
                    max = ((Bar)arraylist.get(i)).getValue();

        }
        return max;
    }

    /**
     * Returns the segment's left edge, before padding, as the sum of earlier values over the
     * total, times the width inside padding. Values 2, 3 and 5 across 1000 px put segment 2 at 5 /
     * 10 * 1000 = 500. A total of zero yields NaN instead of throwing.
     */
    private float barStartX(int i, ArrayList arraylist)
    {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float before;
        int j;
        float total;
        int k;
        if(arraylist != null && i > 0)
        {
            before = 0.0F;
            for(j = 1; j <= i; j++)
                before += ((Bar)arraylist.get(j - 1)).getValue();

        } else
        {
            before = 0.0F;
        }
        if(arraylist != null)
        {
            total = 0.0F;
            for(k = 0; k < arraylist.size(); k++)
                total += ((Bar)arraylist.get(k)).getValue();

        } else
        {
            total = 0.0F;
        }
        return (before / total) * width;
    }

    /**
     * Scales a value by the same ratio, so the 5 above becomes 500 px wide. Both methods re-sum
     * the whole list on each call.
     */
    private float scaleToWidth(float value, ArrayList arraylist)
    {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float total;
        if(arraylist != null)
        {
            total = 0.0F;
            for(int i = 0; i < arraylist.size(); i++)
                total += ((Bar)arraylist.get(i)).getValue();

        } else
        {
            total = 0.0F;
        }
        return (value / total) * width;
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // Actions 0, 1 and 2 are down, up and move. A down outside every segment returns false, so
        // this view gets no more events of that gesture. A move outside returns false but leaves
        // the last selection in place, and any other action, such as cancel, keeps the selection.
        switch(motionevent.getAction())
        {
        default:
            break;

        case 0:
            touchX = motionevent.getX();
            touchY = motionevent.getY();
            isTouchingBar = isInsideBar(touchX, touchY);
            if(!isTouchingBar)
                return false;
            if(touchListener != null)
                touchListener.onBarPressed(selectedIndex, selectedX);
            break;

        case 1:
            // The selection is cleared and the view redrawn only when a listener is set; without
            // one, the touched segment stays in its focus colour.
            if(touchListener != null)
            {
                touchListener.onTouchReleased();
                selectedX = 0;
                selectedIndex = -1;
                invalidate();
            }
            break;

        case 2:
            touchX = motionevent.getX();
            touchY = motionevent.getY();
            isTouchingBar = isInsideBar(touchX, touchY);
            if(!isTouchingBar)
                return false;
            if(touchListener != null)
                touchListener.onBarPressed(selectedIndex, selectedX);
            break;
        }
        return true;
    }

    private boolean isInsideBar(float x, float y)
    {
        // Accepts points within the segment's x range and up to 5 px above or below its vertical
        // span. The first matching index wins, so a shared edge picks the earlier segment. A hit
        // stores the centre, for example 750 for a segment spanning 500 to 1000, and the index,
        // then redraws.
        for(int i = 0; i < bars.size(); i++)
        {
            Bar bar = (Bar)bars.get(i);
            float left = barStartX(i, bars) + (float)getPaddingLeft();
            float right = left + scaleToWidth(bar.getValue(), bars);
            float top = topY;
            float bottom = (float)viewHeight - labelOffset;
            if(!(x >= left) || !(x <= right) || !(y >= top - 5F) || !(y <= bottom + 5F))
                continue;
            selectedX = (int)(left + (right - left) / 2.0F);
            selectedIndex = i;
            touchActive = true;
            invalidate();
            return true;
        }

        return false;
    }

    public final void setOnInsideTouchListener(OnInsideTouchListener oninsidetouchlistener)
    {
        touchListener = oninsidetouchlistener;
    }

    private int barCount;
    private float labelOffset;
    private float labelTextSize;
    private float valueTextSize;
    private int barWidth;
    private int barGap;
    private int chartWidth;
    private Context context;
    /**
     * topY is used in pixels as is, without the conversion the other sizes get.
     */
    private int topY;
    private int bottomPadding;
    private int viewHeight;
    private ArrayList bars;
    private int leftOffset;
    private int rightOffset;
    private OnInsideTouchListener touchListener;
    private boolean isTouchingBar;
    private boolean touchActive;
    private float touchX;
    private float touchY;
    private int selectedIndex;
    private int selectedX;

    /**
     * onBarPressed gets the hit segment's index and horizontal centre in view pixels on each down
     * or move inside a segment, and onTouchReleased is called on each up.
     */
    public interface OnInsideTouchListener
    {

        public abstract void onTouchReleased();

        public abstract void onBarPressed(int index, int centerX);
    }
}
