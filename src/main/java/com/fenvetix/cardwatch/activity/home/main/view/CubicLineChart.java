package com.fenvetix.cardwatch.activity.home.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.HeartRateListBean;

import java.util.List;

/**
 * Continuous heart rate chart: the record's samples (DataBean count = rate) joined by a smooth
 * cubic line, scaled between the lowest and highest rate.
 */
public class CubicLineChart extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List points;

    public CubicLineChart(Context context) {
        this(context, null);
    }

    public CubicLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CubicLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(0xffff5a5a);
    }

    public final void setData(HeartRateListBean bean) {
        points = bean == null ? null : bean.getItems();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || points.isEmpty()) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (Object o : points) {
            int rate = ((DataBean) o).getCount();
            min = Math.min(min, rate);
            max = Math.max(max, rate);
        }
        float range = Math.max(max - min, 1);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float stepX = points.size() > 1 ? width / (points.size() - 1) : 0;
        path.reset();
        float lastX = 0, lastY = 0;
        for (int i = 0; i < points.size(); i++) {
            float x = left + i * stepX;
            float y = top + height - (((DataBean) points.get(i)).getCount() - min) / range * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                float midX = (lastX + x) / 2;
                path.cubicTo(midX, lastY, midX, y, x, y);
            }
            lastX = x;
            lastY = y;
        }
        canvas.drawPath(path, linePaint);
    }
}
