/*
 * Receives notification broadcasts from LDNotificationMessageReceiver, split into posted and
 * removed.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.content.Context;
import android.content.Intent;

public interface NotificationMessageListener {
    void onNotification(Context context, Intent intent);

    void onRemoveNotification(Context context, Intent intent);
}
