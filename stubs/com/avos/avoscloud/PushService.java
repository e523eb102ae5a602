// Stand-in for the AVOS Cloud push service (com.avos.avoscloud), which no registry serves. No push
// arrives here; the activity that a push would open is only remembered.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    private static Class<? extends Activity> defaultCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultCallback = cls;
    }
}
