/*
 * Routes broadcasts to a NotificationMessageListener. The remove action goes to
 * onRemoveNotification and every other action goes to onNotification, so the filter used when
 * registering decides what arrives.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LDNotificationMessageReceiver extends BroadcastReceiver {
    private NotificationMessageListener listener;
    private String tag = getClass().getSimpleName();

    /**
     * The listener is called on every receive without a null check, so it must be non-null.
     */
    public LDNotificationMessageReceiver(NotificationMessageListener l) {
        this.listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(tag, "onReceive");
        if ("com.landicorp.ios.LD_REMOVE_NOTIFICATION_BROADCAST".equals(intent.getAction())) {
            listener.onRemoveNotification(context, intent);
        } else {
            listener.onNotification(context, intent);
        }
    }
}
