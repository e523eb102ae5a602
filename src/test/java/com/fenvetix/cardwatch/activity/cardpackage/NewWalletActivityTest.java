package com.fenvetix.cardwatch.activity.cardpackage;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.MyWalletActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.component.LabelItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The wallet overview that the home's "wallet" entries open. */
@RunWith(RobolectricTestRunner.class)
public class NewWalletActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    private void signIn(String mobile) throws Exception {
        User user = server.register(mobile);
        // a user who has passed the identity check sees the balance
        user.setAuthFlag(true);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        // screens of earlier tests stay on the launcher's stack: the route then opens from the app
        BusinessLauncher.getInstance().goBack(Integer.MAX_VALUE);
    }

    /** Opens the screen as MyHomeFragment does, through the "wallet" route. */
    private static ActivityController<NewWalletActivity> openWallet() {
        assertTrue(BusinessLauncher.getInstance().launch("wallet"));
        Intent intent = shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
        assertEquals(NewWalletActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewWalletActivity.class, intent).setup();
    }

    private static String content(NewWalletActivity wallet, int id) {
        return ((LabelItemView) wallet.findViewById(id)).getContentTextView().getText().toString();
    }

    @Test
    public void showsTheServersWalletAndTheBalanceItemOpensTheBalancePage() throws Exception {
        signIn("13800013131");
        final NewWalletActivity wallet = openWallet().get();

        waitFor(() -> wallet.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wallet.findViewById(R.id.loading_bar).getVisibility());
        assertEquals("0.00元", content(wallet, R.id.balance_item_view));
        assertEquals("0张", content(wallet, R.id.bank_item_view));
        assertEquals("0.00", ((TextView) wallet.findViewById(R.id.balance_text)).getText().toString());

        wallet.findViewById(R.id.balance_item_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyWalletActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAFailedLoadTheRetryTextLoadsAgain() throws Exception {
        signIn("13800013132");
        server.getServer().stop();
        final NewWalletActivity wallet = openWallet().get();
        final View retry = wallet.findViewById(R.id.retry_text);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wallet.findViewById(R.id.content_layout).getVisibility());

        server.getServer().start();
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        waitFor(() -> wallet.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals("0.00元", content(wallet, R.id.balance_item_view));
    }

    @Test
    public void hiddenAmountsStayHiddenWhenTheWalletOpensAgain() throws Exception {
        signIn("13800013133");
        ActivityController<NewWalletActivity> first = openWallet();
        final NewWalletActivity wallet = first.get();
        waitFor(() -> wallet.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        wallet.findViewById(R.id.toggle_button).performClick();
        assertEquals(View.GONE, wallet.findViewById(R.id.amount_layout).getVisibility());
        first.pause().stop().destroy();

        final NewWalletActivity again = openWallet().get();
        waitFor(() -> again.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.amount_layout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.hidden_image).getVisibility());

        again.findViewById(R.id.toggle_button).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.amount_layout).getVisibility());
    }
}
