package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The sport day screen shows the day's steps, distance and calories stored in the sport day table.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDayActivityTest {

    @Test
    public void showsTodaysStepsFromTheDatabase() throws Exception {
        HomeActivityTest.signInWithTodaysSport();

        SportDayActivity activity = Robolectric.buildActivity(SportDayActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        TextView steps = (TextView) activity.findViewById(R.id.tv_step_count);
        for (int i = 0; i < 50 && !"3456".equals(steps.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("3456", steps.getText().toString());
        assertEquals("2.35", ((TextView) activity.findViewById(R.id.tv_dis)).getText().toString());
        assertEquals("120.0", ((TextView) activity.findViewById(R.id.tv_cal)).getText().toString());
    }
}
