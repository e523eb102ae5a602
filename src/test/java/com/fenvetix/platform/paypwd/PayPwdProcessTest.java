package com.fenvetix.platform.paypwd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Before a payment: without a trade password the user is asked to set one and the flow stops; with
 * a trade password and security question it goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPwdProcessTest {

    private static FragmentActivity withUser(String json) throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject(json)));
        return Robolectric.setupActivity(FragmentActivity.class);
    }

    @Test
    public void missingTradePasswordStopsThePayment() throws Exception {
        FragmentActivity activity = withUser("{\"UserId\":\"u1\",\"TrsPasswordFlag\":\"0\",\"QuestionFlag\":\"1\"}");
        assertFalse(PayPwdProcess.checkPayPwd(activity));
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("base_dialog") instanceof AlertDialog);
    }

    @Test
    public void bothFlagsLetThePaymentGoOn() throws Exception {
        FragmentActivity activity = withUser("{\"UserId\":\"u1\",\"TrsPasswordFlag\":\"1\",\"QuestionFlag\":\"1\"}");
        assertTrue(PayPwdProcess.checkPayPwd(activity));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("base_dialog"));
    }
}
