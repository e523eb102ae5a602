package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.common.SynchronizeSleepManagerNew;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.entity.SleepNewRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A night read from the watch is stored and analysed by the sleep manager, then shown with its
 * rating on the sleep day screen and summed on the sleep week screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class SleepScreensTest {

    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    static LDSleepRecord.LDSleepRecordItem item(LDSleepRecord.LDSleepStatus status, int from, int to) {
        LDSleepRecord.LDSleepRecordItem item = new LDSleepRecord.LDSleepRecordItem();
        item.setSleepStatus(status);
        item.setStartHour((byte) from);
        item.setStartMinute((byte) 0);
        item.setEndHour((byte) to);
        item.setEndMinute((byte) 0);
        return item;
    }

    /** Syncs a night read from the watch (2 h deep, then 3 h light) and returns its date. */
    static String syncNight() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject().put("UserId", "u2")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DAY_OF_MONTH, -1);
        LDSleepRecord record = new LDSleepRecord();
        record.setYear((short) night.get(Calendar.YEAR));
        record.setMonth((byte) (night.get(Calendar.MONTH) + 1));
        record.setDayOfMonth((byte) night.get(Calendar.DAY_OF_MONTH));
        ArrayList items = new ArrayList();
        items.add(item(LDSleepRecord.LDSleepStatus.SLEEP_STATUS_DEEP, 1, 3));
        items.add(item(LDSleepRecord.LDSleepStatus.SLEEP_STATUS_LIGHT, 3, 6));
        record.setSleepRecordItems(items);
        ArrayList records = new ArrayList();
        records.add(SleepNewRecord.fromRecord(record));

        final boolean[] saved = {false};
        SynchronizeSleepManagerNew manager = SynchronizeSleepManagerNew.getInstance();
        manager.setSaveDataCallBack(new SynchronizeSleepManagerNew.SaveDataCallBack() {
            @Override
            public void onSaveComplete() {
                saved[0] = true;
            }
        });
        manager.syncSleepDataAsync(RuntimeEnvironment.getApplication(), "u2", "W1", records);
        for (int i = 0; i < 200 && !saved[0]; i++) {
            idle(10);
        }
        assertTrue(saved[0]);
        // the user's linked watch, whose records the sleep screens show
        Device watch = new Device();
        watch.setSn("W1");
        watch.setAddress("00:11:22:33:44:77");
        watch.setUserId("u2");
        watch.save();
        return DateUtil.formatDate(night.getTime(), "yyyy-MM-dd");
    }

    @Test
    public void dayScreenRatesTheNightSyncedFromTheWatch() throws Exception {
        SleepDayActivity activity = Robolectric.buildActivity(SleepDayActivity.class, new Intent()
                .putExtra("type", 1).putExtra("date", syncNight())).setup().get();
        idle(800);

        assertEquals("2", text(activity, R.id.tv_deep_hours));
        assertEquals("3", text(activity, R.id.tv_light_hours));
        assertEquals("中等", text(activity, R.id.tv_sleep_rating));
    }

    @Test
    public void weekScreenSumsTheAnalysedNight() throws Exception {
        SleepWeekActivity activity = Robolectric.buildActivity(SleepWeekActivity.class, new Intent()
                .putExtra("type", 1).putExtra("date", syncNight())).setup().get();
        idle(800);

        assertEquals("1", text(activity, R.id.tv_sleep_days_count));
        assertEquals("2", text(activity, R.id.tv_sleep_summary_deep_hours));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
