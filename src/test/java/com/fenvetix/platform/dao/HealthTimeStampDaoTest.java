package com.fenvetix.platform.dao;

import static org.junit.Assert.assertEquals;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.platform.bean.HealthTimeStamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibApplicationEx.class)
public class HealthTimeStampDaoTest {

    private static HealthTimeStamp stamp(String start, String end) {
        HealthTimeStamp stamp = new HealthTimeStamp();
        stamp.setUserId("u1");
        stamp.setTerminalId("t1");
        stamp.setStartTimeStamp(start);
        stamp.setEndTimeStamp(end);
        return stamp;
    }

    @Test
    public void savedRangesComeBackOncePerRangeAndDeleteRemovesOne() {
        HealthTimeStampDao dao = HealthTimeStampDao.getInstance();
        dao.upsert("lkl_sport_timestamp", stamp("2026-01-01 00:00", "2026-01-01 10:00"));
        dao.upsert("lkl_sport_timestamp", stamp("2026-01-02 00:00", "2026-01-02 08:00"));
        // the same range again is not added twice
        dao.upsert("lkl_sport_timestamp", stamp("2026-01-01 00:00", "2026-01-01 10:00"));

        ArrayList list = dao.query("lkl_sport_timestamp", new String[]{"userId", "terminalId"}, new String[]{"u1", "t1"}, "startTimeStamp");
        assertEquals(2, list.size());
        assertEquals("2026-01-02 08:00", ((HealthTimeStamp) list.get(1)).getEndTimeStamp());
        assertEquals(0, dao.query("lkl_sleep_timestamp", new String[]{"userId", "terminalId"}, new String[]{"u1", "t1"}, null).size());

        dao.delete("lkl_sport_timestamp", stamp("2026-01-01 00:00", "2026-01-01 10:00"));
        list = dao.query("lkl_sport_timestamp", new String[]{"userId", "terminalId"}, new String[]{"u1", "t1"}, null);
        assertEquals(1, list.size());
        assertEquals("2026-01-02 00:00", ((HealthTimeStamp) list.get(0)).getStartTimeStamp());
    }
}
