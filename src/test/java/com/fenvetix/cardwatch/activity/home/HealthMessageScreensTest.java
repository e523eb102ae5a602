package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.TwoLineTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A health message opens its detail screen with the day's sport and sleep and the goal stamp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class HealthMessageScreensTest {

    @Test
    public void showsTheDayOfTheHealthMessage() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject().put("UserId", "u4")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        JSONObject content = new JSONObject()
                .put("sport", new JSONObject().put("title", "t").put("content", "c").put("step", "8000步/天")
                        .put("distance", "5.2公里").put("calorie", "300千卡").put("getGoal", "1"))
                .put("sleep", new JSONObject().put("title", "s").put("content", "c").put("totalSleep", "7小时")
                        .put("deepSleep", "2小时").put("shallowSleep", "5小时").put("getGoal", "0"));

        HealthDetailActivity activity = Robolectric.buildActivity(HealthDetailActivity.class, new Intent()
                .putExtra("date", "2026-03-05").putExtra("content", content.toString())).setup().get();

        assertEquals("8000", text(activity, R.id.step_count_view));
        assertEquals("5.2", text(activity, R.id.distance_view));
        assertEquals("300", text(activity, R.id.calorie_view));
        assertEquals("2小时", ((TwoLineTextView) activity.findViewById(R.id.deep_sleep_view)).getSecondLineText());
        assertEquals(View.GONE, activity.findViewById(R.id.sleep_stamp_view).getVisibility());
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
