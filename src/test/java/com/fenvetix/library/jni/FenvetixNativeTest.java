package com.fenvetix.library.jni;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The official-build check loads libFenvetixNative (the stand-in built into target/native) and
 * refuses this build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FenvetixNativeTest {

    @Test
    public void verifyApkRefusesThisBuild() {
        assertFalse(FenvetixNative.verifyApk(RuntimeEnvironment.getApplication()));
    }
}
