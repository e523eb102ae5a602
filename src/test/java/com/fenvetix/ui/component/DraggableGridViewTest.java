package com.fenvetix.ui.component;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetix.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A long-pressed cell dragged onto the last slot of a row ends up there; the others move up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraggableGridViewTest {

    @Test
    public void dragReordersCells() {
        // Three columns of 100 px, as a layout would set them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numColumns, "3").addAttribute(R.attr.rowHeight, "100px").build();
        DraggableGridView grid = new DraggableGridView(RuntimeEnvironment.getApplication(), attrs);
        View a = new View(RuntimeEnvironment.getApplication());
        View b = new View(RuntimeEnvironment.getApplication());
        View c = new View(RuntimeEnvironment.getApplication());
        grid.addView(a);
        grid.addView(b);
        grid.addView(c);
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 100);

        touch(grid, MotionEvent.ACTION_DOWN, 50, 50);
        grid.onLongClick(grid);
        touch(grid, MotionEvent.ACTION_MOVE, 150, 50);
        touch(grid, MotionEvent.ACTION_MOVE, 290, 50);
        touch(grid, MotionEvent.ACTION_UP, 290, 50);

        assertSame(b, grid.getChildAt(0));
        assertSame(c, grid.getChildAt(1));
        assertSame(a, grid.getChildAt(2));
    }

    private static void touch(DraggableGridView grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.onTouch(grid, event);
        event.recycle();
    }
}
