package com.fenvetix.platform.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The route table turns the names the callers use into the app's screens and starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessLauncherTest {

    /** The launcher keeps one instance for the process, with the screens of earlier tests on its stack. */
    @Before
    public void forgetEarlierScreens() throws Exception {
        Field instance = BusinessLauncher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void classNameStartsItsActivityWithTheExtras() {
        assertTrue(BusinessLauncher.getInstance().launch("com.fenvetix.ocr.bankcard.camera.ScanCamera",
                new Intent().putExtra("KEY_UPDATE", true)));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.fenvetix.ocr.bankcard.camera.ScanCameraActivity", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("KEY_UPDATE", false));
    }

    @Test
    public void unknownNameOpensNothing() {
        assertNull(BusinessLauncher.getInstance().resolve("noSuchScreen"));
        assertFalse(BusinessLauncher.getInstance().launch("noSuchScreen"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
