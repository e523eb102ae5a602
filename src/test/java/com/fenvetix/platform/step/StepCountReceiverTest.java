package com.fenvetix.platform.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HealthSportDao;
import com.fenvetix.platform.step.receiver.StepCountReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class StepCountReceiverTest {

    private static void send(int hour, int steps) {
        send("2026-03-05", hour, steps);
    }

    private static void send(String date, int hour, int steps) {
        Sport sport = new Sport();
        sport.setUserId("u1");
        sport.setTerminalId("phone");
        sport.setDate(date);
        sport.setTime(hour);
        sport.setWalkCount(steps);
        Intent intent = new Intent().putExtra("sport", sport);
        new StepCountReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsOfEachHourAreStoredAndTheDayIsTheirSum() {
        send(9, 120);
        send(10, 80);
        // a later count of the same hour replaces it
        send(9, 150);

        String[] columns = {"userId", "terminalId", "date"};
        String[] values = {"u1", "phone", "2026-03-05"};
        Sport hours = HealthSportDao.getInstance().querySummarySport("lkl_sport_original", columns, values, "date");
        assertEquals(230, hours.getWalkCount());
        assertEquals(2, hours.getRealCount());
        Sport day = HealthSportDao.getInstance().querySummarySport("lkl_sport_day", columns, values, "date");
        assertEquals(230, day.getWalkCount());
        assertEquals(1, day.getRealCount());
    }

    @Test
    public void stepsOfTheMidnightHourCountInTheDay() {
        send("2026-03-06", 0, 40);
        send("2026-03-06", 1, 60);

        String[] columns = {"userId", "terminalId", "date"};
        String[] values = {"u1", "phone", "2026-03-06"};
        Sport day = HealthSportDao.getInstance().querySummarySport("lkl_sport_day", columns, values, "date");
        assertEquals(100, day.getWalkCount());
    }
}
