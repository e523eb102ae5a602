package com.fenvetix.cardwatch.activity.home;

import static org.junit.Assert.assertEquals;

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
 * The watch's reminder settings screen shows each reminder's state as the linked watch reports it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class DeviceSettingScreensTest {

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
}
