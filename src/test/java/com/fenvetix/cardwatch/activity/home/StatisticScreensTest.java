package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.common.SynchronizeSportManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.device.entity.SportsRecord;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.component.TwoLineTextView;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;

/**
 * The statistics screens chart the stored days and show the totals of the selected one, today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class StatisticScreensTest {

    /** Stores today's walk read from the watch: 5000 steps, 3 km, 50 minutes, 200 kcal. */
    static void syncWalk() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u2\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        LklPreferences.getInstance().setString("u2_pre_watch", "W1");
        SportsRecord record = new SportsRecord();
        record.setDate(new Date());
        ArrayList hours = new ArrayList();
        for (int h = 0; h < 24; h++) {
            SportsRecord.SportsRecordHourItem item = new SportsRecord.SportsRecordHourItem();
            // the band's hour item as the sport manager reads it: steps walked, walk distance,
            // walk minutes, then the day's running distance and calorie totals
            item.setSteps(h == 9 ? 5000 : 0);
            item.setCalories(h == 9 ? 3000 : 0);
            item.setStatus(h == 9 ? 50 : 0);
            item.setSedentaryMinutes(h >= 9 ? 3000 : 0);
            item.setActiveMinutes(h >= 9 ? 200 : 0);
            hours.add(item);
        }
        record.setHourItems(hours);
        ArrayList records = new ArrayList();
        records.add(record);
        final boolean[] saved = {false};
        SynchronizeSportManager.getInstance().setSaveDataCallBack(new SynchronizeSportManager.SaveDataCallBack() {
            @Override
            public void onSaved() {
                saved[0] = true;
            }
        });
        SynchronizeSportManager.getInstance().saveRecords(RuntimeEnvironment.getApplication(), "u2", "W1", records);
        for (int i = 0; i < 200 && !saved[0]; i++) {
            SleepScreensTest.idle(10);
        }
        assertTrue(saved[0]);
    }

    @Test
    public void statisticsShowTodaysWalkFromTheWatch() throws Exception {
        syncWalk();
        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        SleepScreensTest.idle(2500);

        TwoLineTextView distance = (TwoLineTextView) activity.findViewById(R.id.sport_stat_sport_distance);
        assertEquals("3.0公里", distance.getSecondLineText());
        assertEquals("200千卡", ((TwoLineTextView) activity.findViewById(R.id.sport_stat_sport_calorie)).getSecondLineText());
    }

    @Test
    public void sportStatisticsCountTodaysSteps() throws Exception {
        syncWalk();
        StatisticSportActivity activity = Robolectric.buildActivity(StatisticSportActivity.class).setup().get();
        SleepScreensTest.idle(2500);

        assertEquals("5000", ((TextView) activity.findViewById(R.id.count_title)).getText().toString());
    }

    /** The sport totals keep the default 10 dp under their first line. */
    @Test
    public void sportStatisticsKeepTheFirstLineMargin() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u2\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        StatisticSportActivity activity = Robolectric.buildActivity(StatisticSportActivity.class).setup().get();

        TextView first = (TextView) activity.findViewById(R.id.sport_item_1).findViewById(R.id.first_line_text1);
        assertEquals(Dimension.dipToPx(10.0f, activity), ((LinearLayout.LayoutParams) first.getLayoutParams()).bottomMargin);
    }

    @Test
    public void sportWeekTotalsTodaysWalk() throws Exception {
        syncWalk();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), SportWeekActivity.class)
                .putExtra("type", 0).putExtra("dateType", 1);
        SportWeekActivity activity = Robolectric.buildActivity(SportWeekActivity.class, intent).setup().get();
        SleepScreensTest.idle(2500);

        assertEquals("3.0公里", ((TwoLineTextView) activity.findViewById(R.id.totalDistanceText)).getSecondLineText());
        assertEquals("200千卡", ((TwoLineTextView) activity.findViewById(R.id.totalCalorieText)).getSecondLineText());
    }
}
