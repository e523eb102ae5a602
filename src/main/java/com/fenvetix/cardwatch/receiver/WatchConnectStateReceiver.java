/*
 * Reacts to watch connection broadcasts. When the auto-connected action arrives, a firmware update
 * check is posted to the receiver's Handler. The auto-disconnected action is matched but does
 * nothing.
 */
package com.fenvetix.cardwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.FirmwareUpdateManager;

public class WatchConnectStateReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Null intents and intents without an action are ignored.
        if (intent == null || !StringUtil.isNotEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        if ("com.fenvetix.cardwath.apduexecutor.action.auto_connected".equals(action)) {

            // Posting defers checkUpdate until after onReceive returns and runs it on the
            // Handler's looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FirmwareUpdateManager.getInstance().checkUpdate(context);
                }
            });

        }else if ("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected".equals(action)){


        }
    }
}
