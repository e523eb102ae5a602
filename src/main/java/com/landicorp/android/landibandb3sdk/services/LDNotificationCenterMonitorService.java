/*
 * Watches status bar notifications and forwards those from a fixed list of seven package names to
 * the rest of the app. For each matching post, it copies the package name, title and text into a
 * StringTriple. It then broadcasts the triple under the notification action, limited to this app's
 * own package. A receiver such as LDNotificationMessageReceiver routes that action to
 * onNotification, because it is not the remove action. Creating the service and each
 * single-argument post also start LDDeviceOperatorServices, so the device service keeps running
 * while notifications arrive.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.landicorp.android.landibandb3sdk.services.command.StringTriple;

/**
 * 监控系统通知栏的服务
 */
public final class LDNotificationCenterMonitorService extends NotificationListenerService {
    /**
     * Log tag taken from the runtime class name, so it follows any renaming of the class.
     */
    private final String tag = getClass().getSimpleName();

    @Override
    public final void onCreate() {
        Log.e(tag, "onCreate");
        // Starting an already running service only delivers another onStartCommand to it. Calling
        // this on every create is therefore harmless and makes sure the device service is up.
        this.startService(new Intent(this, LDDeviceOperatorServices.class));
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        Log.e(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(tag, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        // Runs before the null check, so even a null notification restarts the device service.
        this.startService(new Intent(this, LDDeviceOperatorServices.class));
        if (sbn == null) {
            return;
        }
        // Exact package-name match, ignoring case. Notifications from any other package are
        // dropped without a broadcast.
        if (sbn.getPackageName().equalsIgnoreCase("com.tencent.mobileqq") ||
                sbn.getPackageName().equalsIgnoreCase("com.tencent.mm") ||
                sbn.getPackageName().equalsIgnoreCase("com.sina.weibo") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.mms") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.incallui") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.phone") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.dialer")
                ) {
            Intent intent = new Intent();
            intent.setAction("com.landicorp.ios.LD_NOTIFICATION_BROADCAST");
            StringTriple triple = new StringTriple();
            triple.setFirst(sbn.getPackageName());
            // Title and text come from the notification extras and may be absent. Each null stays
            // null instead of becoming the string "null".
            CharSequence titleSeq = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence textSeq = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            String title = titleSeq == null ? null : titleSeq.toString();
            String text = textSeq == null ? null : textSeq.toString();
            // Slot order is package first, title second and text third. Receivers read the triple
            // in that order.
            triple.setThird(text);
            triple.setSecond(title);
            intent.putExtra("LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION", triple);
            // Limits delivery to receivers inside this app, so other apps cannot receive the
            // notification contents.
            intent.setPackage(getPackageName());
            this.sendBroadcast(intent);
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.tencent.mobileqq") ||
                sbn.getPackageName().equalsIgnoreCase("com.tencent.mm") ||
                sbn.getPackageName().equalsIgnoreCase("com.sina.weibo") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.mms") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.incallui") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.phone") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.dialer")
                ) {
        }
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        if (sbn == null) {
            return;
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.tencent.mobileqq") ||
                sbn.getPackageName().equalsIgnoreCase("com.tencent.mm") ||
                sbn.getPackageName().equalsIgnoreCase("com.sina.weibo") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.mms") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.incallui") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.phone") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.dialer")
                ) {
            Intent intent = new Intent();
            intent.setAction("com.landicorp.ios.LD_NOTIFICATION_BROADCAST");
            StringTriple triple = new StringTriple();
            triple.setFirst(sbn.getPackageName());
            CharSequence titleSeq = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence textSeq = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            String title = titleSeq == null ? null : titleSeq.toString();
            String text = textSeq == null ? null : textSeq.toString();
            triple.setThird(text);
            triple.setSecond(title);
            Log.e("notification", "title:" + title + "text:" + text);
            intent.putExtra("LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION", triple);
            intent.setPackage(getPackageName());
            this.sendBroadcast(intent);
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        if (sbn == null) {
            return;
        }
        if (sbn.getPackageName().equalsIgnoreCase("com.tencent.mobileqq") ||
                sbn.getPackageName().equalsIgnoreCase("com.tencent.mm") ||
                sbn.getPackageName().equalsIgnoreCase("com.sina.weibo") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.mms") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.incallui") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.phone") ||
                sbn.getPackageName().equalsIgnoreCase("com.android.dialer")
                ) {
        }
    }

}
