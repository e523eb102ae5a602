package com.fenvetix.cardwatch.activity.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.citylistsearch.CityName;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The city picker lists the built-in cities and narrows them by a full name or by an initial. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    @Test
    public void searchNarrowsTheCityList() {
        User user = new User();
        user.setUserId("u1");
        ApplicationEx.getInstance().getSession().setUser(user);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);

        CityListActivity activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_list);
        int all = list.getAdapter().getCount();
        assertTrue(all > 300);

        EditText search = (EditText) activity.findViewById(R.id.city_search);
        search.setText("\u676d\u5dde");
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("\u676d\u5dde", ((CityName) adapter.getItem(0)).getName());

        // a keyword that is no city name keeps the cities of its initial (H): 杭州, 合肥, 海口 ...
        search.setText("\u6d77");
        adapter = list.getAdapter();
        assertTrue(adapter.getCount() > 10 && adapter.getCount() < all);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("H", ((CityName) adapter.getItem(i)).getInitial());
        }

        search.setText("");
        assertEquals(all, list.getAdapter().getCount());
    }
}
