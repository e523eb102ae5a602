package com.fenvetix.cardwatch.activity.home.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.DataBean;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.health.HeartRateRequestFactory;
import com.fenvetix.stubserver.StubServerRule;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A finished series measurement opens the detail screen with its rates, its duration and the
 * chart of its samples.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheRecordPassedByTheSeriesScreen() throws Exception {
        // the screen is built for a signed-in user only
        ApplicationEx.getInstance().getSession().setUser(
                new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\"}")));
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        HeartRateListBean record = new HeartRateListBean();
        // stored as HeartRateSeriesActivity.finishMeasure stores them: max in Average, average in
        // Minimum, min in Maximum, start in EndTime and finish in MeasureTime
        record.setAverage(121);
        record.setMinimum(96);
        record.setMaximum(70);
        record.setEndTime(1000000L);
        record.setMeasureTime(1000000L + 3725000L);
        record.setItems(samples(70, 96, 121));

        HeartRateDetailActivity activity = Robolectric.buildActivity(HeartRateDetailActivity.class,
                new Intent().putExtra("HeartRate", record)).setup().get();

        assertEquals("121", text(activity, R.id.tv_max_rate));
        assertEquals("96", text(activity, R.id.tv_avg_rate));
        assertEquals("70", text(activity, R.id.tv_min_rate));
        assertEquals("1", text(activity, R.id.tv_hour));
        assertEquals("2", text(activity, R.id.tv_minute));
        assertEquals("5", text(activity, R.id.tv_second));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chart).getVisibility());
    }

    @Test
    public void fetchesTheSamplesFromTheServerWhenNoneAreStoredHere() throws Exception {
        User user = server.register("13800000731");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        HeartRateListBean record = new HeartRateListBean();
        record.setSource("B3000731");
        record.setRemark("doc-731");
        record.setEndTime(1000000L);
        record.setMeasureTime(1060000L);
        record.setCount(2);
        record.setItems(samples(70, 96, 121));
        ArrayList<HeartRateListBean> list = new ArrayList<HeartRateListBean>();
        list.add(record);
        server.call(HeartRateRequestFactory.uploadHeartRate(ApplicationEx.getInstance(), user.getUserId(), list));

        // the list screen passes the record without its samples, which this phone never stored
        record.setItems(new ArrayList());
        final HeartRateDetailActivity activity = Robolectric.buildActivity(HeartRateDetailActivity.class,
                new Intent().putExtra("HeartRate", record)).setup().get();
        StubServerRule.waitFor(() -> activity.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        assertEquals(3, activity.heartRateBean.getItems().size());
        assertEquals(121, ((DataBean) activity.heartRateBean.getItems().get(2)).getCount());
    }

    /** A measurement's samples, one a rate. */
    private static ArrayList samples(int... rates) {
        ArrayList items = new ArrayList();
        for (int rate : rates) {
            DataBean bean = new DataBean();
            bean.setCount(rate);
            items.add(bean);
        }
        return items;
    }

    private static String text(HeartRateDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
