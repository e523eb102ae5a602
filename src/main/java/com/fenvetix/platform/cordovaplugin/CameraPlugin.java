/*
 * Starts three native flows from JavaScript: photo capture through CapturePhoto, a face liveness
 * screen, and an ID-card OCR camera. Results come back asynchronously in onActivityResult. Each
 * execute call overwrites the stored callbackContext, so a result is delivered to whichever call
 * came last. Request codes 1000 and 1010 mark the face and OCR flows. Any other code is passed to
 * the pending CapturePhoto, and only request code 3 then produces a callback. The "loanpicker" and
 * "clear" actions just answer success.
 */
package com.fenvetix.platform.cordovaplugin;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.ocr.passport.sdk.utils.SharedPreferencesHelper;
import com.fenvetix.ocr.passportreader.sdk.CameraActivity;
import com.fenvetix.platform.activity.LKLLivessActivity;
import com.fenvetix.platform.common.CapturePhoto;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlugin extends CordovaPlugin {
  private CapturePhoto capturePhoto;
  private CallbackContext callbackContext;

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
    // Kept in a field because onActivityResult has no other way to reach the caller.
    this.callbackContext = callbackContext;
    if (action.equalsIgnoreCase("picker")) {
      return this.takePicture(args, callbackContext);
    } else if (action.equalsIgnoreCase("loanpicker")) {
      // Answers success immediately, with no native work.
      sendSuccess(callbackContext);
    } else if (action.equalsIgnoreCase("clear")) {
      sendSuccess(callbackContext);
    } else if (action.equalsIgnoreCase(faceAction)) {
      return startFaceRecognition();
    } else if (action.equalsIgnoreCase(ocrAction)) {
      return startOcrRecognition(args);
    }
    return false;
  }

  /**
   * Instance field initialisers run at construction, so these values are already set when execute
   * first reads them.
   */
  private final String faceAction = "faceRecogonize";
  private final int faceRequestCode = 1000;

  private final String devCode = "YOUR_DEV_CODE";
  private final String ocrAction = "OCRIDCardRecog";
  private final int ocrRequestCode = 1010;

  /**
   * 拍照
   *
   * @param args 0:outputXWeight 默认 400
   *             1:aspectYHeight 默认 300
   *             2:aspectXWeight 默认 1.0
   *             3:saveName 默认 ""
   *             4:workType 默认 3
   */
  private boolean takePicture(JSONArray args, CallbackContext callbackContext) {
    this.callbackContext = callbackContext;
    int outputXWeight = 400;
    int aspectYHeight = 300;
    float aspectXWeight = 1.0f;
    String saveName = "";
    int workType = 3;
    // Each optX falls back to the same default when its index is missing or not convertible. For
    // example, [800] gives width 800, height 300, ratio 1.0, name "" and work type 3.
    if (args != null) {
      outputXWeight = args.optInt(0, 400);
      aspectYHeight = args.optInt(1, 300);
      aspectXWeight = (float) args.optDouble(2, 1.0);
      saveName = args.optString(3, "");
      workType = args.optInt(4, 3);
    }
    // Held in a field so onActivityResult can hand unknown request codes to this capture.
    capturePhoto = new CapturePhoto(cordova, this, outputXWeight, aspectYHeight, aspectXWeight, saveName, workType);
    capturePhoto.start();
    return true;
  }

  private static void sendSuccess(CallbackContext callbackContext) {
    callbackContext.success();
  }

  private boolean startFaceRecognition() {
    // Without an activity nothing is launched, but true is still returned.
    if (cordova.getActivity() != null) {
      cordova.startActivityForResult(this,
              new Intent(cordova.getActivity(), LKLLivessActivity.class), faceRequestCode);
    }
    return true;
  }

  private boolean startOcrRecognition(JSONArray args) {

    // Reads the card type from the object at index 0 under the key "IDCradType"; optInt gives 0
    // when the key is absent.
    int cradType = args.optJSONObject(0).optInt("IDCradType");

    int cardMode = 0;

    // Only types 1 and 2 are kept; every other value, including 0, maps to mode 0.
    if (cradType == 1) {
      cardMode = 1;
    } else if (cradType == 2) {
      cardMode = 2;
    } else {
      cardMode = 0;
    }

    // Any exception while building or launching the intent is discarded, and true is returned
    // regardless.
    try {
      Intent intent = new Intent(cordova.getActivity(), CameraActivity.class);
      intent.putExtra("nMainId", SharedPreferencesHelper.getValue(cordova.getActivity().getApplicationContext(), "nMainId"));
      intent.putExtra("devcode", devCode);
      // "flag" defaults to 1 and is overwritten only for a nonzero mode. Type 2 gives flag 2;
      // types 1, 0 or 7 all give flag 1.
      intent.putExtra("flag", 1);
      if (cardMode != 0 ) {
        intent.putExtra("flag", cardMode);
      }
      cordova.startActivityForResult(this, intent, ocrRequestCode);
    } catch (Exception e) {

    }
    return true;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == faceRequestCode) {
      // On RESULT_OK the "live_data" extra is parsed as a JSON object and returned. If parsing
      // fails, the stack trace is printed and no callback is sent.
      if (resultCode == Activity.RESULT_OK) {
        try {
          callbackContext.success(new JSONObject(data.getStringExtra("live_data")));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        callbackContext.error("");
      }

    } else if (requestCode == ocrRequestCode) {
      // Result code 1011 returns the "retdata" extra, parsed afresh as JSON; the path read above
      // is only printed.
      if (resultCode == 1011) {
        if (callbackContext != null) {
          try {
            JSONObject obj = new JSONObject(data.getStringExtra("retdata"));
            obj.optString("IDCardNum");


            String imgpath = obj.optString("path");
            System.out.println("ocr:" + imgpath);
            callbackContext.success(new JSONObject(data.getStringExtra("retdata")));
          } catch (JSONException e) {
            System.out.println("ocrerro" + e);
          }
        }
      } else if (resultCode == 1012) {
        if (callbackContext != null) {


        }

      }
    } else {
      // This branch applies only if takePicture has run in this plugin instance.
      if (null != this.capturePhoto) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> bundle = capturePhoto.handleResult(requestCode, resultCode, data);
        // Only request code 3 answers JavaScript: a non-empty result map yields {"path": ...}, and
        // a null or empty map yields an error.
        if (requestCode == 3) {
          if (bundle != null && bundle.size() > 0) {
            bundle.get("data");
            String imgpath = (String) bundle.get("path");
            LogUtil.log();
            JSONObject jsonObject = new JSONObject();
            try {
              jsonObject.put("path", imgpath);
            } catch (Exception e) {
              e.printStackTrace();
            }
            new StringBuilder("jsonObject====").append(jsonObject.toString());
            LogUtil.log();
            callbackContext.success(jsonObject);
          } else {
            callbackContext.error("");
          }
        }
      }
    }
    // Runs after every branch, whichever request code arrived.
    super.onActivityResult(requestCode, resultCode, data);
  }

}
