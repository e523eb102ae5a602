package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.dialog.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the circle screen tests share: a signed-in user of the server stand-in, waiting, dialogs. */
final class CircleScreens {


    private CircleScreens() {
    }

    /** The signed-in user creates a circle with this join audit state and step target; returns its id. */
    static String createCircle(StubServerRule server, String name, String auditState, String target) throws Exception {
        assertTrue(server.call(CircleRequestFactory.saveSportCircleInfo(ApplicationEx.getInstance(), cover(),
                name, "", auditState, "1", target, "1")).success);
        return server.data().getString("CircleId");
    }

    /**
     * Registers and logs in through the app's request factories and sets a nickname, "user" and
     * the mobile's last two digits (the avatar stays the one the server gives a new user); the
     * session is then signed in.
     */
    static User signIn(StubServerRule server, String mobile) throws Exception {
        User user = server.register(mobile);
        BusinessRequest name = BusinessRequest.createWithProgress(ApplicationEx.getInstance(), "updateUserAvatar.do",
                HttpRequest.RequestMethod.POST);
        name.getRequestParams().put("UserAlisName", "user" + mobile.substring(mobile.length() - 2));
        assertTrue(server.call(name).success);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        // the double-click guard keeps its last tap across tests: a test's first tap counts
        java.lang.reflect.Field lastClick = com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil.class
                .getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        return user;
    }

    /** A cover picture file, as the create screen takes from the photo picker. */
    static String cover() throws IOException {
        File cover = File.createTempFile("cover", ".jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        return cover.getPath();
    }

    /** Runs the main looper until the condition holds (the screens' requests answer on it). */

    static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a button of the AlertDialog the screen shows. */
    static void tapDialog(FragmentActivity activity, String text) {
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("base_dialog");
        assertTrue(dialog instanceof AlertDialog);
        button(dialog.getView(), text).performClick();
    }
}
