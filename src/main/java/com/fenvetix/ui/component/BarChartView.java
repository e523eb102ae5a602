/*
 * Draws a vertical bar chart: each Bar from setBars becomes a rounded, gradient-filled column
 * scaled against the largest value, with optional top, value and bottom labels. Sizes are
 * converted through Dimension once in the constructors. The setters recompute barGap from
 * chartWidth, barCount and barWidth, so the horizontal layout follows from those three. onDraw
 * creates its paints anew on each call and lays the bars out left to right by index.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.module.holographlibrary.Bar;

import java.util.ArrayList;

public class BarChartView extends View
{

    public BarChartView(Context context)
    {
        super(context);
        barCount = 7;
        bottomMargin = 25F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barWidth = 10;
        highlighted = false;
        topOffset = 10;
        bars = new ArrayList();
        initDimensions(context);
    }

    public BarChartView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        barCount = 7;
        bottomMargin = 25F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barWidth = 10;
        highlighted = false;
        topOffset = 10;
        bars = new ArrayList();
        initDimensions(context);
    }

    public BarChartView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        barCount = 7;
        bottomMargin = 25F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barWidth = 10;
        highlighted = false;
        topOffset = 10;
        bars = new ArrayList();
        initDimensions(context);
    }

    private void initDimensions(Context context)
    {
        // chartWidth comes from the display width less padding, not from the view's measured
        // width. barGap is each bar's slot minus the bar, in integer arithmetic: with chartWidth
        // 1080, 7 bars and a 30 px bar, 1080 / 7 = 154 and the gap is 124.
        chartWidth = Dimension.getDisplayMetrics(context).widthPixels - getPaddingLeft() - getPaddingRight();
        barWidth = Dimension.dipToPx(barWidth, context);
        barGap = chartWidth / barCount - barWidth;
        labelTextSize = Dimension.spToPx(labelTextSize, context);
        valueTextSize = Dimension.spToPx(valueTextSize, context);
        bottomMargin = Dimension.dipToPx(bottomMargin, context);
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

    public final void setTopOffsetDefault()
    {
        topOffset = 8;
        topOffset = Dimension.dipToPx(8F, getContext());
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
        int height = getHeight();
        Paint barPaint = new Paint();
        Paint labelPaint = new Paint();
        Paint valuePaint = new Paint();
        barPaint.setAntiAlias(true);
        labelPaint.setAntiAlias(true);
        valuePaint.setAntiAlias(true);
        // Returns before drawing anything when there are no bars, because maxValue needs at least
        // one.
        if(bars == null || bars.size() <= 0)
            return;
        float maxBarValue = maxValue(bars);
        labelPaint.setTextSize(labelTextSize);
        valuePaint.setTextSize(valueTextSize);
        Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
        valuePaint.getFontMetrics();
        int index = 0;
        do
        {
            if(index >= bars.size())
                return;
            Bar bar = (Bar)bars.get(index);
            float barHeight;
            float barRight;
            float barTop;
            float barLeft;
            // A largest value of zero or below gives every bar height 0. Otherwise the height is
            // the value's share of the largest times the height less twice bottomMargin. With
            // height 400, bottomMargin 50, value 5 and maximum 10, the bar is 150 tall and spans
            // 200 down to 350 before the adjustment below.
            if(maxBarValue <= 0.0F)
                barHeight = 0.0F;
            else
                barHeight = (bar.getValue() / maxBarValue) * Math.abs((float)height - bottomMargin * 2.0F);
            // Each bar starts half a gap in, then adds one gap and one bar width per earlier
            // index: with gap 124, bar 30 and left padding 60, bar 2 starts at 62 + 248 + 60 + 60
            // = 430.
            barLeft = (float)(barGap / 2 + barGap * index) + (float)barWidth * (float)index + (float)getPaddingLeft();
            barRight = barLeft + (float)barWidth;
            barTop = ((float)height - barHeight) - bottomMargin;
            float barBottom = (float)height - bottomMargin;
            // A zero-height bar is raised by topOffset so it still shows. For values of zero or
            // more, barTop - barBottom equals minus barHeight. So the paddingTop branch can apply
            // only to negative values, and every bar with a positive height is also lengthened
            // upward by topOffset.
            if(barTop == barBottom)
            {
                barTop -= topOffset;
            } else
            if(barTop - barBottom > (float)getPaddingTop() && barTop - barBottom > barHeight)
                barTop -= getPaddingTop();
            else
            if(barTop - barBottom < topOffset)
                barTop -= topOffset;
            labelPaint.setColor(bar.getFillColor());
            valuePaint.setColor(bar.getFillColor());
            // The gradient runs from the background colour at the bottom-left to the highlight
            // colour at the top-right, and a corner radius of half the bar width rounds both ends.
            LinearGradient gradient = new LinearGradient(barLeft, barBottom, barRight, barTop, bar.getBackgroundColor(), bar.getHighlightColor(), Shader.TileMode.CLAMP);
            barPaint.setShader(gradient);
            RectF rect = new RectF(barLeft, barTop, barRight, barBottom);
            int radius = barWidth / 2;
            canvas.drawRoundRect(rect, radius, radius, barPaint);
            if(bar.isTopLabelShown())
            {
                String label = bar.getTopLabel();
                // Top labels sit in the top margin, centred on the bar by shifting x left by half
                // the difference between text and bar width. One line is drawn at half of
                // bottomMargin; split lines start at bottomMargin and step down one font line
                // height each.
                if(label != null && label.length() > 0)
                    if(label.contains("\n"))
                    {
                        String lines[] = label.split("\n");
                        int line = 0;
                        while(line < lines.length) 
                        {
                            float lineWidth = labelPaint.measureText(lines[line]);
                            canvas.drawText(lines[line], barLeft - (lineWidth - (float)barWidth) / 2.0F, bottomMargin + (float)line * (labelMetrics.bottom - labelMetrics.top), labelPaint);
                            line++;
                        }
                    } else
                    {
                        float labelWidth = labelPaint.measureText(label);
                        canvas.drawText(label, barLeft - (labelWidth - (float)barWidth) / 2.0F, bottomMargin / 2.0F, labelPaint);
                    }
                // lastBarX, half a gap past the last bar's right edge, is recorded only when that
                // bar's top label is shown.
                if(index == bars.size() - 1)
                    lastBarX = (int)(barRight + (float)(barGap / 2));
            }
            if(bar.isValueLabelShown())
            {
                String topText = bar.getValueLabel();
                if(topText != null && topText.length() > 0)
                {
                    float topTextWidth = valuePaint.measureText(topText);
                    // The value label's baseline sits bottomMargin above the bar's top, and the
                    // bottom label's baseline sits bottomMargin below its base.
                    canvas.drawText(topText, barLeft - (topTextWidth - (float)barWidth) / 2.0F, barTop - bottomMargin, valuePaint);
                }
            }
            if(bar.isBottomLabelShown())
            {
                String bottomText = bar.getBottomLabel();
                if(bottomText != null && bottomText.length() > 0)
                {
                    float bottomTextWidth = valuePaint.measureText(bottomText);
                    canvas.drawText(bar.getBottomLabel(), barLeft - (bottomTextWidth - (float)barWidth) / 2.0F, barBottom + bottomMargin, valuePaint);
                }
            }
            index++;
        } while(true);
    }

    private static float maxValue(ArrayList arraylist)
    {
        // The start value is returned only for a null list; otherwise the first bar's value seeds
        // the scan, so an empty list throws.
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

    private int barCount;
    private float bottomMargin;
    private float labelTextSize;
    private float valueTextSize;
    int barWidth;
    int barGap;
    private boolean highlighted;
    private int chartWidth;
    private int lastBarX;
    private int topOffset;
    ArrayList bars;
}
