package com.fenvetix.platform.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;

import com.fenvetix.cardwatch.activity.*;
import com.fenvetix.platform.activity.login.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login screen opens with its fields; the agreement page answers OK when agreed to.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginScreenShowsItsFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.plat_activity_login_phone_edit));
        assertNotNull(login.findViewById(R.id.plat_login_button));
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
