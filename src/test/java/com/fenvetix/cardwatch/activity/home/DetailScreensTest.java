package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.launcher.BusinessLauncher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The detail pages a message opens: the sport goal page and a text message. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Before
    public void signIn() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject().put("UserId", "u-s12a")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        // screens of earlier tests stay on the launcher's stack: a route then opens from the app
        BusinessLauncher.getInstance().goBack(Integer.MAX_VALUE);
    }

    @Test
    public void sportGoalPageShowsTheDayAndAnimatesUntilBack() throws Exception {
        JSONObject content = new JSONObject().put("sport", new JSONObject().put("step", "12000步/天")
                .put("distance", "8.4公里").put("calorie", "420千卡").put("getGoal", "1"));
        final HealthDetailSetpActivity activity = Robolectric.buildActivity(HealthDetailSetpActivity.class, new Intent()
                .putExtra("date", "2026-03-05").putExtra("content", content.toString())).setup().get();

        assertEquals("12000", text(activity, R.id.run_step_text));
        assertEquals("8.4", text(activity, R.id.run_kilometer_text));
        assertEquals("420", text(activity, R.id.run_largecalorie_text));
        assertEquals("恭喜你，运动达标啦！", text(activity, R.id.message));
        waitFor(() -> activity.frameIndex > 2);

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        int frame = activity.frameIndex;
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(frame, activity.frameIndex);
    }

    @Test
    public void textMessageOpensThroughItsRoute() {
        Intent intent = new Intent();
        intent.putExtra("title", "Maintenance");
        intent.putExtra("content", "The service pauses tonight.");
        assertTrue(BusinessLauncher.getInstance().launchActivity(".activity.home.MessageDetail", intent));
        Intent started = shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), started.getComponent().getClassName());

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, started).setup().get();
        assertEquals("Maintenance", text(detail, R.id.title));
        assertEquals("The service pauses tonight.", text(detail, R.id.content));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
