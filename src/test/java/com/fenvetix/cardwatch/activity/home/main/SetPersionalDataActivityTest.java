package com.fenvetix.cardwatch.activity.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.pickerview.lib.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** The base data form: four pickers, then the upload to the server. */
@RunWith(RobolectricTestRunner.class)
public class SetPersionalDataActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private SetPersionalDataActivity open(User user, String name) {
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        return Robolectric.buildActivity(SetPersionalDataActivity.class, new Intent().putExtra("Name", name)
                .putExtra("AlisName", "Runner").putExtra("Mobile", user.getMobile()).putExtra("UserId", user.getUserId()))
                .setup().get();
    }

    /** Opens the picker of the row, turns its first wheel to the position and confirms. */
    private static void pick(Activity activity, int row, int position) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        if (position >= 0) {
            ((WheelView) find(content, WheelView.class)).setCurrentItem(position);
        }
        content.findViewById(R.id.btn_confirm).performClick();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void fillIn(SetPersionalDataActivity activity) {
        assertFalse(activity.findViewById(R.id.submit_data_button).isEnabled());
        pick(activity, R.id.persional_gender_layout, 1);
        pick(activity, R.id.persional_height_layout, 110);
        pick(activity, R.id.persional_weight_layout, 32);
        pick(activity, R.id.persional_birthday_layout, -1);
        assertTrue(activity.findViewById(R.id.submit_data_button).isEnabled());
        activity.findViewById(R.id.submit_data_button).performClick();
    }

    @Test
    public void picksTheFourValuesAndUploadsThem() throws Exception {
        User user = server.register("13800012021");
        SetPersionalDataActivity activity = open(user, "");
        assertEquals("Runner", ((android.widget.TextView) activity.findViewById(R.id.persional_name)).getText().toString());
        fillIn(activity);
        waitFor(activity::isFinishing);

        User stored = server.login(user.getMobile(), "pw", "device-1");
        assertEquals("0", stored.getSex());
        assertEquals("170", stored.getHeight());
        assertEquals("62", stored.getWeight());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), stored.getBirthDay());
    }

    @Test
    public void afterLoginAUserWithoutTheAgreementIsLoggedOutWhenDecliningIt() throws Exception {
        User user = server.register("13800012022");
        user.setWalletFlag(false);
        SetPersionalDataActivity activity = open(user, "personalinfo");
        fillIn(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult protocol = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProtocalActivity.class.getName(), protocol.intent.getComponent().getClassName());
        assertEquals(6, protocol.requestCode);

        shadowOf(activity).receiveResult(protocol.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ApplicationEx.getInstance().getSession().isLoggedIn());
    }
}
