package com.fenvetix.platform.cordovaplugin;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.sa.isecurity.plugin.SAKbdActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web page's secure fields: SecurityEditPlugin opens the SDK's keyboard screen, and answers the
 * page from the keys typed there when its done key closes it; a field shown again starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityEditPluginTest {

    /** Opens the field, types the keys on the keyboard screen it starts, then done: the page's answer. */
    private static JSONObject type(final WebBridge page, String field, String[] rows, String keys) throws Exception {
        final String callbackId = page.exec("SecurityEditPlugin", "show", field);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertNotNull(page.activity.getPackageManager().resolveActivity(intent, 0));
        SAKbdActivity keyboard = Robolectric.buildActivity(SAKbdActivity.class, intent).setup().get();
        // the key grid fills the touch area (SAKbdActivity.touchLayoutId's view)
        View keyArea = ((ViewGroup) keyboard.findViewById(0x00010003)).getChildAt(0);
        for (char key : (keys + "\n").toCharArray()) {
            int row = 0;
            while (rows[row].indexOf(key) < 0) {
                row++;
            }
            float x = (rows[row].indexOf(key) + 0.5f) * keyArea.getWidth() / rows[row].length();
            float y = (row + 0.5f) * keyArea.getHeight() / rows.length;
            keyArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            keyArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertTrue(keyboard.isFinishing());
        final String[] last = new String[1];
        waitFor(() -> {
            List<WebBridge.Result> results = page.results(callbackId);
            last[0] = results.get(results.size() - 1).payload;
            return last[0].contains("\"close\"");
        });
        return new JSONObject(last[0]);
    }

    @Test
    public void loginAndPinFieldsAnswerFromTheKeysTypedOnTheKeyboard() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(null);
        WebBridge page = new WebBridge();
        JSONObject login = type(page, "login", new String[]{"1234567890", "qwertyuiop", "asdfghjkl\b", "zxcvbnm.@\n"}, "abc1234\b");
        assertEquals(6, login.getInt("length"));
        assertEquals(CommonEncrypt.encrypt("abc123"), login.getString("cipherText"));
        assertEquals(Digest.digest("abc123"), login.getString("md5"));
        assertEquals(0, login.getInt("verify"));

        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject("{\"TerminalId\":\"T-0001\"}")));
        JSONObject pin = type(page, "pin", new String[]{"123", "456", "789", "\b0\n"}, "2580");
        assertEquals(4, pin.getInt("length"));
        assertEquals(CommonEncrypt.encrypt("T-0001", "2580"), pin.getString("cipherText"));
        assertEquals(-2, pin.getInt("verify"));
        // shown again, the field starts empty
        pin = type(page, "pin", new String[]{"123", "456", "789", "\b0\n"}, "654321");
        assertEquals(CommonEncrypt.encrypt("T-0001", "654321"), pin.getString("cipherText"));
        assertEquals(Digest.digest("654321"), pin.getString("md5"));
    }

    @Test
    public void theKeyboardTurnsWithTheScreen() throws Exception {
        WebBridge page = new WebBridge();
        page.exec("SecurityEditPlugin", "show", "login");
        org.robolectric.android.controller.ActivityController<SAKbdActivity> keyboard =
                Robolectric.buildActivity(SAKbdActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup();
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        keyboard.configurationChange(keyboard.get().getResources().getConfiguration());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View keyArea = ((ViewGroup) keyboard.get().findViewById(0x00010003)).getChildAt(0);
        assertEquals(keyArea.getRootView().getHeight() / 8 * 4, keyArea.getHeight());
    }
}
