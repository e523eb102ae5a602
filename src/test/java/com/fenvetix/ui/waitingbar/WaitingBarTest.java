package com.fenvetix.ui.waitingbar;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A waiting bar steps its dot while shown and stops once it leaves its window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaitingBarTest {

    @Test
    public void detachedBarStopsStepping() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaitingBar bar = new WaitingBar(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        content.removeView(bar);
        ImageView dot = bar.selectedDot;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertSame(dot, bar.selectedDot);
    }
}
