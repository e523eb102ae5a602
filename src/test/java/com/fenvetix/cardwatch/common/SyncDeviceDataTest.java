package com.fenvetix.cardwatch.common;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.newland.me.B1Watch;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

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
 * The home, opened with a watch linked (a B3 band or a B1 watch), syncs it: it reads the sport,
 * sleep and heart-rate records the watch keeps, stores them for the health screens and uploads them
 * to the server, all under the watch's serial.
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

        openHome(app);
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

    @Test
    public void theHomeSyncsALinkedB1WatchUnderItsSerial() throws Exception {
        User user = server.register("13800000612");
        ApplicationEx app = HeartRateScreensTest.linkWatch(user.getUserId(), "LAKALAB1-4499", "C0:11:22:33:44:99");
        app.getSession().setUser(user);
        B1Watch watch = B1Watch.find("C0:11:22:33:44:99");
        String serial = DeviceManger.getInstance().getDevice().getSn();
        assertEquals(watch.getSerialNumber(), serial);
        // yesterday's records as the watch keeps them: 600 steps in the hour from 9, a night's sleep
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        String date = DateUtil.formatDate(yesterday, "yyyyMMdd");
        byte[] sport = new byte[4 + 24 * 10];
        byte[] sleep = new byte[4 + 24];
        System.arraycopy(ISOUtils.hex2byte(date), 0, sport, 0, 4);
        System.arraycopy(ISOUtils.hex2byte(date), 0, sleep, 0, 4);
        sport[4 + 9 * 10] = 0x02;
        sport[4 + 9 * 10 + 1] = 0x58;
        sleep[4 + 1] = 0x55;
        sleep[4 + 2] = (byte) 0xAA;
        TLVPackage records = ISOUtils.newTlvPackage();
        records.append(0xDF21, sport);
        records.append(0xDF3F, new byte[]{(byte) 0xDF, 0x21});
        records.append(0xDF41, sleep);
        records.append(0xDF5F, new byte[]{(byte) 0xDF, 0x41});
        watch.setSettings(records.pack());

        openHome(app);
        // what the home stored reaches the server under the serial (the B1 keeps no heart rates)
        String uploaded = "";
        for (int round = 0; round < 200 && !uploaded.matches("600/[1-9].*"); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            uploaded = onServer(app, user.getUserId(), serial);
        }
        assertTrue(uploaded, uploaded.matches("600/[1-9][0-9]*/0"));
    }

    /** Opens the home as the app does, which syncs the phone's own steps (under its id) and then the linked watch. */
    private static void openHome(ApplicationEx app) {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        SynchronizeWatchManager.getInstance().requestInProgress = false;
        // a home opened less than 5 s before only shows the state: this one is the first
        HomeActivity.lastRefreshTime = 0;
        Robolectric.buildActivity(HomeActivity.class, new Intent("com.fenvetix.cardwatch.action.main")).setup();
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
