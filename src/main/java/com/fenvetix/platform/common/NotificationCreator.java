/*
 * Posts status-bar notifications through the system NotificationManager and gives each one a new
 * id, so a new notification does not replace an earlier one.
 */
package com.fenvetix.platform.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCreator {
	private static NotificationManager notificationManager;
	/**
	 * Ids start at 256 and go up by one per post (256, 257, ...); as an int, the counter wraps to
	 * a negative value after Integer.MAX_VALUE.
	 */
	private static int notificationId = 256;

	private static NotificationCreator instance;

	/**
	 * Fetches the shared manager again on every call; showNotification uses that manager, so
	 * getInstance must have run at least once before it.
	 */
	public static NotificationCreator getInstance() {
		notificationManager = (NotificationManager) ApplicationEx.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (instance == null)
			instance = new NotificationCreator();
		return instance;
	}

	public static void showNotification(
			Context context, PendingIntent contentIntent,
			String tickerText, int icon, int color,
			String contentTitle, String contentText) {
		// Any failure, such as a manager not yet set, is dropped and no notification appears.
		try {
			Notification not = new Notification(icon, tickerText,
					System.currentTimeMillis());
			not.flags = Notification.FLAG_AUTO_CANCEL;
			not.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			not.icon = icon;
			// A color of 0 is treated as no color, so the notification keeps its default.
			if (color != 0) {
				not.color = color;
			}

			not.setLatestEventInfo(context, contentTitle,
					contentText, contentIntent);
			notificationManager.notify(nextNotificationId(), not);
		} catch (Exception e) {
			// nop
		}
	}

	private static int nextNotificationId() {
		return notificationId++;
	}
}
