package com.fenvetix.cardwatch.common;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HealthSleepingDao;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.stubserver.StubServerRule;
import com.landicorp.lklB3.LakalaBand;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * Syncing a linked watch, as the home page does, reads the sport and sleep records it keeps, stores
 * them for the health screens and uploads them to the server.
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
    private static Boolean sync(ApplicationEx app, String userId) throws Exception {
        // a round an earlier test left running would keep this one from asking the server
        SynchronizeWatchManager.getInstance().requestInProgress = false;
        Outcome outcome = new Outcome();
        LinkWatchManager.getInstance().syncDeviceData(app, userId, "B3000001", outcome, outcome);
        return outcome.await();
    }

    @Test
    public void storesAndUploadsTheRecordsOfTheWatch() throws Exception {
        ApplicationEx app = HeartRateScreensTest.linkBand("u-sync1");
        User user = server.register("13800000611");
        LakalaBand band = LakalaBand.getInstance(app);
        // yesterday's records: the app holds back today's hours that are not over yet
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        band.setSysTime(yesterday);
        band.addSteps(9 * 12, 500);
        band.addSteps(9 * 12 + 1, 300);
        band.addSleep(2, 1, 0);
        band.addSleep(1, 3, 0);
        band.endDay();

        assertEquals(true, sync(app, user.getUserId()));

        String day = DateUtil.formatDate(yesterday, "yyyy-MM-dd");
        assertEquals(800, HealthDataManager.getSportDay(user.getUserId(), day).getWalkCount());
        assertEquals(2, HealthSleepingDao.getInstance().querySleepDays(new String[]{"userId", "terminalId", "date"},
                new String[]{user.getUserId(), "B3000001", day}, null, null, null, null, null, "date DESC").size());
        server.call(SportRequestFactory.querySportsHealth(app, user.getUserId(), "B3000001", "1", "", "", 1));
        JSONArray sports = server.data().getJSONArray("SportsList");
        int steps = 0;
        for (int i = 0; i < sports.length(); i++) {
            steps += sports.getJSONObject(i).optInt("WalkCount");
        }
        assertEquals(800, steps);
        server.call(SportRequestFactory.querySportsHealth(app, user.getUserId(), "B3000001", "2", "", "", 1));
        assertEquals(2, server.data().getJSONArray("HealthList").length());

        // once the first sleep download is done, later rounds take the new sleep path alone
        assertEquals(true, sync(app, user.getUserId()));
    }
}
