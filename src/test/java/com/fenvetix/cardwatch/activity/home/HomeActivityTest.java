package com.fenvetix.cardwatch.activity.home;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.CardAndTokenInitActivity;
import com.fenvetix.cardwatch.activity.home.main.LifeFragment;
import com.fenvetix.cardwatch.activity.sportcircle.CircleMainActivity;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.component.TwoLineTextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The home opens on the tab its route asks for ("tab" extra) and shows that tab's fragment; its
 * first tab shows the day's sport figures stored in the sport day table; its card tab asks for the
 * watch while none is linked.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensTheTabAskedByTheRoute() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        // The business grid of the life tab reads the installed bundle's business.json.
        File business = new File(PackageFileManager.getInstance().getRootPath(), "business");
        business.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(business, "business.json"));
        out.write("{\"config\":[]}".getBytes("UTF-8"));
        out.close();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent("com.fenvetix.cardwatch.action.main").putExtra("tab", 2)).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab3).isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LifeFragment);
        assertNotNull(activity.findViewById(R.id.listView));
    }

    @Test
    public void homeTabShowsTodaysSportFromTheDatabase() throws Exception {
        signInWithTodaysSport();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent("com.fenvetix.cardwatch.action.main")).setup().get();
        TextView steps = (TextView) activity.findViewById(R.id.tv_stepcount);
        for (int i = 0; i < 50 && !"3456".equals(steps.getText().toString()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("3456", steps.getText().toString());
        assertEquals("120", ((TwoLineTextView) activity.findViewById(R.id.tv_calorie)).getSecondLineText());
        assertEquals("2.3", ((TwoLineTextView) activity.findViewById(R.id.tv_distance)).getSecondLineText());
    }

    @Test
    public void cardTabAsksToConnectTheWatchAndOpensTheCardInit() throws Exception {
        NoWatchRule.forget();
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000011\",\"UserId\":\"u11\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent("com.fenvetix.cardwatch.action.main").putExtra("tab", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("连接设备获取卡信息", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

        activity.findViewById(R.id.card_init_layout).performClick();
        Intent init = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CardAndTokenInitActivity.class.getName(), init.getComponent().getClassName());
        assertEquals(100, init.getIntExtra("connectAndInit", 0));
    }

    /** The "me" tab's join of the sport ranking fails (the server knows no session of this user): it shows the bind-device page. */
    @Test
    public void meTabShowsTheBindDevicePageWhenTheRankingJoinFails() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000021\",\"UserId\":\"u21\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        LklPreferences.getInstance().setString("13800000021u21", "0");

        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent("com.fenvetix.cardwatch.action.main").putExtra("tab", 3)).setup().get();
        waitFor(() -> activity.findViewById(R.id.empty_icon) != null);
        assertTrue(activity.findViewById(R.id.empty_icon).isShown());
        assertEquals("1", LklPreferences.getInstance().getString("13800000021u21"));
    }

    /** A circle of the home tab's circle row opens that circle's page. */
    @Test
    public void homeTabCircleOpensTheCirclePage() throws Exception {
        server.register("13800000031");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        File cover = File.createTempFile("cover", ".jpg");
        assertTrue(server.call(CircleRequestFactory.saveSportCircleInfo(ApplicationEx.getInstance(), cover.getPath(),
                "Runners", "", "1", "1", "8000", "1")).success);
        String circleId = server.data().getString("CircleId");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent("com.fenvetix.cardwatch.action.main")).setup().get();
        final ViewGroup circles = (ViewGroup) activity.findViewById(R.id.adContainer);
        waitFor(() -> circles.getChildCount() == 1);
        circles.getChildAt(0).performClick();
        Intent circle = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CircleMainActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(circleId, circle.getStringExtra("circleId"));
    }

    /** Signs u1 in with today's sport (3000 walked, 456 run steps, 2345 m, 120 kcal) stored. */
    static void signInWithTodaysSport() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        Sport sport = new Sport();
        sport.setUserId("u1");
        sport.setTerminalId("T1");
        sport.setDate(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
        sport.setWalkCount(3000);
        sport.setRunCount(456);
        sport.setDistance(2345);
        sport.setCalorie(120);
        HealthSportDao.getInstance().saveSport("lkl_sport_day", sport);
    }
}
