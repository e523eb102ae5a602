package com.fenvetix.cardwatch.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.library.util.DateUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.entity.SportsRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The hourly sport records read from the watch are stored and summed into the day the sport
 * screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeSportManagerTest {

    @Test
    public void storesTheWatchRecordsAsTheDaySummary() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u-sync\"}")));
        SportsRecord record = new SportsRecord();
        record.setDate(new Date());
        ArrayList hours = new ArrayList();
        for (int h = 0; h < 24; h++) {
            SportsRecord.SportsRecordHourItem item = new SportsRecord.SportsRecordHourItem();
            item.setSteps(h == 9 ? 500 : 0);
            item.setDistance(h == 9 ? 100 : 0);
            item.setActiveMinutes(h == 9 ? 30 : 0);
            item.setSedentaryMinutes(h == 9 ? 400 : 0);
            hours.add(item);
        }
        record.setHourItems(hours);
        ArrayList records = new ArrayList();
        records.add(record);

        final boolean[] saved = {false};
        SynchronizeSportManager manager = SynchronizeSportManager.getInstance();
        manager.setSaveDataCallBack(new SynchronizeSportManager.SaveDataCallBack() {
            @Override
            public void onSaved() {
                saved[0] = true;
            }
        });
        manager.saveRecords(RuntimeEnvironment.getApplication(), "u-sync", "W1", records);
        for (int i = 0; i < 100 && !saved[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }

        Sport day = HealthDataManager.getSportDay("u-sync", DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
        assertEquals(500, day.getWalkCount());
        assertEquals(100, day.getRunCount());
    }
}
