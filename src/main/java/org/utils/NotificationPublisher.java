/*
 * Posts the Notification parcel that a broadcast carries under NOTIFICATION, using the integer
 * under NOTIFICATION_ID as its id. A broadcast without an id posts under 0, so such notifications
 * replace one another.
 */
package org.utils;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that PushNotifications.scheduleLocalPushNotification sets and posts the
 * notification they carry under their id.
 */
public class NotificationPublisher extends BroadcastReceiver
{
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		GameLog.i("[Notification] NotificationPublisher posts id:" + id);
		// Notifying with an id that is already shown replaces that notification.
		PushNotifications.getNotificationManager(context).notify(id, notification);
	}
}
