package com.fenvetix.cardwatch.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.business.jiaoyijilu.JiaoYiDetailActivity;
import com.fenvetix.cardwatch.activity.business.jiaoyijilu.JiaoYiRecordActivity;
import com.fenvetix.cardwatch.activity.myhome.InstallTokenInstructionsActivity;
import com.fenvetix.core.dao.CacheDao;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The card and wallet screens that other screens open: the token guide and a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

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

    @Test
    public void aTappedRecordOpensItsDetail() {
        CacheDao.getInstance().put(Digest.digest("u1|queryTransInfoList.do||"),
                "{\"PageResult\":[{\"StartPage\":0,\"PageSize\":20,\"TotalPage\":1,\"TotalCount\":1}],"
                + "\"TransInfoList\":[{\"TransMonth\":\"3/2020\",\"Income\":0,\"Expenses\":250,\"TransInfo\":["
                + "{\"TransType\":\"transfer\",\"TransState\":\"FAILURE\",\"BusinessType\":\"bc\",\"TransDate\":1583107200000}]}]}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JiaoYiRecordActivity records = Robolectric.buildActivity(JiaoYiRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) records.findViewById(R.id.jiaoyi_list);
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals(JiaoYiDetailActivity.class.getName(), open.getComponent().getClassName());
        JiaoYiDetailActivity detail = Robolectric.buildActivity(JiaoYiDetailActivity.class, open).setup().get();
        TextView status = (TextView) detail.findViewById(R.id.transaction_result_info);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("交易失败", status.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.jiaoyi_progress).getVisibility());
    }
}
