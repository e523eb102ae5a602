package com.fenvetix.cardwatch.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.dao.HeartRateDao;
import com.landicorp.lklB3.LakalaBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The heart-rate sync reads the rates the linked watch recorded and stores them for the
 * heart-rate screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class SynchronizeHeatRateManagerTest {

    @Test
    public void storesTheRatesRecordedOnTheWatch() throws Exception {
        ApplicationEx app = HeartRateScreensTest.linkBand("u6");
        LakalaBand band = LakalaBand.getInstance(app);
        band.startRealTimeHeartRate();
        band.setPulse(75);
        band.stopRealTimeHeartRate();

        new SynchronizeHeatRateManager().startSync(app, "u6", DeviceManger.getInstance().getDevice().getSn(), new SynchronizeHeatRateManager.SysDataLister() {
            @Override
            public void onSysDataFinished() {
            }
        });
        ArrayList stored = null;
        for (int i = 0; i < 500 && (stored == null || stored.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            stored = HeartRateDao.getInstance().queryPage("u6", DeviceManger.getInstance().getDevice().getSn(), 1, 10);
        }
        assertEquals(1, stored.size());
        assertEquals(75, ((HeartRateListBean) stored.get(0)).getMinimum());
    }
}
