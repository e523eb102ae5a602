package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvetix.ocr.passportreader.sdk.CameraActivity;
import com.fenvetix.platform.activity.LKLLivessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The page's camera: a photo is picked from the album, cropped and its path answered; the face
 * check answers the liveness screen's data; the ID-card OCR opens the SDK's camera for the card type.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {

    @Test
    public void albumPhotoIsCroppedAndItsPathAnswered() throws Exception {
        WebBridge page = new WebBridge();
        ShadowActivity host = shadowOf(page.activity);
        String picker = page.exec("CameraPlugin", "picker", 400, 300, 1.0, "avatar", 2);
        Intent album = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        host.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(cropped);
        out.write(new byte[]{1, 2, 3});
        out.close();
        host.receiveResult(crop, Activity.RESULT_OK, null);
        WebBridge.Result answer = page.result(picker);
        assertTrue(answer.ok);
        assertEquals(cropped.getAbsolutePath(), new JSONObject(answer.payload).getString("path"));
    }

    @Test
    public void faceCheckAnswersTheLivenessDataAndOcrOpensTheSdkCamera() throws Exception {
        WebBridge page = new WebBridge();
        ShadowActivity host = shadowOf(page.activity);
        String face = page.exec("CameraPlugin", "faceRecogonize");
        Intent liveness = host.getNextStartedActivityForResult().intent;
        assertEquals(LKLLivessActivity.class.getName(), liveness.getComponent().getClassName());
        host.receiveResult(liveness, Activity.RESULT_OK, new Intent().putExtra("live_data", "{\"score\":0.9}"));
        assertEquals(0.9, new JSONObject(page.result(face).payload).getDouble("score"), 0);

        page.exec("CameraPlugin", "OCRIDCardRecog", new JSONObject().put("IDCradType", 2));
        Intent ocr = host.getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), ocr.getComponent().getClassName());
        assertEquals(2, ocr.getIntExtra("flag", 0));
    }
}
