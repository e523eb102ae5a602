package com.fenvetix.cardwatch.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.platform.step.receiver.StepCountReceiver;
import com.fenvetix.stubserver.StubServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * The home page syncs the steps this phone counted (LinkWatchManager.syncPhoneData): they go up to
 * the server under the phone's id, and the sync says when it has ended, also when it can't start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class SynchronizeMobileManagerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Syncs the phone's data as the home page does; true on success, false on failure. */
    private static Boolean syncPhone(ApplicationEx app, String userId) throws Exception {
        SynchronizeMobileManager.getInstance().isSyncing = false;
        SyncDeviceDataTest.Outcome outcome = new SyncDeviceDataTest.Outcome();
        LinkWatchManager.getInstance().syncPhoneData(app, userId, DeviceUtil.getDeviceId(app), outcome, outcome);
        return outcome.await();
    }

    @Test
    public void uploadsTheStepsThePhoneCounted() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-svc1");
        User user = server.register("13800000641");
        // the step service hands yesterday's 10 o'clock steps to the receiver, which stores them
        Sport sport = new Sport();
        sport.setUserId(user.getUserId());
        sport.setTerminalId("phone-svc1");
        sport.setDate(DateUtil.formatDate(new Date(System.currentTimeMillis() - 86400000L), "yyyy-MM-dd"));
        sport.setTime(10);
        sport.setWalkCount(700);
        app.sendBroadcast(new Intent(app, StepCountReceiver.class).putExtra("sport", sport));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, syncPhone(app, user.getUserId()));

        server.call(SportRequestFactory.querySportsHealth(app, user.getUserId(), "phone-svc1", "1", "", "", 1));
        JSONArray sports = server.data().getJSONArray("SportsList");
        assertEquals(1, sports.length());
        JSONObject uploaded = sports.getJSONObject(0);
        assertEquals(700, uploaded.getInt("WalkCount"));
        assertEquals(10, uploaded.getInt("Time"));
    }

    @Test
    public void failsWithoutASessionOfTheServer() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-svc2");
        app.getSession().setUser(new User(new JSONObject().put("Mobile", "13800000642").put("UserId", "u-svc2")));

        assertEquals(false, syncPhone(app, "u-svc2"));
    }
}
