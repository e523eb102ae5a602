/*
 * Runs a face liveness check: it picks a random order of three actions, shows a capture fragment
 * chosen by the "type" extra, prompts each action in turn with a countdown, and returns a JSON
 * result once the last one is captured. onCreate builds the views, the fragment and the order
 * before registering the fragment callback and starting the first prompt. The capture callback,
 * the countdown expiry and the retry dialog all share livenessTypes and currentIndex, moving or
 * resetting the position in the order. The only result data is the saved blink image path.
 */
package com.fenvetix.lkllivess;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvetix.liveness.R;
import com.fenvetix.lkllivess.live.BaseFragment;
import com.fenvetix.lkllivess.live.FaceOverlapFragment;
import com.fenvetix.lkllivess.live.FaceVideoFragement;
import com.fenvetix.lkllivess.live.FragmentController;
import com.fenvetix.lkllivess.manager.LivenessFileManager;
import com.fenvetix.lkllivess.util.LogPrint;
import com.fenvetix.lkllivess.util.PermissionHelper;
import com.fenvetix.lkllivess.view.CameraOverlapFragment;
import com.fenvetix.lkllivess.view.LiveCircleTimeView;
import com.fenvetix.lkllivess.view.dialog.AlertDialog;
import com.fenvetix.lkllivess.view.dialog.DialogController;

import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessActivity extends FragmentActivity {

    private final String TAG = LivenessActivity.class.getSimpleName();
    /**
     * Holds only the "filepath" key set by putFilePath and is returned as the "live_data" extra.
     */
    private JSONObject resultData = new JSONObject();
    /**
     * Action codes in prompt order: 0 blink, 1 nod, 2 open mouth, 3 shake head, as mapped in
     * showLivenessNote.
     */
    Vector livenessTypes = new Vector();
    /**
     * Position in livenessTypes of the action being prompted; startLivenessFlow and retryLiveness
     * reset it to 0.
     */
    int currentIndex = 0;
    FragmentController fragmentController;
    LiveCircleTimeView countTimeView;
    private TextView noteText;
    private PermissionHelper permissionHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView. The later order matters too: setListeners
        // and startLivenessFlow need the controller and action order built by
        // initPermissionAndFragments.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.linkface_liveness_activity);
        initViews();
        initPermissionAndFragments();
        setListeners();
        startLivenessFlow();

        tracePage("pageTrace", "FaceRecognize-1");
    }

    /**
     * Does nothing here; it is called with a page id at each stage of the flow.
     */
    protected void tracePage(String tag, String page) {
    }

    private void initViews() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.link_liveness_activity_viewstub);
        frameLayout.removeAllViews();
        View bottomView = LayoutInflater.from(LivenessActivity.this).inflate(R.layout.linkface_liveness_activity_bottom_run, null);
        noteText = (TextView) bottomView.findViewById(R.id.linkface_noteText);
        TextView bottommTextView = (TextView) bottomView.findViewById(R.id.linkface_bottom_textview);

        String reminderText = getString(R.string.liveness_bottom_reminder);
        SpannableStringBuilder builder = new SpannableStringBuilder(reminderText);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#E59D51"));
        // Colours characters 28 to 31 of the reminder string, so that string must hold at least 32
        // characters or setSpan throws.
        builder.setSpan(redSpan, 28, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottommTextView.setText(builder);
        countTimeView = (LiveCircleTimeView) bottomView.findViewById(R.id.linkface_time_view);
        // When the countdown runs out, the flow restarts from the first action through
        // retryLiveness.
        LiveCircleTimeView.setCountTimeCallBack(new LiveCircleTimeView.CountTimeCallBack() {
            @Override
            public void onCountdownFinished() {
                retryLiveness(LivenessActivity.this);
            }
        });
        frameLayout.addView(bottomView);
    }

    private void initPermissionAndFragments() {
        LogPrint.init();
        SparseArray permissionArray = new SparseArray();
        permissionArray.put(0, Manifest.permission.CAMERA);
        permissionArray.put(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionHelper = new PermissionHelper(this, permissionArray);

        fragmentController = new FragmentController(this, R.id.link_liveness_activity_top_fragement);
        // A missing "type" extra reads as 0 and selects FaceOverlapFragment; any other value
        // selects FaceVideoFragement.
        int type = getIntent().getIntExtra("type", 0);
        CameraOverlapFragment fragment = type == 0 ? new FaceOverlapFragment() : new FaceVideoFragement();
        fragmentController.showFragment(type, fragment);

        // The order has to exist before setLivenessOrder copies it into the detector.
        generateLivenessOrder();
        setLivenessOrder();
    }

    final void setLivenessOrder() {
        // Only a FaceOverlapFragment receives the order: the Vector is unboxed into an int array,
        // e.g. [2, 0, 3], and detection starts from it. The retry dialog calls this again.
        BaseFragment currentFragment = fragmentController.getCurrentFragment();
        if (currentFragment instanceof FaceOverlapFragment) {
            int[] array = new int[livenessTypes.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = (Integer) livenessTypes.get(i);
            }
            currentFragment.manager.startDetection(array);
        }
    }

    // Picks three distinct random actions; blink (0) is always among them.
    private void generateLivenessOrder() {
        boolean validateOnce = true;
        Random random = new Random();
        do {
            // Each pass adds at most one new code, and if two codes are held without 0, then 0 is
            // added at once. For example, picks 2 then 3 give [2, 3, 0], and picks 1, 1, 0, 3 give
            // [1, 0, 3]; the list never grows past three.
            int pick = random.nextInt(4);
            if (!livenessTypes.contains(pick)) {
                livenessTypes.add(pick);
            }
            if (!livenessTypes.contains(0) && livenessTypes.size() == 2) {
                livenessTypes.add(0);
            }
            if (livenessTypes.size() > 2) {
                validateOnce = false;
            }
        } while (validateOnce);
    }

    private void setListeners() {
        fragmentController.getCurrentFragment().setCallBack(new LivenessFileManager.LiveNessImgHandleCallBack() {
            @Override
            public void onImageSaved(int liveType, String filepath) {
                // Only the blink image path is kept. It is stored before the last-action check, so
                // it is included even when blink comes last.
                if (liveType == 0) {
                    putFilePath(filepath);
                }

                traceLivenessType(liveType);

                // The flow completes when the saved type equals the last code in the order.
                // Otherwise the index moves on, the next prompt is shown, the countdown restarts
                // and the fragment gets the new type.
                if (liveType == (Integer) livenessTypes.lastElement()) {
                    tracePage("pageTrace", "FaceRecognize-6");
                    finishWithResult();
                } else {
                    currentIndex++;
                    showLivenessNote((Integer) livenessTypes.get(currentIndex));
                    startCountdown();
                    fragmentController.getCurrentFragment().setIndex((Integer) livenessTypes.get(currentIndex));
                }
            }

            @Override
            public void onStatusChanged(int status) {
                // The fragment is reset and the countdown stopped. Status 4 restarts from the
                // first action and then shows the retry dialog, while any other status shows the
                // dialog with currentIndex unchanged.
                BaseFragment baseFragment = fragmentController.getCurrentFragment();
                baseFragment.init();
                stopCountdown();
                tracePage("pageTrace", "FaceRecognize-5");
                if (status == 4) {
                    retryLiveness(LivenessActivity.this);
                } else {
                    showRetryDialog(LivenessActivity.this);
                }
            }
        });
        findViewById(R.id.link_liveness_activity_close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    private void startLivenessFlow() {
        currentIndex = 0;
        int liveType = (Integer) livenessTypes.get(currentIndex);
        fragmentController.getCurrentFragment().setIndex(liveType);
        showLivenessNote(liveType);
        startCountdown();
        fragmentController.getCurrentFragment().startCapture();
    }

    private void showLivenessNote(int liveType) {
        int note = 0;
        // Codes come only from generateLivenessOrder (0 to 3), so a string resource is always
        // chosen before getString.
        switch (liveType) {
            case 0:
                note = R.string.liveness_note_wink;
                break;
            case 1:
                note = R.string.liveness_note_nod;
                break;
            case 2:
                note = R.string.liveness_linote_mouth;
                break;
            case 3:
                note = R.string.liveness_note_shakehead;
                break;
        }
        LogPrint.log(TAG, "--liveType=" + liveType);
        if (noteText != null) {
            noteText.setText(getString(note));
        }
    }

    final void startCountdown() {
        if (countTimeView != null) {
            countTimeView.start();
        }
    }

    final void stopCountdown() {
        if (countTimeView != null) {
            countTimeView.stop();
        }
    }

    final void finishWithResult() {
        Intent intent = new Intent();
        // resultData is serialised as a JSON string, which is "{}" if no path was stored.
        intent.putExtra("live_data", resultData.toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void retryLiveness(FragmentActivity fragmentActivity) {
        // Skipped once the activity is finishing. It returns to the first action and shows the
        // retry dialog, and the countdown restarts only when the dialog's button is pressed.
        if (fragmentActivity != null && (!fragmentActivity.isFinishing())) {
            currentIndex = 0;
            showLivenessNote((Integer) livenessTypes.get(currentIndex));
            fragmentController.getCurrentFragment().setIndex((Integer) livenessTypes.get(currentIndex));
            showRetryDialog(fragmentActivity);
        }
    }

    private void putFilePath(String filepath) {
        // A JSONException is ignored, which leaves the result without a path.
        try {
            resultData.put("filepath", filepath);
        } catch (JSONException jsonException) {
        }
    }

    /**
     * The button handler sends the order to the detector again, reloads the fragment and restarts
     * the countdown. The method is synchronized on the activity.
     */
    private synchronized void showRetryDialog(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null && (!fragmentActivity.isFinishing())) {
            DialogController.getInstance().show(fragmentActivity, "肖像提示", fragmentActivity.getString(R.string.liveness_dialog_msg), "", "确定", new AlertDialog.Builder.AlertDialogClickListener() {
                @Override
                public void onButtonClick(AlertDialog.Builder.ButtonTypeEnum type) {
                    setLivenessOrder();
                    fragmentController.getCurrentFragment().load();
                    countTimeView.start();
                }
            });
        }
    }

    private void traceLivenessType(int liveType) {
        int livetype = liveType;
        String type = "";
        // Page ids do not follow code order: blink gives 4-4, nod 4-1, mouth 4-3 and shake 4-2,
        // and an unknown code traces an empty id.
        switch (livetype) {
            case 0:  // 眨眼
                type = "FaceRecognize-4-4";
                break;
            case 1:  // 点头
                type = "FaceRecognize-4-1";
                break;
            case 2:  // 张嘴
                type = "FaceRecognize-4-3";
                break;
            case 3:  // 摇头
                type = "FaceRecognize-4-2";
                break;
        }
        tracePage("pageTrace", type);
    }

}
