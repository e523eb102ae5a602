package com.fenvetix.cardwatch.activity.home;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.GuideActivity;
import com.fenvetix.cardwatch.activity.home.main.SportActivity;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MenuMessage;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.MenuMessageDao;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.dialog.SelectDialog;
import com.fenvetix.ui.slidingmenu.SlidingMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The older sliding-menu home's screens, which nothing in the app opens: each fragment is shown in
 * the home activity (they all take it as their host) and SlidingBaseActivity and SportActivity are
 * launched directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingHomeScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    private User user;

    private HomeActivity show(Class<?> fragment) throws Exception {
        user = server.register("13800020001");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        return host(fragment);
    }

    /** The home without a tab (tab -1), showing the given screen in its container. */
    private static HomeActivity host(Class<?> fragment) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tab", -1)).setup().get();
        home.switchFragment(0, "", fragment.getName(), new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** u1 signed in with today's sport stored under the watch T1, which is linked. */
    private static void linkWatchWithTodaysSport() throws Exception {
        HomeActivityTest.signInWithTodaysSport();
        Device watch = new Device();
        watch.setUserId("u1");
        watch.setAddress("AA:BB:CC:DD:EE:01");
        watch.setSn("T1");
        DeviceDao.getInstance().saveDevice(watch);
    }

    @Test
    public void homeRingShowsTodaysStepsOfTheLinkedWatch() throws Exception {
        linkWatchWithTodaysSport();
        HomeActivity home = host(HomeFragment.class);

        waitFor(() -> "3456".equals(text(home, R.id.step_amount)));
        assertEquals(home.getString(R.string.menu_item_home), text(home, R.id.nav_item_center));
    }

    @Test
    public void sportScreenShowsTheDaysSummary() throws Exception {
        linkWatchWithTodaysSport();
        HomeActivity home = host(SportFragment.class);
        TwoLineTextView walking = (TwoLineTextView) home.findViewById(R.id.stepFourthText);
        waitFor(() -> home.getString(R.string.walking_time).equals(walking.getFirstLineText()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.walking_text_layout).getVisibility());
    }

    @Test
    public void menuListsTheScreensAndOpensTheHome() throws Exception {
        HomeActivity home = show(MenuFragment.class);
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.layout_left_menu)).getChildCount());
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void deviceScreenTellsTheWatchIsNotConnected() throws Exception {
        HomeActivity home = show(DeviceFragment.class);
        waitFor(() -> home.getString(R.string.device_not_connect).equals(text(home, R.id.device_prompt)));
        assertFalse(home.findViewById(R.id.notify_setting).isEnabled());
    }

    @Test
    public void cardScreenAsksToLinkTheWatch() throws Exception {
        File business = new File(PackageFileManager.getInstance().getRootPath(), "business");
        business.mkdirs();
        write(new File(business, "business.json"), "{\"config\":[]}");
        write(new File(business, "tag.json"), "{\"config\":{}}");
        HomeActivity home = show(CardFragment.class);

        waitFor(() -> home.findViewById(R.id.card_link_layout).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.card_link_prompt), text(home, R.id.link_prompt));
    }

    @Test
    public void taxiBusinessOpensItsPageWithTheFix() throws Exception {
        File business = new File(PackageFileManager.getInstance().getRootPath(), "business");
        new File(business, "drawable-xxhdpi").mkdirs();
        write(new File(business, "drawable-xxhdpi/taxi.png"), "icon");
        write(new File(business, "business.json"), "{\"config\":[{\"id\":\"diditaxi\",\"name\":\"Taxi\","
                + "\"icon\":\"taxi\",\"parameter\":{\"url\":\"http://127.0.0.1/taxi?a=1\"}}]}");
        write(new File(business, "tag.json"), "{\"config\":{}}");
        ApplicationEx app = ApplicationEx.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        gps.simulateLocation(fix);
        HomeActivity home = show(CardFragment.class);
        GridView grid = (GridView) home.findViewById(R.id.gvBusiness);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        grid.performItemClick(null, 0, 0);
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = page[0] != null ? page[0] : shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("http://127.0.0.1/taxi?a=1&fromlat=30.5&fromlng=114.25", page[0].getStringExtra("url"));
    }

    @Test
    public void walletShowsTheBalanceFromTheServer() throws Exception {
        HomeActivity home = show(WalletFragment.class);
        waitFor(() -> home.findViewById(R.id.ll_balance).getVisibility() == View.VISIBLE);
        assertEquals("0.00", text(home, R.id.balance));
    }

    @Test
    public void settingAndUserScreensShowTheUser() throws Exception {
        HomeActivity home = show(SettingFragment.class);
        assertEquals("13800020001", text(home, R.id.user_mobile));

        home.findViewById(R.id.rl_user_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800020001", ((LabelItemView) home.findViewById(R.id.phone)).getContentTextView().getText().toString());
    }

    @Test
    public void settingsWelcomePageOpensTheGuide() throws Exception {
        HomeActivity home = show(SettingFragment.class);
        home.findViewById(R.id.welcome_page).performClick();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void userWithoutABirthdayChangesTheSex() throws Exception {
        HomeActivity home = show(SettingFragment.class);
        home.findViewById(R.id.rl_user_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.sex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectDialog dialog = (SelectDialog) home.getSupportFragmentManager().findFragmentByTag("base_dialog");
        ListView options = (ListView) dialog.getView().findViewById(com.fenvetix.ui.R.id.id_data_list);
        options.performItemClick(null, 0, 0);
        waitFor(() -> "0".equals(server.user(user.getUserId()).optString("Sex")));
    }

    @Test
    public void messageScreenListsTheStoredMessages() throws Exception {
        HomeActivity home = show(BuyFragment.class);
        MenuMessage message = new MenuMessage();
        message.msgId = "m1";
        message.userId = user.getUserId();
        message.title = "hello";
        message.createTime = "2026-01-02 10:00:00";
        MenuMessageDao.getInstance().save(message);
        home.switchFragment(4, "", MessageFragment.class.getName(), new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> "共1条".equals(text(home, R.id.message_num)));
    }

    @Test
    public void buyScreenDialsTheSalesNumber() throws Exception {
        HomeActivity home = show(BuyFragment.class);
        home.findViewById(R.id.call_sale_phone).performClick();

        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertTrue(dial.getData().toString().endsWith(home.getString(R.string.service_phone_number)));
    }

    @Test
    public void slidingActivityKeepsItsMenuBehindTheContentAndBackClosesIt() throws Exception {
        SlidingBaseActivity activity = Robolectric.buildActivity(SlidingBaseActivity.class).setup().get();
        View menu = View.inflate(activity, R.layout.home_menu, null);
        activity.setBehindContentView(menu);
        assertEquals(menu.findViewById(R.id.item_setting), activity.findViewById(R.id.item_setting));

        SlidingMenu sliding = (SlidingMenu) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        sliding.toggle();
        assertTrue(sliding.isMenuShowing());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(sliding.isMenuShowing());
    }

    @Test
    public void sportActivitySignsTheUserIn() throws Exception {
        user = server.register("13800020002");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        assertEquals(sport.getString(R.string.title_sport), text(sport, R.id.title));

        sport.findViewById(R.id.home_main_signIn).performClick();
        waitFor(() -> server.user(user.getUserId()).optInt("SignDays") == 1);
        // the day's status, asked after signing, keeps a second tap from signing again
        waitFor(() -> {
            sport.findViewById(R.id.home_main_signIn).performClick();
            return "\u60a8\u4eca\u5929\u5df2\u7ecf\u7b7e\u5230\uff01".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(1, server.user(user.getUserId()).optInt("SignDays"));
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
