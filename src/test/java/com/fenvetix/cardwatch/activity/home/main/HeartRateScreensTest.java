package com.fenvetix.cardwatch.activity.home.main;

import static com.fenvetix.stubserver.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.HeartRateListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.dao.HeartRateDao;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.landicorp.android.landibandb3sdk.services.LDDeviceOperatorServices;
import com.landicorp.lklB3.LakalaBand;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The heart-rate screen measures the pulse on the linked watch (the B3 band stand-in), shows it and
 * keeps it in the list that the screen reads back from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class HeartRateScreensTest {
    @org.junit.Rule
    public com.fenvetix.platform.device.NoWatchRule noWatch = new com.fenvetix.platform.device.NoWatchRule();
    ApplicationEx app;

    /** Signs the user in with Bluetooth on and the band's SDK service bound, as at the app's start. */
    public static ApplicationEx bandInReach(String userId) throws Exception {
        com.fenvetix.platform.device.NoWatchRule.forget();
        final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        app.getSession().setUser(new User(new JSONObject().put("Mobile", "13800000001").put("UserId", userId)));
        app.getSession().setLoggedIn(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        LDDeviceOperatorServices band = Robolectric.buildService(LDDeviceOperatorServices.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LDDeviceOperatorServices.class), band.onBind(new Intent()));
        return app;
    }

    /** Signs the user in and links the B3 band stand-in (serial B3001122334455) as the app does. */
    public static ApplicationEx linkBand(String userId) throws Exception {
        return linkWatch(userId, "LAKALAB3-4455", "00:11:22:33:44:55");
    }

    /** Signs the user in and links the watch that advertises the name at the address, as the app does. */
    public static ApplicationEx linkWatch(String userId, String name, String address) throws Exception {
        // a watch job left by an earlier test ends first; the queue runs one job at a time
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return !DeviceManger.isQueueIdle(); // true while jobs wait
            }
        });
        final ApplicationEx app = bandInReach(userId);
        Device watch = new Device();
        watch.setName(name);
        watch.setAddress(address);
        final boolean[] linked = {false};
        DeviceManger.getInstance().connectDevice(app, watch, new ExecutingHandler() {
            @Override
            public void onSuccess(Device device, Object object) {
                linked[0] = true;
            }
        });
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                if (!linked[0]) {
                    return false;
                }
                // the connect task goes on reading the watch; the screen opens once it has ended
                for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                    if (intent.getAction() != null && intent.getAction().startsWith("com.fenvetix.cardwath.apduexecutor.action.FETCH_SE_")) {
                        return true;
                    }
                }
                return false;
            }
        });
        return app;
    }

    @Test
    public void measuresThePulseOnTheWatchAndListsIt() throws Exception {
        app = linkBand("hr-single");
        LakalaBand.getInstance(app).setPulse(72);
        final HeartRateActivity activity = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        final TextView rate = (TextView) activity.findViewById(R.id.tv_heart_rate);

        activity.findViewById(R.id.img_control).performClick();
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return "72".equals(rate.getText().toString());
            }
        });

        // opened again, the screen reads the stored measurement back
        HeartRateActivity again = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        final ListView list = (ListView) again.findViewById(R.id.mListView);
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        assertEquals("72", ((TextView) again.findViewById(R.id.tv_heart_rate)).getText().toString());
    }

    @Test
    public void seriesMeasurementEndsWithTheStoredRecord() throws Exception {
        app = linkBand("hr-series");
        LakalaBand.getInstance(app).setPulse(80);
        final HeartRateSeriesActivity activity = Robolectric.buildActivity(HeartRateSeriesActivity.class,
                new Intent().putExtra("TerminalId", "B3001122334455")).setup().get();
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return "80".equals(activity.measureResultView.getText().toString());
            }
        });

        activity.findViewById(R.id.iv_stop_measure).performClick();
        waitFor(new com.fenvetix.stubserver.StubServerRule.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HeartRateListBean record = (HeartRateListBean) shadowOf(activity).getResultIntent().getSerializableExtra("HeartRate");
        assertEquals(80, record.getAverage());
        int series = 0;
        for (Object stored : HeartRateDao.getInstance().queryPage("hr-series", "B3001122334455", 1, 10)) {
            series += ((HeartRateListBean) stored).getCount() == 2 ? 1 : 0;
        }
        assertEquals(1, series);
    }

    @Test
    public void seriesScreenWithoutAWatchClosesOnBack() throws Exception {
        HeartRateSeriesActivity activity = Robolectric.buildActivity(HeartRateSeriesActivity.class,
                new Intent().putExtra("TerminalId", "B3001122334455")).setup().get();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
