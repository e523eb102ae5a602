package com.fenvetix.platform.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time between two clock times, which the sleep screens compare with zero. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void twoClockTimesAnHourApartAre3600SecondsApart() {
        assertEquals(3600, DateUtil.getTimeDifference("21:00:00", "20:00:00", "HH:mm:ss"));
    }
}
