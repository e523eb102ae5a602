/*
 * Draws a bar chart from a list of Bar objects. Each bar is a rounded column filled with a
 * vertical gradient, with optional labels above the chart, above the bar and below it. Heights are
 * scaled against the largest value, so the tallest bar fills the view height minus two bottom
 * margins. Sizes are converted from dp and sp to pixels once, at construction. Horizontal layout
 * comes from the full screen width, not from the view's measured width.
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

public class SleepDetailChartView extends View {
    /**
     * Every element is cast to Bar in onDraw.
     */
    private ArrayList bars = new ArrayList();
    private int contentWidth;
    /**
     * Number of slots the content width is divided into; it only sizes barWidth.
     */
    private int barCount;
    private float bottomMargin;
    private float labelTextSize;
    private float valueTextSize;
    private int barSpacing;
    private boolean flag;
    private int labelOffset;
    private int barWidth;
    /**
     * Right edge of the last bar plus half a slot, recorded only when that bar's top label is
     * shown.
     */
    private int lastBarEnd;

    public SleepDetailChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        barCount = 7;
        bottomMargin = 25F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barSpacing = 10;
        flag = false;
        labelOffset = 10;
        init(context);
    }

    public SleepDetailChartView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        barCount = 7;
        bottomMargin = 25F;
        labelTextSize = 15F;
        valueTextSize = 9F;
        barSpacing = 10;
        flag = false;
        labelOffset = 10;
        init(context);
    }

    private void init(Context context) {
        // Screen width minus whatever padding exists at construction time.
        contentWidth = Dimension.getDisplayMetrics(context).widthPixels - getPaddingLeft() - getPaddingRight();
        barSpacing = Dimension.dipToPx(barSpacing, context);
        // barSpacing must already be in pixels here. For example, 1080 px of content and 10 dp at
        // density 3 give 1080 / 7 - 30 = 124.
        barWidth = contentWidth / barCount - barSpacing;
        labelTextSize = Dimension.spToPx(labelTextSize, context);
        valueTextSize = Dimension.spToPx(valueTextSize, context);
        bottomMargin = Dimension.dipToPx(bottomMargin, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        Paint barPaint = new Paint();
        Paint labelPaint = new Paint();
        Paint valuePaint = new Paint();
        barPaint.setAntiAlias(true);
        labelPaint.setAntiAlias(true);
        valuePaint.setAntiAlias(true);
        if (bars != null && bars.size() > 0) {
            float max = maxValue(bars);
            labelPaint.setTextSize(labelTextSize);
            valuePaint.setTextSize(valueTextSize);
            Paint.FontMetrics labelFontMetrics = labelPaint.getFontMetrics();
            valuePaint.getFontMetrics();
            for (int i = 0; i < bars.size(); i++) {
                Bar bar = (Bar) bars.get(i);
                float percent;
                // A maximum of zero or less gives every bar zero height, instead of dividing by
                // it.
                if (max <= 0) {
                    percent = 0;
                } else {
                    percent = bar.getValue() / max;
                }
                // Usable height is the view height minus one margin at the top and one at the
                // bottom. With height 400 and bottomMargin 75, the tallest bar gets 250 px.
                float barHeight = percent * Math.abs(height - bottomMargin * 2F);
                // Each bar starts half a slot in, plus one slot and one spacing per index, and its
                // drawn width is barSpacing. With barWidth 124, spacing 30 and no padding, bar 1
                // spans 216 to 246.
                float startX = barWidth / 2 + barWidth * i + barSpacing * i + getPaddingLeft();
                float endX = startX + barSpacing;
                float startY = height - barHeight - bottomMargin;
                float endY = height - bottomMargin;
                // Equal top and bottom means a zero-height bar; raising its top by labelOffset
                // pixels keeps a short stub visible.
                if (startY == endY) {
                    startY = startY - (float) labelOffset;
                } else if (startY - endY > (float) getPaddingTop() && startY - endY > barHeight)
                    startY -= getPaddingTop();
                else if (startY - endY < labelOffset)
                    startY = startY - (float) labelOffset;
                labelPaint.setColor(bar.getFillColor());
                valuePaint.setColor(bar.getFillColor());
                // The gradient runs from the background colour at the bottom-left corner to the
                // highlight colour at the top-right, and is clamped beyond that span.
                LinearGradient linearGradient = new LinearGradient(startX, endY, endX, startY, bar.getBackgroundColor(), bar.getHighlightColor(), android.graphics.Shader.TileMode.CLAMP);
                barPaint.setShader(linearGradient);
                RectF rectF = new RectF(startX, startY, endX, endY);
                // The corner radius is half of barSpacing, which is half the bar's width, so both
                // ends are fully rounded.
                canvas.drawRoundRect(rectF, barSpacing / 2, barSpacing / 2, barPaint);
                if (bar.isTopLabelShown()) {
                    String label = bar.getTopLabel();
                    if (label != null && label.length() > 0)
                        if (label.contains("\n")) {
                            // A multi-line top label is drawn one line per row from bottomMargin
                            // downward, each row lower by the font's bottom-minus-top height.
                            String as[] = label.split("\n");
                            for (int k = 0; k < as.length; k++) {
                                float f2 = labelPaint.measureText(as[k]);
                                canvas.drawText(as[k], startX - (f2 - barSpacing) / 2F, bottomMargin + (labelFontMetrics.bottom - labelFontMetrics.top) * k, labelPaint);
                            }
                        } else {
                            // Text is centred over the bar by shifting its start left by half the
                            // difference between the text width and the bar width.
                            float textLength = labelPaint.measureText(label);
                            canvas.drawText(label, startX - (textLength - barSpacing) / 2F, bottomMargin / 2F, labelPaint);
                        }
                    if (i == bars.size() - 1)
                        lastBarEnd = (int) ((float) (barWidth / 2) + endX);
                }
                if (bar.isValueLabelShown()) {
                    String value = bar.getValueLabel();
                    if (value != null && value.length() > 0) {
                        float textLength = valuePaint.measureText(value);
                        // Value text sits bottomMargin above the bar's top.
                        canvas.drawText(value, startX - (textLength - barSpacing) / 2F, startY - bottomMargin, valuePaint);
                    }
                }
                if (bar.isBottomLabelShown()) {
                    String label = bar.getBottomLabel();
                    if (label != null && label.length() > 0) {
                        float textLength = valuePaint.measureText(label);
                        // Bottom labels use the value paint's size and sit bottomMargin below the
                        // bar's base.
                        canvas.drawText(bar.getBottomLabel(), startX - (textLength - barSpacing) / 2F, bottomMargin + endY, valuePaint);
                    }
                }
            }

        }
    }

    private static float maxValue(ArrayList bars) {
        // Float.MIN_VALUE is the smallest positive float. A non-null list replaces it at once with
        // the first bar's value, so callers pass a non-empty list, as onDraw checks.
        float result = Float.MIN_VALUE;
        int i;
        if (bars != null) {
            result = ((Bar) bars.get(0)).getValue();
            for (i = 0; i < bars.size(); i++) {
                if (result < ((Bar) bars.get(i)).getValue()) {
                    result = ((Bar) bars.get(i)).getValue();
                }
            }
        }
        return result;
    }
}
