package com.fenvetix.cardwatch.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.request.health.HeartRateRequestFactory;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.platform.dao.HeartRateDao;
import com.landicorp.lklB3.LakalaBand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The heart-rate sync reads the rates the linked watch recorded, stores them for the heart-rate
 * screen and uploads them for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class SynchronizeHeatRateManagerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void storesTheRatesRecordedOnTheWatchAndUploadsThem() throws Exception {
        User user = server.register("13800000661");
        ApplicationEx app = HeartRateScreensTest.linkBand(user.getUserId());
        StubServerRule.as(user);
        String serial = DeviceManger.getInstance().getDevice().getSn();
        LakalaBand band = LakalaBand.getInstance(app);
        band.startRealTimeHeartRate();
        band.setPulse(75);
        band.stopRealTimeHeartRate();

        new SynchronizeHeatRateManager().startSync(app, user.getUserId(), serial, new SynchronizeHeatRateManager.SysDataLister() {
            @Override
            public void onSysDataFinished() {
            }
        });
        ArrayList stored = null;
        for (int i = 0; i < 500 && (stored == null || stored.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            stored = HeartRateDao.getInstance().queryPage(user.getUserId(), serial, 1, 10);
        }
        assertEquals(1, stored.size());
        assertEquals(75, ((HeartRateListBean) stored.get(0)).getMinimum());
        StubServerRule.waitFor(() -> {
            try {
                server.call(HeartRateRequestFactory.queryHeartRate(app, user.getUserId(), serial, "", "", 1, 20));
                return server.data().getJSONArray("HeartRateList").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
