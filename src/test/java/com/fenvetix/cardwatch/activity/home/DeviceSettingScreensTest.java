package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.main.HeartRateScreensTest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.LabelItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The watch's reminder settings screen shows each reminder's state as the linked watch reports it;
 * the common-use settings screen shows its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class DeviceSettingScreensTest {
    @org.junit.Rule
    public com.fenvetix.platform.device.NoWatchRule noWatch = new com.fenvetix.platform.device.NoWatchRule();

    @Test
    public void showsTheRemindersOfTheLinkedWatch() throws Exception {
        HeartRateScreensTest.linkBand("u3");
        DeviceNotifySettingActivity activity = Robolectric.buildActivity(DeviceNotifySettingActivity.class).setup().get();
        LabelItemView callRemind = (LabelItemView) activity.findViewById(R.id.call_remind_view);
        for (int i = 0; i < 200 && callRemind.getContentTextView().getText().length() == 0; i++) {
            SleepScreensTest.idle(10);
        }
        assertEquals("未开启", callRemind.getContentTextView().getText().toString());
    }

    /** The common-use settings show the band's screen-time and screen-display rows below the others. */
    @Test
    public void commonUseSettingsShowTheScreenRows() throws Exception {
        HeartRateScreensTest.linkBand("u-common");
        DeviceCommonUseSettingActivity activity = Robolectric.buildActivity(DeviceCommonUseSettingActivity.class).setup().get();
        SleepScreensTest.idle(500);
        for (int id : new int[] {R.id.lightScreenTimeItem, R.id.screenDisplayItem}) {
            View row = activity.findViewById(id);
            assertTrue(row.getGlobalVisibleRect(new Rect()) && row.getHeight() > 0);
        }
    }
}
