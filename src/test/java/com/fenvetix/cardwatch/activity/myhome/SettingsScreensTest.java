package com.fenvetix.cardwatch.activity.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.cardpackage.NewWalletActivity;
import com.fenvetix.cardwatch.activity.myhome.citylistsearch.CityName;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.IntegralAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.Integral;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.activity.common.ThirdPartyWebActivity;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.zhengxin.CreditRequestFactory2;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.TwoLineTextView;
import com.fenvetix.ui.dialog.AlertDialog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab's settings screens, as MyHomeFragment and SettingActivity open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** No watch is linked: the device singletons start afresh and signIn drops a stored one. */
    @Before
    public void noWatch() throws Exception {
        com.fenvetix.platform.device.NoWatchRule.forget();
    }

    private User signIn(String mobile) throws Exception {
        User user = server.register(mobile);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        DeviceDao.getInstance().clearDefault();
        return user;
    }

    private static Intent next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // the screen is registered, so the app can start it
        assertNotNull(from.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Fragment dialog(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag("base_dialog");
    }

    @Test
    public void settingsOpenTheProfileScreensAndShowTheB3HomeEntry() throws Exception {
        signIn("13800000201");
        // the type code that the connect task keeps of the last watch, a B3 band's
        LklPreferences.getInstance().setString("lastConnectedDevice", WatchType.FENVETIX_B3.toString());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TwoLineTextView mainPage = (TwoLineTextView) settings.findViewById(R.id.lb_setMainPage);
        assertEquals(View.VISIBLE, mainPage.getVisibility());
        assertTrue(find(mainPage, TextView.class, "睡眠/首页显示") != null);

        settings.findViewById(R.id.lb_setPersonInfo).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.lv_setBaseInfo).performClick();
        assertEquals(PersonBaseInfoActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.lb_setAccountSafe).performClick();
        assertEquals(AccountAndSecurityActivity.class.getName(), next(settings).getComponent().getClassName());
        mainPage.performClick();
        assertEquals(HomeShowSettingActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    @Test
    public void homeShowSettingKeepsTheSleepSwitchPerUser() throws Exception {
        User user = signIn("13800000202");
        // the type code that the connect task keeps of the last watch, a B3 band's
        LklPreferences.getInstance().setString("lastConnectedDevice", WatchType.FENVETIX_B3.toString());
        HomeShowSettingActivity activity = Robolectric.buildActivity(HomeShowSettingActivity.class).setup().get();
        View sleep = activity.findViewById(R.id.ls_setting_home_sleep);
        assertEquals(View.VISIBLE, sleep.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ls_setting_home_heart_rate).getVisibility());
        CompoundButton toggle = (CompoundButton) find(sleep, CompoundButton.class, null);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(LklPreferences.getInstance().getBoolean(user.getMobile() + "_isHomeShowSleep", true));
    }

    @Test
    public void baseInfoUploadsThePickedWeight() throws Exception {
        User user = signIn("13800000203");
        user.setSex("0");
        user.setHeight("170");
        user.setWeight("60");
        user.setBirthDay("19900105");
        PersonBaseInfoActivity activity = Robolectric.buildActivity(PersonBaseInfoActivity.class).setup().get();
        assertEquals("60kg", ((LabelItemView) activity.findViewById(R.id.lbweight)).getContentTextView().getText().toString());

        activity.findViewById(R.id.lbweight).performClick();
        ListView options = (ListView) find(dialog(activity).getView(), ListView.class, null);
        // 30kg is the first option, 72kg the 43rd
        options.performItemClick(null, 42, 42);
        waitFor(() -> "72".equals(server.user(user.getUserId()).optString("Weight")));
        assertEquals("72", user.getWeight());
    }

    @Test
    public void userInfoTakesTheBirthdayAndCityPickedAndSendsThem() throws Exception {
        User user = signIn("13800000204");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        LabelItemView phone = (LabelItemView) info.findViewById(R.id.detail_phone);
        assertEquals("138***0204", phone.getContentTextView().getText().toString());

        // a new user has no birthday yet: the picker opens, and the date picked is shown and sent
        info.findViewById(R.id.detail_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990年03月05日", ((LabelItemView) info.findViewById(R.id.detail_birthday)).getContentTextView().getText().toString());
        waitFor(() -> "19900305".equals(server.user(user.getUserId()).optString("BirthDay")));

        info.findViewById(R.id.detail_address).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.city_list);
        String city = ((CityName) list.getAdapter().getItem(0)).getName();
        list.performItemClick(null, 0, 0);
        waitFor(cities::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());

        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals(city, ((LabelItemView) info.findViewById(R.id.detail_address)).getContentTextView().getText().toString());
        assertEquals(city, server.login(user.getMobile(), "pw", "device-1").getDistrict());
    }

    @Test
    public void accountScreenShowsTheAuthStateAndLogsOut() throws Exception {
        signIn("13800000205");
        AccountAndSecurityActivity activity = Robolectric.buildActivity(AccountAndSecurityActivity.class).setup().get();
        LabelItemView auth = (LabelItemView) activity.findViewById(R.id.item_account_security);
        assertEquals("未认证", auth.getContentTextView().getText().toString());
        // the real-name item opens the real-name check
        auth.performClick();
        assertEquals(IDCardAuthActivity.class.getName(), next(activity).getComponent().getClassName());

        activity.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) dialog(activity);
        ((Button) find(dialog.getView(), Button.class, activity.getString(R.string.text_confirm))).performClick();
        waitFor(() -> !ApplicationEx.getInstance().getSession().isLoggedIn());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        signIn("13800000206");
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.app_version_text)).getText().toString().startsWith("悦动手环 "));

        about.findViewById(R.id.service_agreement_text).performClick();
        Intent web = next(about);
        assertEquals(ThirdPartyWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/advertise/static/appfwxy.html"));
    }

    /** Without the call permission granted, the shown number opens in the dialer. */
    @Test
    public void aboutDialsTheShownNumberWithoutTheCallPermission() throws Exception {
        signIn("13800000211");
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        about.findViewById(R.id.phone_text).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + about.getString(R.string.service_phone_number), dial.getData().toString());
    }

    @Test
    public void integralListsTheExchangesAndSpendsThePoints() throws Exception {
        signIn("13800000207");
        File cover = File.createTempFile("cover", ".jpg");
        assertTrue(server.call(CircleRequestFactory.saveSportCircleInfo(ApplicationEx.getInstance(), cover.getPath(),
                "Runners", "morning runs", "1", "1", "8000", "1")).success);
        assertTrue(server.call(CommonRequestFactory.sign(ApplicationEx.getInstance())).success);

        IntegralActivity integral = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        final TextView points = (TextView) integral.findViewById(R.id.integral_num);
        waitFor(() -> "10".equals(points.getText().toString()));
        ListView list = (ListView) integral.findViewById(R.id.integral_list);
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("10积分", ((TextView) row.findViewById(R.id.integral_points)).getText().toString());

        row.findViewById(R.id.integral_exchange).performClick();
        final String yes = integral.getString(R.string.common_allow_integral_change_yes);
        waitFor(() -> dialog(integral) instanceof AlertDialog && find(dialog(integral).getView(), TextView.class, yes) != null);
        server.call(CommonRequestFactory.querySignInfo(ApplicationEx.getInstance()));
        assertEquals(0, server.data().getInt("Points"));
    }

    /** A row's expand button opens that row's text, also after a later row was bound. */
    @Test
    public void integralExpandOpensTheTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntegralAdapter adapter = new IntegralAdapter(activity, Arrays.asList(new Integral(), new Integral()));
        View first = adapter.getView(0, null, new ListView(activity));
        View second = adapter.getView(1, null, new ListView(activity));
        first.findViewById(R.id.integral_expand).performClick();
        assertNull(((TextView) first.findViewById(R.id.integral_desc)).getEllipsize());
        assertEquals(TextUtils.TruncateAt.END, ((TextView) second.findViewById(R.id.integral_desc)).getEllipsize());
    }

    /** A fresh row with a long description shows its expand button once it is laid out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void integralLongDescriptionShowsTheExpandButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Integral(new JSONArray("[{\"descript\":\"" + "points for every walk and run ".repeat(20) + "\"}]"), 1);
        ListView list = new ListView(activity);
        list.setAdapter(new IntegralAdapter(activity, Integral.integralList));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        View expand = list.getChildAt(0).findViewById(R.id.integral_expand);
        Integral.integralList.clear();
        assertEquals(View.VISIBLE, expand.getVisibility());
    }

    /** A second tap on a row's expand button folds its text back to one line. */
    @Test
    public void integralSecondExpandTapFoldsTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntegralAdapter adapter = new IntegralAdapter(activity, Arrays.asList(new Integral()));
        View row = adapter.getView(0, null, new ListView(activity));
        row.findViewById(R.id.integral_expand).performClick();
        row.findViewById(R.id.integral_expand).performClick();
        assertTrue(((TextView) row.findViewById(R.id.integral_desc)).isSingleLine());
    }

    @Test
    public void integralRecordListsThePointsUnderBothTabs() throws Exception {
        signIn("13800000209");
        assertTrue(server.call(CommonRequestFactory.sign(ApplicationEx.getInstance())).success);

        final IntegralRecordActivity record = Robolectric.buildActivity(IntegralRecordActivity.class).setup().get();
        waitFor(() -> record.adapter.getCount() == 1);
        View row = record.adapter.getView(0, null, record.listView);
        assertEquals("10", ((TextView) row.findViewById(R.id.integral_record_points)).getText().toString());
        record.findViewById(R.id.rb_integralrecord_tabIncome).performClick();
        assertEquals(0, record.adapter.getCount());
        waitFor(() -> record.adapter.getCount() == 1);
    }

    /**
     * Logs into the credit service as the app does: the wallet's credit check meets the credit
     * server's "not logged in" and logs in with the user's access token.
     */
    public static void creditLogin(User user) throws Exception {
        Robolectric.buildActivity(NewWalletActivity.class).setup().get().checkCredit();
        final String key = String.format(CreditRequestFactory2.tokenKeyFormat, user.getMobile());
        waitFor(() -> !LklPreferences.getInstance().getString(key).isEmpty());
    }

    @Test
    public void idCardAuthWithoutACreditLoginIsRefusedAndLogsOut() throws Exception {
        String userId = signIn("13800000210").getUserId();
        AccountAndSecurityActivity account = Robolectric.buildActivity(AccountAndSecurityActivity.class).setup().get();
        account.findViewById(R.id.item_account_security).performClick();
        IDCardAuthActivity auth = Robolectric.buildActivity(IDCardAuthActivity.class, next(account)).setup().get();
        ((EditText) auth.findViewById(R.id.idcard_auth_name)).setText("Zhang San");
        ((EditText) auth.findViewById(R.id.idcard_auth_number)).setText("110101199001011234");
        ((EditText) auth.findViewById(R.id.idcard_auth_sms_code)).setText("123456");
        auth.findViewById(R.id.idcard_auth_submit).performClick();
        // the credit server knows no token of this phone: the screen takes it as an expired session
        waitFor(() -> !ApplicationEx.getInstance().getSession().isLoggedIn());
        assertFalse(auth.isFinishing());
        assertEquals("0", server.user(userId).optString("AuthFlag", "0"));
    }

    @Test
    public void idCardAuthSendsTheCodeAndConfirmsTheName() throws Exception {
        final User user = signIn("13800000208");
        creditLogin(user);
        final String registrationCode = server.getServer().getState().lastSmsCode(user.getMobile());

        final IDCardAuthActivity auth = Robolectric.buildActivity(IDCardAuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.idcard_auth_name)).setText("Zhang San");
        ((EditText) auth.findViewById(R.id.idcard_auth_number)).setText("110101199001011234");
        auth.findViewById(R.id.idcard_auth_send_sms).performClick();
        waitFor(() -> !registrationCode.equals(server.getServer().getState().lastSmsCode(user.getMobile())));
        // a wrong code is refused and the screen stays
        ((EditText) auth.findViewById(R.id.idcard_auth_sms_code)).setText("000000".equals(registrationCode) ? "111111" : "000000");
        auth.findViewById(R.id.idcard_auth_submit).performClick();
        waitFor(() -> "SMS code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertEquals("", server.user(user.getUserId()).optString("CustomerName"));

        ((EditText) auth.findViewById(R.id.idcard_auth_sms_code)).setText(server.getServer().getState().lastSmsCode(user.getMobile()));
        auth.findViewById(R.id.idcard_auth_submit).performClick();
        waitFor(auth::isFinishing);
        assertEquals(IDCardAuthActivity.RESULT_CODE, shadowOf(auth).getResultCode());
        assertEquals("Zhang San", server.user(user.getUserId()).optString("CustomerName"));
        // verified, for this session and the next sign-in
        assertTrue(ApplicationEx.getInstance().getSession().getUser().isAuthFlag());
        assertEquals("1", server.user(user.getUserId()).optString("AuthFlag"));
    }
}
