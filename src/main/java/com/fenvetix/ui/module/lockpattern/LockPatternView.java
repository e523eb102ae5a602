package com.fenvetix.ui.module.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 grid of dots on which a gesture password is drawn. Touching and moving over dots joins
 * them in order (each dot once, and a dot lying halfway between two joined dots is joined too);
 * lifting the finger hands the drawn cells to the listener. setPattern shows given cells in a
 * display mode, e.g. Wrong after a failed try; clearPattern empties the grid.
 */
public class LockPatternView extends View
{
    public enum DisplayMode
    {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener
    {
        void onPatternDetected(List pattern);
    }

    /** One dot of the grid; the same row and column is always the same Cell. */
    public static final class Cell
    {
        private static final Cell[][] CELLS = new Cell[3][3];

        static
        {
            for (int r = 0; r < 3; r++)
            {
                for (int c = 0; c < 3; c++)
                {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column)
        {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column)
        {
            return CELLS[row][column];
        }

        public int getRow()
        {
            return row;
        }

        public int getColumn()
        {
            return column;
        }

        @Override
        public String toString()
        {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;

    public LockPatternView(Context context)
    {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternListener(OnPatternListener listener)
    {
        this.listener = listener;
    }

    public void clearPattern()
    {
        pattern.clear();
        for (boolean[] row : drawn)
        {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void setPattern(DisplayMode mode, List pattern)
    {
        clearPattern();
        for (Object o : pattern)
        {
            addCell((Cell) o);
        }
        displayMode = mode;
        invalidate();
    }

    private float cellWidth()
    {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight()
    {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column)
    {
        return getPaddingLeft() + cellWidth() * (column + .5f);
    }

    private float centerY(int row)
    {
        return getPaddingTop() + cellHeight() * (row + .5f);
    }

    /** The cell whose dot (the inner 70% of its square) is under the point, or null. */
    private Cell hitCell(float x, float y)
    {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0)
        {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row > 2 || column < 0 || column > 2)
        {
            return null;
        }
        if (Math.abs(x - centerX(column)) > w * .35f || Math.abs(y - centerY(row)) > h * .35f)
        {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell)
    {
        if (!pattern.isEmpty())
        {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.getRow() - last.getRow();
            int dc = cell.getColumn() - last.getColumn();
            if (dr % 2 == 0 && dc % 2 == 0)
            {
                Cell middle = Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                if (!drawn[middle.getRow()][middle.getColumn()])
                {
                    drawn[middle.getRow()][middle.getColumn()] = true;
                    pattern.add(middle);
                }
            }
        }
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // fall through: the first touch can already hit a dot
            case MotionEvent.ACTION_MOVE:
                Cell cell = hitCell(event.getX(), event.getY());
                if (cell != null && !drawn[cell.getRow()][cell.getColumn()])
                {
                    addCell(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty() && listener != null)
                {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int color = displayMode == DisplayMode.Wrong ? 0xffff3e3e : 0xffffffff;
        linePaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++)
        {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), linePaint);
        }
        float radius = Math.min(cellWidth(), cellHeight()) * .15f;
        for (int r = 0; r < 3; r++)
        {
            for (int c = 0; c < 3; c++)
            {
                dotPaint.setColor(drawn[r][c] ? color : 0x80ffffff);
                canvas.drawCircle(centerX(c), centerY(r), radius, dotPaint);
            }
        }
    }
}
