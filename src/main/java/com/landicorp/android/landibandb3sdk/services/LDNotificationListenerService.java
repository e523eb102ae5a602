/*
 * Accessibility-based path for notification capture. It reports notification-state-changed events
 * as the same broadcast that LDNotificationCenterMonitorService sends, using the same action and
 * extra key. When connected, it subscribes to all event types and then narrows the source
 * packages. Each event is filtered by event type, by non-empty text and by the seven-name package
 * list. Because an accessibility event carries only text items, every matching item becomes its
 * own broadcast, and the same string fills both the title and text slots.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.landicorp.android.landibandb3sdk.services.command.StringTriple;

public class LDNotificationListenerService extends AccessibilityService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("LDNotificationervice", "CREATE");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("LDNotificationervice", "START");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onServiceConnected() {
        // Edits the current service info in place and reapplies it, so settings not touched here
        // are kept.
        AccessibilityServiceInfo serviceInfo = getServiceInfo();
        //监听所有事件
        serviceInfo.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;

        //提示音
        serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        // The platform delivers at most one event of a given type per 100 ms, which limits how
        // fast broadcasts can follow one another.
        serviceInfo.notificationTimeout = 100;
        setServiceInfo(serviceInfo);

        //指定监听某些应用的事件
        serviceInfo.packageNames = new String[]{
                "com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo"
        };
        // The second apply adds the package filter. After it, the platform delivers events only
        // from these three packages.
        setServiceInfo(serviceInfo);

        super.onServiceConnected();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (null == accessibilityEvent) {
            return;
        }
        // Only notification-state-changed events are handled; every other event type is ignored.
        switch (accessibilityEvent.getEventType()) {
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                //消息通知栏变化
                for (CharSequence charSequence : accessibilityEvent.getText()) {
                    String content = charSequence.toString();
                    if (!TextUtils.isEmpty(content) && (accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.tencent.mobileqq") ||
                            accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.tencent.mm") ||
                            accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.sina.weibo") ||
                            accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.android.mms") ||
                            accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.android.incallui") ||
                            accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.android.phone") ||
                            accessibilityEvent.getPackageName().toString().equalsIgnoreCase("com.android.dialer")
                            )) {
                        Log.e("LDNotificationervice", content);
                        Intent intent = new Intent();
                        intent.setAction("com.landicorp.ios.LD_NOTIFICATION_BROADCAST");
                        StringTriple triple = new StringTriple();
                        // Concatenating with an empty string turns the CharSequence into a String.
                        triple.setFirst("" + accessibilityEvent.getPackageName());
                        triple.setThird(content);
                        // The event does not separate title from text, so both slots carry the
                        // same content.
                        triple.setSecond(content);
                        intent.putExtra("LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION", triple);
                        intent.setPackage(getPackageName());
                        this.sendBroadcast(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onInterrupt() {
        // Shows a short notice that message reminders are off when the system interrupts the
        // service.
        Toast.makeText(this, "消息提醒功能已关闭", Toast.LENGTH_SHORT).show();
    }
}
