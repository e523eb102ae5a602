package com.fenvetix.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking a cover photo: the album, then the crop to the asked size, then the cropped file's path.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPhotoNativeTest {

    @Test
    public void pickedPhotoIsCroppedAndHandedBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        GetPhotoNative picker = new GetPhotoNative(512, 512, 0.75f, "m1_RankBackground");

        picker.start(activity);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        assertTrue(picker.handleResult(activity, 2, Activity.RESULT_OK, picked).isEmpty());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(384, crop.getIntExtra("outputX", 0));
        assertEquals(512, crop.getIntExtra("outputY", 0));

        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        FileOutputStream out = new FileOutputStream(cropped);
        out.write(new byte[]{1, 2, 3});
        out.close();
        HashMap<String, String> result = picker.handleResult(activity, 3, Activity.RESULT_OK, null);
        assertEquals(cropped.getAbsolutePath(), result.get("path"));
    }
}
