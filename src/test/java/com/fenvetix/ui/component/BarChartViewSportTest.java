package com.fenvetix.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetix.ui.module.holographlibrary.Bar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The sport chart shades the touched bar's column, and after resetSelection the caller's selected bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarChartViewSportTest {

    private static int shadeAt(View view, int x) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 2);
    }

    @Test
    public void touchedBarIsShadedUntilReset() {
        BarChartViewSport chart = new BarChartViewSport(RuntimeEnvironment.getApplication());
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        chart.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, width, 200);
        ArrayList bars = new ArrayList();
        for (int i = 0; i < 4; i++) {
            Bar bar = new Bar();
            bar.setValue(i);
            if (i == 0) {
                bar.select();
            }
            bars.add(bar);
        }
        chart.clearBars();
        chart.setBarCount(4);
        chart.setBars(bars);
        int slot = width / 4;

        assertNotEquals(0, shadeAt(chart, slot / 2));
        assertEquals(0, shadeAt(chart, slot * 2 + slot / 2));

        long now = SystemClock.uptimeMillis();
        chart.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slot * 2 + slot / 2, 100, 0));
        assertNotEquals(0, shadeAt(chart, slot * 2 + slot / 2));
        assertEquals(0, shadeAt(chart, slot / 2));

        chart.resetSelection();
        assertNotEquals(0, shadeAt(chart, slot / 2));
    }
}
