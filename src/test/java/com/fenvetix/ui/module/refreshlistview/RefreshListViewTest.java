package com.fenvetix.ui.module.refreshlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Refresh and load-more each start once, tell the listener, and end on stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshListViewTest {

    private int refreshes;
    private int loads;

    @Test
    public void refreshAndLoadMoreStates() {
        RefreshListView list = new RefreshListView(RuntimeEnvironment.getApplication());
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setOnRefreshListViewListener(new RefreshListView.OnRefreshListViewListener() {
            public void onRefresh() { refreshes++; }
            public void onLoadMore() { loads++; }
        });

        list.startRefresh();
        list.startRefresh();
        assertTrue(list.isRefreshing());
        assertEquals(1, refreshes);
        // No load-more while a refresh runs.
        list.getFooterView().performClick();
        assertEquals(0, loads);
        list.stopRefresh();
        assertFalse(list.isRefreshing());

        list.getFooterView().performClick();
        list.getFooterView().performClick();
        assertTrue(list.isLoadingMore());
        assertEquals(1, loads);
        list.stopLoadMore();
        assertFalse(list.isLoadingMore());

        list.setPullLoadEnable(false);
        list.getFooterView().performClick();
        assertEquals(1, loads);
    }
}
