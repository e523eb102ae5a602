package com.fenvetix.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fenvetix.core.LibApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A write and read through BaseDao's database: CacheDao inserts, then updates the same key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibApplicationEx.class)
public class CacheDaoTest {

    @Test
    public void putStoresOneRowPerKeyAndGetReadsIt() {
        CacheDao dao = CacheDao.getInstance();
        assertTrue(dao.put("walletAds", "v1"));
        assertTrue(dao.put("walletAds", "v2"));
        assertFalse(dao.put("walletAds", ""));

        Cursor cursor = dao.database.rawQuery("select cache_data from t_cache where key = ?", new String[] {"walletAds"});
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("v2", cursor.getString(0));
        cursor.close();

        assertEquals("v2", dao.get("walletAds"));
        assertEquals("none", dao.getOrDefault("other", "none"));
    }
}
