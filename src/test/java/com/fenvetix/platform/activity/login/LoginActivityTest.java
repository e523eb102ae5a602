package com.fenvetix.platform.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.stubserver.StubServerRule;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A registered user logs in from the login screen on a new device, which the SMS code the server
 * sends verifies; the agreement page answers OK when agreed to.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aUserLogsInOnANewDeviceAndVerifiesItWithTheSmsCode() throws Exception {
        // registered on another device (registration is a page of the web bundle)
        server.smsCode("13800000601");
        server.call(CommonRequestFactory.verifySmsCode(ApplicationEx.getInstance(), "13800000601",
                server.getServer().getState().lastSmsCode("13800000601"), "0", "228101"));
        User user = server.login("13800000601", "secret1", "device-1");
        ApplicationEx.getInstance().getSession().setUser(null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneEdit.setText("13800000601");
        login.passwordEdit.setText("secret1");
        login.loginButton.performClick();
        // this device is new: confirming the prompt sends an SMS code and opens the code step
        StubServerRule.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("base_dialog") != null);
        ArrayList<View> ok = new ArrayList<View>();
        login.getSupportFragmentManager().findFragmentByTag("base_dialog").getView()
                .findViewsWithText(ok, login.getString(R.string.button_ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        StubServerRule.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult step = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(DeviceAuthActivity.class.getName(), step.intent.getComponent().getClassName());

        final DeviceAuthActivity auth = Robolectric.buildActivity(DeviceAuthActivity.class, step.intent).setup().get();
        ((EditText) auth.findViewById(R.id.plat_activity_input_verifycode_edittext)).setText(server.getServer().getState().lastSmsCode("13800000601"));
        auth.findViewById(R.id.id_common_guide_button).performClick();
        StubServerRule.waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals(2, server.user(user.getUserId()).getJSONArray("Devices").length());

        // verified, the login goes on to the gesture lock
        shadowOf(login).receiveResult(step.intent, Activity.RESULT_OK, null);
        assertEquals(SetGestureLockActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void agreeingToTheServiceAgreementAnswersOk() {
        Intent intent = new Intent().setAction("action.show.button")
                .putExtra("protocalKey", EProtocalType.SERVICE_PROTOCAL);
        ProtocalActivity page = Robolectric.buildActivity(ProtocalActivity.class, intent).setup().get();
        page.findViewById(R.id.protocal_agree_btn).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
