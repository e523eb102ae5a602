package com.fenvetix.ui.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetix.ui.pickerview.adapter.ArrayWheelAdapter;
import com.fenvetix.ui.pickerview.listener.OnItemSelectedListener;

/**
 * A vertical wheel of text items. The middle row is the current item; dragging moves the rows, and
 * on release the wheel settles on the row nearest the middle and reports it.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter adapter;
    private OnItemSelectedListener listener;
    private Paint textPaint;
    private Paint centerPaint;
    private int itemHeight;
    private int currentItem;
    /** How far, in px, the rows are dragged past the current item (positive towards later items). */
    private float scrollOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Sets the paints and the row height from the screen density; safe to call again.
     */
    public final void setup() {
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        centerPaint = new Paint(textPaint);
        centerPaint.setTextSize(18 * density);
        centerPaint.setColor(Color.BLACK);
    }

    public final void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        currentItem = clamp(currentItem);
        invalidate();
    }

    public final ArrayWheelAdapter getAdapter() {
        return adapter;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the item without reporting it; an index outside the items selects the nearest end.
     */
    public final void setCurrentItem(int index) {
        currentItem = clamp(index);
        scrollOffset = 0;
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, count() - 1));
    }

    /** Called when a drag settles on an item. */
    protected void onItemSelected(int index) {
        if (listener != null) {
            listener.onStepSelected(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * VISIBLE_ITEMS;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // A scrolling parent must not take the drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                // The rows stop at the first and the last item.
                scrollOffset = Math.max(-currentItem * itemHeight,
                        Math.min(scrollOffset, (count() - 1 - currentItem) * itemHeight));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentItem = clamp(currentItem + Math.round(scrollOffset / itemHeight));
                scrollOffset = 0;
                invalidate();
                onItemSelected(currentItem);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float textShift = -(centerPaint.descent() + centerPaint.ascent()) / 2;
        for (int i = 0; i < n; i++) {
            float y = centerY + (i - currentItem) * itemHeight - scrollOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            canvas.drawText(adapter.getItemText(i), centerX, y + textShift, center ? centerPaint : textPaint);
        }
        // Lines above and below the middle row mark the selection.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, textPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, textPaint);
    }
}
