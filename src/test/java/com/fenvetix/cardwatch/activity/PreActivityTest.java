package com.fenvetix.cardwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fenvetix.platform.activity.login.LoginActivity;

import com.fenvetix.cardwatch.activity.*;
import com.fenvetix.platform.activity.login.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Pre needs a login: with nobody logged in or stored it asks for the login screen (request 32).
 */
@RunWith(RobolectricTestRunner.class)
public class PreActivityTest {

    @Test
    public void withoutLoginOpensLoginScreen() {
        PreActivity pre = Robolectric.buildActivity(PreActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(pre).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(32, login.requestCode);
    }
}
