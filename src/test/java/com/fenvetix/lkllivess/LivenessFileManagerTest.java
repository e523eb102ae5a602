package com.fenvetix.lkllivess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenvetix.lkllivess.manager.LiveImgBean;
import com.fenvetix.lkllivess.manager.LivenessFileManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A nod: frames go to the detector; a passed motion is saved and reported on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivenessFileManagerTest {

    private static LiveImgBean frame(int luminance) {
        byte[] data = new byte[16 * 16 * 3 / 2];
        java.util.Arrays.fill(data, (byte) luminance);
        LiveImgBean bean = new LiveImgBean();
        bean.setImageContent(data);
        bean.setImageWidth(16);
        bean.setImageHeight(16);
        bean.setImageStride(16);
        bean.setFilePath("liveness/1_test.jpg");
        return bean;
    }

    @Test
    public void passedNodIsReported() throws Exception {
        LivenessFileManager manager = new LivenessFileManager(RuntimeEnvironment.getApplication());
        final List<String> saved = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        manager.setCallBack(new LivenessFileManager.LiveNessImgHandleCallBack() {
            @Override
            public void onStatusChanged(int state) {
                states.add(state);
            }

            @Override
            public void onImageSaved(int type, String fileImgPath) {
                saved.add(type + ":" + fileImgPath);
            }
        });
        manager.startDetection(new int[] {1});
        manager.handleDetection(frame(60), 1);
        manager.handleDetection(frame(160), 1);
        for (int i = 0; i < 50 && saved.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).startsWith("1:") && saved.get(0).endsWith("liveness/1_test.jpg"));

        manager.handleDetection(frame(0), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, (int) states.get(0));
    }
}
