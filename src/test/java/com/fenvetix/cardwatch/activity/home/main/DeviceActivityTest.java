package com.fenvetix.cardwatch.activity.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.fenvetix.stubserver.StubServerRule.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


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
        HeartRateScreensTest.linkBand("u1");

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

    static Button findButton(View view, String text) {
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
