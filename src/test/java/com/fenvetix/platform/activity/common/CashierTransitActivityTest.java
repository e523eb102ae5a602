package com.fenvetix.platform.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.stubserver.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A merchant's koala://pay link: the gateway opens the payment of its token, the cashier shows it
 * and hands the order back on confirm; the link's page then opens the order's callBackUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierTransitActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void payLinkOpensTheCashierAndItsCallBack() throws Exception {
        server.register("13800000021");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        server.call(CommonRequestFactory.getTokenId(ApplicationEx.getInstance(), "shop"));
        String token = server.data().getString("TokenId");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("koala://pay?Installed=1&Service=pay&AuthToken=" + token));
        CashierTransitActivity transit = Robolectric.buildActivity(CashierTransitActivity.class, link).setup().get();
        ShadowActivity shadow = shadowOf(transit);
        ShadowActivity.IntentForResult cashierIntent = null;
        for (int i = 0; i < 1000 && cashierIntent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            cashierIntent = shadow.getNextStartedActivityForResult();
        }
        assertNotNull(cashierIntent);
        assertEquals("entry:pay", cashierIntent.intent.getStringExtra("BUSINESS_TYPE_KEY"));

        CommonCashierActivity cashier = Robolectric.buildActivity(CommonCashierActivity.class, cashierIntent.intent).setup().get();
        assertEquals("shop", ((TextView) cashier.findViewById(com.fenvetix.ui.R.id.nav_center_text)).getText().toString());
        cashier.findViewById(com.fenvetix.ui.R.id.nav_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
        JSONObject order = new JSONObject(shadowOf(cashier).getResultIntent().getStringExtra("result_bundle"));
        assertEquals("9", order.getString("_BusType"));

        // the order as the merchant's gateway would send it back with its page
        order.put("callBackUrl", "http://127.0.0.1/shop/paid");
        shadow.receiveResult(cashierIntent.intent, Activity.RESULT_OK, new Intent().putExtra("result_bundle", order.toString()));
        Intent callBack = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, callBack.getAction());
        assertEquals("http://127.0.0.1/shop/paid", callBack.getDataString());
        assertTrue(transit.isFinishing());
    }
}
