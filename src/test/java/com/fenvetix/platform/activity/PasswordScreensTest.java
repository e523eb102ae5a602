package com.fenvetix.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.cardwatch.LauncherTour;
import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.activity.login.LoginGestureLockActivity;
import com.fenvetix.platform.activity.login.SetGestureLockActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.module.lockpattern.LockPatternView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The password screens show their labelled fields and buttons (a PNG of each goes to
 * target/screens-layouts): the pay password screen hands back what was typed, the login hides the
 * password, the gesture lock counts down the tries left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    public static void png(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        File dir = new File("target/screens-layouts");
        dir.mkdirs();
        LauncherTour.save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
    }

    private static boolean hidesText(TextView field) {
        int variation = field.getInputType() & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    /** The screens behind the login check open for a signed-in user. */
    static User signIn() throws Exception {
        User user = new User(new JSONObject("{\"Mobile\":\"13800001234\",\"UserId\":\"u1\"}"));
        ApplicationEx.getInstance().getSession().setUser(user);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        return user;
    }

    @Test
    public void payPasswordScreenHandsBackTheTypedPasswords() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("type", 1).putExtra("title", "pay").putExtra("kbdRandom", 0);
        ZYTSetPasswordActivity screen = Robolectric.buildActivity(ZYTSetPasswordActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.old_psw_layout).getVisibility());
        assertEquals(screen.getString(R.string.com_confirm),
                ((Button) screen.findViewById(R.id.plat_confirm_button)).getText().toString());
        png(screen, "pay-password");
        for (int id : new int[]{R.id.old_psw_edit, R.id.new_psw_edit, R.id.confirm_psw_edit}) {
            EditText field = (EditText) screen.findViewById(id);
            assertTrue(hidesText(field));
            field.setText("123456");
        }
        screen.findViewById(R.id.plat_confirm_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject result = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertEquals(result.getString("newpw"), result.getString("confirmpw"));
    }

    @Test
    public void loginButtonsCarryTheirWordsAndThePasswordIsHidden() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        png(login, "login");
        assertEquals(login.getString(R.string.plat_login),
                ((TextView) login.findViewById(R.id.plat_login_button)).getText().toString());
        assertEquals(login.getString(R.string.plat_register),
                ((TextView) login.findViewById(R.id.plat_regsiter_button)).getText().toString());
        assertEquals(login.getString(R.string.plat_forget_password),
                ((TextView) login.findViewById(R.id.plat_activity_login_forget_password_textview)).getText().toString());
        assertTrue(hidesText((TextView) login.findViewById(R.id.plat_activity_login_password_edit)));
    }

    @Test
    public void gestureLockCountsDownTheTriesLeftAndOnlyTheLoginLockShowsItsButtons() throws Exception {
        User user = new User(new JSONObject("{\"Mobile\":\"13800001234\",\"UserId\":\"u1\"}"));
        user.setGesturePwd("digest");
        user.save();
        LoginGestureLockActivity lock = Robolectric.buildActivity(LoginGestureLockActivity.class).setup().get();
        lock.onPatternDetected(Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1),
                LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1)));
        png(lock, "gesture-lock");
        assertTrue(((TextView) lock.findViewById(R.id.lock_pattern_top_prompt_text)).getText().toString().contains("4"));
        assertEquals(lock.getString(R.string.plat_forget_gesture_password),
                ((TextView) lock.findViewById(R.id.lock_pattern_bottom_left_btn)).getText().toString());
        assertEquals(lock.getString(R.string.button_exit_logout),
                ((TextView) lock.findViewById(R.id.lock_pattern_bottom_right_btn)).getText().toString());

        signIn();
        SetGestureLockActivity set = Robolectric.buildActivity(SetGestureLockActivity.class).setup().get();
        assertEquals(View.GONE, set.findViewById(R.id.lock_pattern_bottom_layout).getVisibility());
    }
}
