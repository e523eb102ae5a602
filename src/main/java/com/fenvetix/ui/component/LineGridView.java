package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that draws thin lines between its cells: below every cell and right of every cell
 * that is not last in its row.
 */
public class LineGridView extends GridView
{
    private final Paint linePaint = new Paint();

    public LineGridView(Context context)
    {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        linePaint.setColor(0xffe5e5e5);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        int columns = getNumColumns() > 0 ? getNumColumns() : 1;
        for (int i = 0; i < getChildCount(); i++)
        {
            View cell = getChildAt(i);
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            if ((i + 1) % columns != 0)
            {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
        }
    }
}
