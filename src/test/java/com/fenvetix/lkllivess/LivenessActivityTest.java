package com.fenvetix.lkllivess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fenvetix.liveness.R;
import com.fenvetix.lkllivess.manager.LiveImgBean;
import com.fenvetix.lkllivess.manager.LivenessFileManager;
import com.fenvetix.lkllivess.view.dialog.AlertDialog;
import com.fenvetix.lkllivess.view.dialog.BaseDialog;
import com.fenvetix.lkllivess.view.dialog.DialogController;
import com.fenvetix.platform.activity.LKLLivessActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;

/** The face check: a lost face offers the retry, in each session of the screen. */
@RunWith(RobolectricTestRunner.class)
public class LivenessActivityTest {

    @Test
    public void aLostFaceOffersTheRetryInEachSession() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject().put("Mobile", "13800000401")));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        for (int session = 0; session < 2; session++) {
            ActivityController<LKLLivessActivity> controller = Robolectric.buildActivity(LKLLivessActivity.class).setup();
            LivenessActivity activity = controller.get();
            LiveImgBean dark = new LiveImgBean();
            dark.setImageContent(new byte[16 * 16 * 3 / 2]);
            dark.setImageWidth(16);
            dark.setImageHeight(16);
            dark.setImageStride(16);
            activity.fragmentController.getCurrentFragment().manager.handleDetection(dark, (Integer) activity.livenessTypes.get(0));
            shadowOf(Looper.getMainLooper()).idle();

            // BaseDialog shows itself under the tag ""
            Fragment retry = activity.getSupportFragmentManager().findFragmentByTag("");
            assertTrue("session " + session, retry instanceof BaseDialog && retry.isAdded());
            // the user leaves the screen with the retry dialog open
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aRetryAfterTheTimeRanOutInALaterActionStartsFromTheFirst() throws Exception {
        LivenessActivity activity = startScreen().get();
        Field field = LivenessFileManager.class.getDeclaredField("callBack");
        field.setAccessible(true);
        LivenessFileManager.LiveNessImgHandleCallBack saved = (LivenessFileManager.LiveNessImgHandleCallBack)
                field.get(activity.fragmentController.getCurrentFragment().manager);
        saved.onImageSaved((Integer) activity.livenessTypes.get(0), "first");
        // the second action's time runs out and the user confirms the retry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Fragment retry = activity.getSupportFragmentManager().findFragmentByTag("");
        retry.getView().findViewById(R.id.alert_dialog_right_button).performClick();
        for (Object type : activity.livenessTypes) {
            saved.onImageSaved((Integer) type, "again");
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRetryShownAfterTheScreenSavedItsStateReplacesTheOpenOne() throws Exception {
        ActivityController<LKLLivessActivity> controller = startScreen();
        LivenessActivity activity = controller.get();
        DialogController.getInstance().show(activity, "title", "first", "", "ok", null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag("");
        // the screen goes to the background with the dialog open, then the next one is shown
        controller.pause().saveInstanceState(new Bundle()).stop();
        DialogController.getInstance().show(activity, "title", "second", "", "ok", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isAdded());
        controller.destroy();
    }

    @Test
    public void aTwoButtonDialogTellsWhichButtonWasPressed() throws Exception {
        ActivityController<LKLLivessActivity> controller = startScreen();
        LivenessActivity activity = controller.get();
        final AlertDialog.Builder.ButtonTypeEnum[] pressed = new AlertDialog.Builder.ButtonTypeEnum[1];
        DialogController.getInstance().show(activity, "title", "leave?", "cancel", "ok", new AlertDialog.Builder.AlertDialogClickListener() {
            @Override
            public void onButtonClick(AlertDialog.Builder.ButtonTypeEnum type) {
                pressed[0] = type;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.alert_dialog_left_button).performClick();
        assertEquals(AlertDialog.Builder.ButtonTypeEnum.LEFT_BUTTON, pressed[0]);
        controller.destroy();
    }

    private static ActivityController<LKLLivessActivity> startScreen() throws Exception {
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject().put("Mobile", "13800000401")));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        return Robolectric.buildActivity(LKLLivessActivity.class).setup();
    }
}
