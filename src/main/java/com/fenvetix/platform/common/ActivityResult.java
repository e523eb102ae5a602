package com.fenvetix.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Ends a screen started for a result: a non-empty value goes back as RESULT_OK under "result", an
 * empty one as RESULT_CANCELED.
 */
public class ActivityResult {

    public static void returnResult(Activity activity, String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        activity.setResult(TextUtils.isEmpty(result) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
        activity.finish();
    }
}
