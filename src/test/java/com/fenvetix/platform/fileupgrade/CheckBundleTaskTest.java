package com.fenvetix.platform.fileupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.platform.R;
import com.fenvetix.platform.common.PackageFileManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundle step of the start (AppInit runs CheckBundleTask): it reports back when done, and
 * local bundles whose signature can't be verified are refused and restored from the package.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBundleTaskTest {

    @Test
    public void bundleMoveTellsItsCallerWhenDone() throws Exception {
        final boolean[] done = {false};
        new CheckBundleTask(new CheckBundleTask.MoveCallBack() {
            @Override
            public void onMoveFinished() {
                done[0] = true;
            }
        }).execute(true);
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    @Test
    public void localBundlesThatCannotBeVerifiedAreRefused() throws Exception {
        File root = new File(PackageFileManager.getInstance().getRootPath());
        FileOutputStream out = new FileOutputStream(new File(root, "main.upgrade"));
        out.write("{\"config\":{}}".getBytes("UTF-8"));
        out.close();

        FileUpgradeManager.getInstance().checkBundles(false);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.plat_file_invalid_prompt),
                FileUpgradeManager.getInstance().getResultMessage());
    }
}
