package com.fenvetix.cardwatch.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.cardwatch.activity.business.cardshop.ShopActivity;
import com.fenvetix.cardwatch.activity.business.jiaoyijilu.JiaoYiDetailActivity;
import com.fenvetix.cardwatch.activity.business.jiaoyijilu.JiaoYiRecordActivity;
import com.fenvetix.cardwatch.activity.myhome.InstallTokenInstructionsActivity;
import com.fenvetix.core.dao.CacheDao;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.stubserver.StubServerRule;


import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The card and wallet screens that other screens open: the token guide, a record's detail, the card shop. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    @Before
    public void signIn() {
        User user = new User();
        user.setUserId("u1");
        user.setMobile("13800000401");
        ApplicationEx.getInstance().getSession().setUser(user);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
    }

    @Test
    public void tokenGuideConfirmsOnlyFromItsLastPage() {
        InstallTokenInstructionsActivity guide = Robolectric.buildActivity(InstallTokenInstructionsActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.bank_indicate_viewpage);
        assertEquals(2, pager.getAdapter().getCount());
        View next = guide.findViewById(R.id.bank_indicate_view_next);
        next.performClick();
        assertFalse(guide.isFinishing());

        pager.setCurrentItem(1);
        next.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }

    /** Taps the one record of the cached list and opens the detail screen that the tap starts. */
    private static JiaoYiDetailActivity openDetailOf(String income, String expenses, String transInfo) {
        CacheDao.getInstance().put(Digest.digest("u1|queryTransInfoList.do||"),
                "{\"PageResult\":[{\"StartPage\":0,\"PageSize\":20,\"TotalPage\":1,\"TotalCount\":1}],"
                + "\"TransInfoList\":[{\"TransMonth\":\"3/2020\",\"Income\":" + income + ",\"Expenses\":" + expenses
                + ",\"TransInfo\":[" + transInfo + "]}]}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JiaoYiRecordActivity records = Robolectric.buildActivity(JiaoYiRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) records.findViewById(R.id.jiaoyi_list);
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals(JiaoYiDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(JiaoYiDetailActivity.class, open).setup().get();
    }

    @Test
    public void aTappedRecordOpensItsDetail() {
        JiaoYiDetailActivity detail = openDetailOf("0", "250",
                "{\"TransType\":\"transfer\",\"TransState\":\"FAILURE\",\"BusinessType\":\"bc\",\"TransDate\":1583107200000}");
        TextView status = (TextView) detail.findViewById(R.id.transaction_result_info);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("交易失败", status.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.jiaoyi_progress).getVisibility());
    }

    @Test
    public void aTappedRechargeOpensItsDetailThroughTheRoute() {
        JiaoYiDetailActivity detail = openDetailOf("100", "0",
                "{\"TransType\":\"recharge\",\"TransState\":\"SUCCESS\",\"ReChargeFlag\":1,\"TransDate\":1583107200000}");
        TextView status = (TextView) detail.findViewById(R.id.transaction_result_info);
        assertEquals("交易成功", status.getText().toString());
    }

    /** The test's watch is unlinked after it. */
    @After
    public void unlinkWatch() {
        DeviceDao.getInstance().clearDefault();
    }

    @Test
    public void cardShopListsTheCardsOnTheWatch() throws Exception {
        final ApplicationEx app = HeartRateScreensTest.linkBand("u1");
        StubServerRule.as(server.register("13800000402"));
        waitFor(() -> DeviceManger.getInstance().getDevice() != null
                && !TextUtils.isEmpty(DeviceManger.getInstance().getDevice().getSeid()));
        String seId = DeviceManger.getInstance().getDevice().getSeid();
        // the TSM serves one card applet to this watch
        server.call(TSMApi.buildServiceRequest(app, "TSM00003", seId, "A000000632010105", "",
                app.getSession().getUser().getMobile(), new JSONArray(), new JSONObject(), null));

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        final TextView sum = (TextView) shop.findViewById(R.id.number);
        waitFor(() -> sum.getText().length() > 0);
        assertEquals("共1张卡", sum.getText().toString());
    }
}
