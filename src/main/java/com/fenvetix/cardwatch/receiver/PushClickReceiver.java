/*
 * Handles a tap on a push notification. The PushMsgInfo parcelable carried under "key_push_info"
 * is handed to PushMessageManager for dispatch. The click is then reported to statistics as event
 * "PUSH-2".
 */
package com.fenvetix.cardwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenvetix.cardwatch.bean.PushMsgInfo;
import com.fenvetix.cardwatch.common.PushMessageManager;
import com.fenvetix.platform.statistic.StatisticManager;

import java.util.HashMap;

public class PushClickReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The work is posted to the Handler created with the receiver, so it runs on that
        // Handler's looper after onReceive returns. The context and intent are captured as finals
        // for the Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushMsgInfo pushMsgInfo = intent.getParcelableExtra("key_push_info");
                if (null != pushMsgInfo) {
                    PushMessageManager.getInstance().dispatch(context, pushMsgInfo);
                    trackPushClick(pushMsgInfo.getMsgTitle());
                }
            }
        });
    }

    /**
     * Sends the value it is given, here the message title, under the "id" key.
     * StatisticManager.init is called before every event.
     */
    static void trackPushClick(String pushMsgId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", pushMsgId);

        StatisticManager.init();
        StatisticManager.onEvent("PUSH-2", param);
    }
}
