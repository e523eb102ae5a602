package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.business.jiaoyijilu.JiaoYiRecordActivity;
import com.fenvetix.cardwatch.activity.myhome.SettingActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.NoWatchRule;
import com.fenvetix.platform.step.StepServiceFlagController;
import com.fenvetix.platform.view.swichview.SwitchView;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sport data source switch that the settings open, and the wallet's balance page. */
@RunWith(RobolectricTestRunner.class)
public class SportSourceAndWalletTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    @Rule
    public NoWatchRule noWatch = new NoWatchRule();

    private User signIn(String mobile) throws Exception {
        User user = server.register(mobile);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        DeviceDao.getInstance().clearDefault();
        return user;
    }

    private static Intent next(Activity from, Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsOpenTheSportSourceSwitchWhichKeepsTheStepFlag() throws Exception {
        signIn("13800012011");
        ApplicationEx app = ApplicationEx.getInstance();
        StepServiceFlagController.setFlag(app, true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.lbSetSportSource).performClick();
        AddSportDataSourceActivity source = Robolectric.buildActivity(AddSportDataSourceActivity.class,
                next(settings, AddSportDataSourceActivity.class)).setup().get();

        SwitchView toggle = source.switchView;
        assertTrue(toggle.isOpened());
        long now = SystemClock.uptimeMillis();
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(toggle.isOpened());
        assertFalse(StepServiceFlagController.getFlag(app));
    }

    @Test
    public void balancePageRecordButtonListsTheRecords() throws Exception {
        signIn("13800012012");
        // the wallet screens start it with no extras
        MyWalletActivity balance = Robolectric.buildActivity(MyWalletActivity.class).setup().get();

        balance.findViewById(R.id.buttonRecord).performClick();
        next(balance, JiaoYiRecordActivity.class);
    }
}
