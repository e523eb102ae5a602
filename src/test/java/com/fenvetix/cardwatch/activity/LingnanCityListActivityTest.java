package com.fenvetix.cardwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.platform.utils.ButtonUtil;
import com.fenvetix.stubserver.StubServerRule;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Lingnan city list: the TSM's products in a grid, a tapped city checked before the card flow. */
@RunWith(RobolectricTestRunner.class)
public class LingnanCityListActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject()
                .put("UserId", "u-lnt1").put("Mobile", "13800070001")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        // screens of earlier tests stay on the launcher's stack: a route then opens from the app
        BusinessLauncher.getInstance().goBack(Integer.MAX_VALUE);
        // the double-click guard keeps its last tap across tests: a test's first tap counts
        Field lastClick = ButtonUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @Test
    public void listsTheServedCitiesAndAsksForTheCardFlowOfATappedOne() throws Exception {
        String aid = "A0000000038698010101";
        // a secure element takes the city's applet from the TSM, which then lists it as a product
        server.call(TSMApi.buildExecApduRequest(ApplicationEx.getInstance(), "se-lnt1", "DOWNLOAD", aid, null, null, null));

        BusinessLauncher.getInstance().launch(".activity.LingnanCityList", new Intent().putExtra("from", "web"));
        Intent route = shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
        assertEquals(LingnanCityListActivity.class.getName(), route.getComponent().getClassName());
        final LingnanCityListActivity activity = Robolectric.buildActivity(LingnanCityListActivity.class, route).setup().get();

        final GridView grid = (GridView) activity.findViewById(R.id.city_grid);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(aid, ((TextView) item.findViewById(R.id.lingnan_city_list_activity_id_1)).getText().toString());

        grid.performItemClick(item, 0, 0);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the card flow it asks for ("linnancityOpen") is a page of the web bundle: no screen opens
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(BusinessLauncher.getInstance().resolve("linnancityOpen"));
    }
}
