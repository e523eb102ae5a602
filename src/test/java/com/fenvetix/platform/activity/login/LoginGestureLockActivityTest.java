package com.fenvetix.platform.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture login shows the stored user's masked number; "forgot gesture" asks whether to log in
 * with the password instead.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGestureLockActivityTest {

    @Test
    public void showsTheStoredUserAndAsksOnForgottenGesture() throws Exception {
        User user = new User(new JSONObject("{\"Mobile\":\"13800001234\",\"UserId\":\"u1\"}"));
        user.setGesturePwd("digest");
        user.save();

        LoginGestureLockActivity lock = Robolectric.buildActivity(LoginGestureLockActivity.class).setup().get();
        assertEquals(StringUtil.formatMobile("13800001234"),
                ((TextView) lock.findViewById(R.id.lock_pattern_top_text)).getText().toString());

        lock.findViewById(R.id.lock_pattern_bottom_left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(lock.getSupportFragmentManager().findFragmentByTag("base_dialog"));
    }
}
