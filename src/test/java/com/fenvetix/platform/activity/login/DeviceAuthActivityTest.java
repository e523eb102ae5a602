package com.fenvetix.platform.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenvetix.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Device authorisation starts at the SMS-code step (the mobile step is skipped); back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthActivityTest {

    @Test
    public void opensAtTheSmsStepAndBackCloses() {
        DeviceAuthActivity auth = Robolectric.buildActivity(DeviceAuthActivity.class,
                new Intent().putExtra("mobile", "13800001234")).setup().get();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.plat_activity_input_verifycode_linear).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.id_inputMobileView).getVisibility());
        auth.onBackPressed();
        assertTrue(auth.isFinishing());
    }
}
