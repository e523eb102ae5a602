package com.fenvetix.cardwatch.activity;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.cardpackage.NewWalletActivity;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.home.MyWalletActivity;
import com.fenvetix.cardwatch.activity.home.SportDayActivity;
import com.fenvetix.cardwatch.activity.home.StatisticActivity;
import com.fenvetix.cardwatch.activity.myhome.AboutAppActivity;
import com.fenvetix.cardwatch.activity.myhome.AccountAndSecurityActivity;
import com.fenvetix.cardwatch.activity.myhome.MyHomeMessageActivity;
import com.fenvetix.cardwatch.activity.myhome.PersonBaseInfoActivity;
import com.fenvetix.cardwatch.activity.myhome.SettingActivity;
import com.fenvetix.cardwatch.activity.myhome.UserInfoActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
import com.fenvetix.platform.activity.PasswordScreensTest;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import dalbelia.idcard.android.IDCardCfg;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens whose layouts were placeholders show their rows, each under the label its string
 * resource gives (a PNG of each goes to target/screens-layouts), and the entries reach their
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelledScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                into.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Opens the screen, saves its PNG and checks that it shows each of the labels. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent, String png, int... labels) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent.setClass(ApplicationEx.getInstance(), screen)).setup().get();
        ShadowLooper.idleMainLooper();
        shows(activity, png, labels);
        return activity;
    }

    public static void shows(Activity activity, String png, int... labels) throws Exception {
        PasswordScreensTest.png(activity, png);
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        for (int label : labels) {
            assertTrue(activity.getString(label) + " in " + shown, shown.contains(activity.getString(label)));
        }
    }

    private User signIn(String mobile) throws Exception {
        User user = server.register(mobile);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        return user;
    }

    @Test
    public void meTabRowsAndTheHomeTabsAreLabelledAndTheSettingsIconOpensSettings() throws Exception {
        signIn("13800000601");
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("tab", 3), "me-tab",
                R.string.menu_item_home, R.string.menu_item_card, R.string.home_tab_life, R.string.home_tab_my,
                R.string.wallet, R.string.menu_item_device, R.string.my_home_account_security,
                R.string.my_home_about, R.string.title_jiaoyi_list, R.string.activity_myhome_integral);
        home.findViewById(R.id.self_info_settings).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        open(SettingActivity.class, new Intent(), "settings", R.string.setting_account_safe,
                R.string.setting_base_info, R.string.user_information, R.string.setting_sport_goal,
                R.string.setting_sport_source, R.string.setting_cover);
        open(AboutAppActivity.class, new Intent(), "about", R.string.core_upgrade_fenvetix,
                R.string.about_user_guide, R.string.about_feedback, R.string.about_service_agreement);
        open(AccountAndSecurityActivity.class, new Intent(), "account-and-security",
                R.string.account_pay_and_login_password, R.string.account_login_device, R.string.account_identity_auth);
        open(UserInfoActivity.class, new Intent(), "user-info", R.string.user_info_head, R.string.user_info_name,
                R.string.user_info_phone, R.string.user_sex, R.string.user_info_birthday, R.string.user_info_address);
        open(PersonBaseInfoActivity.class, new Intent(), "base-info", R.string.user_sex, R.string.user_height,
                R.string.user_weight, R.string.user_info_birthday);
    }

    @Test
    public void walletScreensNameTheirEntries() throws Exception {
        signIn("13800000602");
        open(MyWalletActivity.class, new Intent(), "my-wallet", R.string.my_wallet_charge,
                R.string.my_wallet_transfer, R.string.my_wallet_record);
        final NewWalletActivity wallet = open(NewWalletActivity.class, new Intent(), "wallet-overview");
        waitFor(() -> wallet.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        shows(wallet, "wallet-overview", R.string.wallet_balance,
                R.string.wallet_profit, R.string.wallet_bank_card, R.string.wallet_gift, R.string.wallet_coupon,
                R.string.wallet_credit);
    }

    @Test
    public void aMessageRowShowsTheSendersNameOnOneLine() throws Exception {
        User owner = signIn("13800000603");
        server.register("13800000604");
        assertTrue(server.call(SportRankingFactory.buildAddPraiseRequest(ApplicationEx.getInstance(),
                owner.getUserId(), "20261212", "1")).success);
        StubServerRule.as(owner);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        final MyHomeMessageActivity messages = Robolectric.buildActivity(MyHomeMessageActivity.class).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.myhome_message_listview);
        waitFor(() -> messages.findViewById(R.id.message_item_name) != null
                && ((TextView) messages.findViewById(R.id.message_item_name)).getLineCount() > 0);
        PasswordScreensTest.png(messages, "message-list");
        assertEquals(1, ((TextView) messages.findViewById(R.id.message_item_name)).getLineCount());
        assertTrue(list.getCount() > 0);
    }

    @Test
    public void sportDayEntryOpensTheStatisticsAndIdCardTypesAreNamed() throws Exception {
        signIn("13800000605");
        SportDayActivity day = open(SportDayActivity.class, new Intent().putExtra("showtatistics", true),
                "sport-day", R.string.statistic, R.string.sport_total_distance);
        day.findViewById(R.id.tv_sport_statistics).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(StatisticActivity.class.getName(),
                shadowOf(ApplicationEx.getInstance()).getNextStartedActivity().getComponent().getClassName());

        open(IDCardCfg.class, new Intent(), "idcard-cfg", R.string.idcardcfg_cardtype1,
                R.string.idcardcfg_save, R.string.button_close);
    }
}
