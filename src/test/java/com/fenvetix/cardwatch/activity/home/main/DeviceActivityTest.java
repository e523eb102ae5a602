package com.fenvetix.cardwatch.activity.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The device screen shows the linked watch (the B3 band stand-in) with its battery, and unlinks it
 * when the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class DeviceActivityTest {
    @org.junit.Rule
    public com.fenvetix.platform.device.NoWatchRule noWatch = new com.fenvetix.platform.device.NoWatchRule();

    @Test
    public void showsTheLinkedWatchAndUnlinksIt() throws Exception {
        for (Class<?> cls : new Class<?>[]{DeviceManger.class, WatchControllerManager.class}) {
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\"}")));
        app.getSession().setLoggedIn(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        LDDeviceOperatorServices band = Robolectric.buildService(LDDeviceOperatorServices.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LDDeviceOperatorServices.class), band.onBind(new Intent()));
        Device watch = new Device();
        watch.setName("LAKALAB3-4455");
        watch.setAddress("00:11:22:33:44:55");
        DeviceManger.getInstance().connectDevice(app, watch, new ExecutingHandler());
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                    if (intent.getAction() != null && intent.getAction().startsWith("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_")) {
                        return true;
                    }
                }
                return false;
            }
        });

        final DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // the screen reads the battery from the watch and shows it in the ring
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return activity.progressLayout.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getText(2131165583), activity.statusText.getText());
        assertEquals(100, activity.progressView.getProgress());

        activity.findViewById(R.id.unbindItem).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("base_dialog").getView();
        findButton(dialog, activity.getString(2131165537)).performClick();
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return DeviceManger.getInstance().getDevice() == null;
            }
        });
        assertNull(DeviceDao.getInstance().getDefaultDevice());
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((TextView) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
