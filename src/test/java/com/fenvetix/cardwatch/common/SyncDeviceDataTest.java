package com.fenvetix.cardwatch.common;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HealthSleepingDao;
import com.fenvetix.platform.dao.HeartRateDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.request.health.HeartRateRequestFactory;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.stubserver.StubServerRule;
import com.landicorp.lklB3.LakalaBand;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;

/**
 * The home, opened with a watch linked, syncs it: it reads the sport, sleep and heart-rate records
 * the watch keeps, stores them for the health screens and uploads them to the server, all under the
 * watch's serial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class SyncDeviceDataTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    @Rule
    public StubServerRule server = new StubServerRule();

    /** What a sync round reports to the home page's listeners: true on success, false on failure. */
    static class Outcome implements LinkWatchManager.SearchListener, LinkWatchManager.OnErrorListener {
        private Boolean result;

        public void handle(LinkWatchManager.SEARCH_LIST_STATUS status) {
            result = true;
        }

        public void onError(Object obj) {
            result = false;
        }

        Boolean await() throws InterruptedException {
            waitFor(() -> result != null);
            return result;
        }
    }

    /** Syncs as the home page does. */
    private static Boolean sync(ApplicationEx app, String userId, String serial) throws Exception {
        // a round an earlier test left running would keep this one from asking the server
        SynchronizeWatchManager.getInstance().requestInProgress = false;
        Outcome outcome = new Outcome();
        LinkWatchManager.getInstance().syncDeviceData(app, userId, serial, outcome, outcome);
        return outcome.await();
    }

    @Test
    public void theHomeStoresAndUploadsTheRecordsOfTheWatchUnderItsSerial() throws Exception {
        User user = server.register("13800000611");
        ApplicationEx app = HeartRateScreensTest.linkBand(user.getUserId());
        app.getSession().setUser(user);
        String serial = DeviceManger.getInstance().getDevice().getSn();
        LakalaBand band = LakalaBand.getInstance(app);
        // the day before: a night of two sleep states
        band.setSysTime(new Date(System.currentTimeMillis() - 48 * 3600 * 1000L));
        band.addSleep(2, 1, 0);
        band.addSleep(1, 3, 0);
        band.endDay();
        // yesterday's records: the app holds back today's hours that are not over yet
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        band.setSysTime(yesterday);
        band.addSteps(9 * 12, 500);
        band.addSteps(9 * 12 + 1, 300);
        band.addSleep(2, 1, 0);
        band.addSleep(1, 3, 0);
        band.endDay();
        band.startRealTimeHeartRate();
        band.setPulse(75);
        band.stopRealTimeHeartRate();

        // the home syncs the phone's own steps first, under the phone's id, then the linked watch
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        SynchronizeWatchManager.getInstance().requestInProgress = false;
        Robolectric.buildActivity(HomeActivity.class, new Intent("com.fenvetix.cardwatch.action.main")).setup();
        final String day = DateUtil.formatDate(yesterday, "yyyy-MM-dd");
        waitFor(() -> HealthSleepingDao.getInstance().querySleepDays(new String[]{"userId", "terminalId", "date"},
                new String[]{user.getUserId(), serial, day}, null, null, null, null, null, "date DESC").size() == 2
                && HeartRateDao.getInstance().queryPage(user.getUserId(), serial, 1, 10).size() == 1
                && HealthDataManager.getSportDay(user.getUserId(), day).getWalkCount() == 800);

        // what reached the server under the serial: the steps, the four sleep records and the rate
        String uploaded = "";
        for (int round = 0; round < 200 && !"800/4/1".equals(uploaded); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            uploaded = onServer(app, user.getUserId(), serial);
        }
        assertEquals("800/4/1", uploaded);

        // once the first sleep download is done, later rounds take the new sleep path alone
        assertEquals(true, sync(app, user.getUserId(), serial));
        // the band has dropped the days read, all but the last (the sleep task keeps it), and the
        // next round uploads none again
        assertEquals("DF41", com.fenvetix.library.util.StringUtil.bytesToHex(band.getTLVData(0xDF5F)));
        assertEquals("800/4/1", onServer(app, user.getUserId(), serial));
    }

    /** The steps, sleep records and heart rates the server holds under the serial, as "steps/sleeps/rates". */
    private String onServer(ApplicationEx app, String userId, String serial) throws Exception {
        server.call(SportRequestFactory.querySportsHealth(app, userId, serial, "1", "", "", 1));
        JSONArray sports = server.data().getJSONArray("SportsList");
        int steps = 0;
        for (int i = 0; i < sports.length(); i++) {
            steps += sports.getJSONObject(i).optInt("WalkCount");
        }
        server.call(SportRequestFactory.querySportsHealth(app, userId, serial, "2", "", "", 1));
        int sleeps = server.data().getJSONArray("HealthList").length();
        server.call(HeartRateRequestFactory.queryHeartRate(app, userId, serial, "", "", 1, 10));
        return steps + "/" + sleeps + "/" + server.data().getJSONArray("HeartRateList").length();
    }
}
