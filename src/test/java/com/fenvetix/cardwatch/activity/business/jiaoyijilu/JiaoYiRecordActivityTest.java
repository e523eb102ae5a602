package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.dao.CacheDao;
import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.stubserver.StubServerRule;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The record list first shows the page that CacheDao holds for this user, grouped by month, then
 * the server's records.
 */
@RunWith(RobolectricTestRunner.class)
public class JiaoYiRecordActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheCachedPageGroupedByMonth() {
        User user = new User();
        user.setUserId("u1");
        ApplicationEx.getInstance().getSession().setUser(user);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        CacheDao.getInstance().put(Digest.digest("u1|queryTransInfoList.do||"),
                "{\"PageResult\":[{\"StartPage\":0,\"PageSize\":20,\"TotalPage\":1,\"TotalCount\":2}],"
                + "\"TransInfoList\":[{\"TransMonth\":\"3/2020\",\"Income\":1000,\"Expenses\":250,\"TransInfo\":["
                + "{\"TransType\":\"recharge\",\"TransState\":\"00\",\"BusinessType\":\"charge\",\"TransDate\":1583020800000},"
                + "{\"TransType\":\"transfer\",\"TransState\":\"03\",\"BusinessType\":\"bc\",\"TransDate\":1583107200000}]}]}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        JiaoYiRecordActivity activity = Robolectric.buildActivity(JiaoYiRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // one month header and its two details
        assertEquals(3, activity.adapter.getCount());
        View header = activity.adapter.getView(0, null, activity.listView);
        assertEquals("3/2020", ((TextView) header.findViewById(R.id.jiaoyijilu_section_title)).getText().toString());
        assertEquals("¥ 10", ((TextView) header.findViewById(R.id.jiaoyijilu_section_income)).getText().toString().substring(0, 4));
        View detail = activity.adapter.getView(2, null, activity.listView);
        assertEquals("transfer", ((TextView) detail.findViewById(R.id.jiaoyijilu_tiem_title)).getText().toString());
    }

    @Test
    public void loadsTheServersRecordsInMonthGroups() throws Exception {
        server.register("13800000501");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        // a payment at a merchant makes a record
        server.call(CommonRequestFactory.getTokenId(ApplicationEx.getInstance(), "shop"));
        BusinessRequest pay = BusinessRequest.createSilent(ApplicationEx.getInstance(), "/gateway.do", RequestMethod.GET);
        pay.getRequestParams().put("Service", "pay");
        pay.getRequestParams().put("AuthToken", server.data().getString("TokenId"));
        server.call(pay);

        final JiaoYiRecordActivity activity = Robolectric.buildActivity(JiaoYiRecordActivity.class).setup().get();
        StubServerRule.waitFor(() -> activity.adapter.getCount() == 2);
        View header = activity.adapter.getView(0, null, activity.listView);
        assertEquals("本月", ((TextView) header.findViewById(R.id.jiaoyijilu_section_title)).getText().toString());
        View detail = activity.adapter.getView(1, null, activity.listView);
        assertEquals("pay", ((TextView) detail.findViewById(R.id.jiaoyijilu_tiem_title)).getText().toString());

        // deleting the record asks first; confirming removes it here and on the server
        activity.handler.sendMessage(activity.handler.obtainMessage(2000, 0, 0));
        StubServerRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("base_dialog") != null);
        ArrayList<View> sure = new ArrayList<View>();
        activity.getSupportFragmentManager().findFragmentByTag("base_dialog").getView()
                .findViewsWithText(sure, activity.getString(R.string.sure), View.FIND_VIEWS_WITH_TEXT);
        sure.get(0).performClick();
        StubServerRule.waitFor(() -> activity.adapter.getCount() == 0);
    }
}
