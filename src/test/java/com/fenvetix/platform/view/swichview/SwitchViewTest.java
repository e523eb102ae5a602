package com.fenvetix.platform.view.swichview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitchViewTest {

    private static void tap(SwitchView view) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aTapAsksTheListenerWhichFlipsTheSwitch() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        final StringBuilder asked = new StringBuilder();
        view.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView v) {
                asked.append("on ");
                v.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchView v) {
                asked.append("off ");
                // refused: the switch stays on
            }
        });
        tap(view);
        assertTrue(view.isOpened());
        tap(view);
        assertTrue(view.isOpened());
        assertEquals("on off ", asked.toString());
    }

    @Test
    public void withoutListenerATapFlipsIt() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        view.setOpened(true);
        tap(view);
        assertFalse(view.isOpened());
    }
}
