package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Divider line: fills its bounds with the line colour, so its width and height set the line's
 * length and thickness.
 */
public class LineShape extends View
{
    private final Paint paint = new Paint();

    public LineShape(Context context)
    {
        this(context, null);
    }

    public LineShape(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(0xffdddddd);
    }

    public void setLineColor(int color)
    {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
