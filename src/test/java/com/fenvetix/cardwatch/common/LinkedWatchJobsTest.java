package com.fenvetix.cardwatch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.device.entity.SportsRecord;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/**
 * The jobs a linked watch starts: its records are saved, sport and sleep together, and the save is
 * reported once both have been stored; its connection makes the app ask the server for firmware.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class LinkedWatchJobsTest {

    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    @Test
    public void reportsTheSaveOnceSportAndSleepAreStored() throws Exception {
        ApplicationEx app = HeartRateScreensTest.linkBand("u-watchsave");
        SportsRecord record = new SportsRecord();
        record.setDate(new Date());
        ArrayList hours = new ArrayList();
        for (int h = 0; h < 24; h++) {
            SportsRecord.SportsRecordHourItem item = new SportsRecord.SportsRecordHourItem();
            item.setSteps(h == 10 ? 800 : 0);
            hours.add(item);
        }
        record.setHourItems(hours);
        ArrayList records = new ArrayList();
        records.add(record);

        final int[] saved = {0};
        SynchronizeWatchManager manager = SynchronizeWatchManager.getInstance();
        manager.setSaveCallBack(new SynchronizeWatchManager.SaveDataCallBack() {
            @Override
            public void onSaveSuccess() {
                saved[0]++;
            }

            @Override
            public void onSaveFailed() {
                saved[0] = -1;
            }
        });
        manager.syncRecords(app, "u-watchsave", "B3000001", records);
        manager.uploadRecords(app, "u-watchsave", "B3000001", new ArrayList());
        for (int i = 0; i < 300 && saved[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        manager.setSaveCallBack(null);

        assertEquals(1, saved[0]);
        Sport day = HealthDataManager.getSportDay("u-watchsave", DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
        assertEquals(800, day.getWalkCount());
    }

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aConnectedWatchIsCheckedForFirmware() throws Exception {
        ApplicationEx app = HeartRateScreensTest.linkBand("u-watchstate");
        server.register("13800000512");
        final Boolean[] checked = {null};
        FirmwareUpdateManager.getInstance().setCheckUpdateCallBack(new FirmwareUpdateManager.CheckUpdateCallBack() {
            @Override
            public void onCheckFinished(boolean success) {
                checked[0] = success;
            }
        });
        // the watch's link service broadcasts it; the manifest's WatchConnectStateReceiver takes it
        app.sendBroadcast(new android.content.Intent("com.fenvetix.cardwath.apduexecutor.action.auto_connected"));
        for (int i = 0; i < 300 && checked[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        FirmwareUpdateManager.getInstance().setCheckUpdateCallBack(null);

        assertEquals(Boolean.TRUE, checked[0]);
        assertTrue(!FirmwareUpdateManager.getInstance().hasUpdate());
    }
}
