/*
 * Checks PushNotifications with Robolectric shadows and reads native results from
 * NativeLibrary.calls. The token test clears the class's cached token fields by reflection and
 * expects a token fetched from FirebaseInstanceId to reach native only once. The alarm test fires
 * a scheduled alarm by hand and inspects the posted notification. The settings test toggles the
 * shadow notification manager, and the tap test launches AppActivity with a notification intent
 * and checks the JSON payload sent to native.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import app.GameApplication;

import com.google.firebase.iid.FirebaseInstanceId;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push token's fetch, local notifications, notification settings and a tap on a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest
{
	private Application application;

	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AppActivity.class).setup();
		NativeLibrary.calls.clear();
	}

	@Test
	public void tokenIsFetchedWithoutACachedOneAndHandedOnOnce() throws Exception
	{
		// pushToken and lastNotifiedToken are private static fields nulled so that nothing starts
		// cached or already sent; if a field name changes, getDeclaredField throws
		// NoSuchFieldException.
		for (String name : new String[] { "pushToken", "lastNotifiedToken" })
		{
			java.lang.reflect.Field field = PushNotifications.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		String expected = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		PushNotifications.notifyNativePushTokenIfNecessary();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, PushNotifications.getPushToken());
		assertTrue(NativeLibrary.calls.contains("onAndroidPushNotificationTokenReceived(" + expected + ")"));

		NativeLibrary.calls.clear();
		PushNotifications.notifyNativePushTokenIfNecessary();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NativeLibrary.calls.toString().contains("TokenReceived"));

		// With no activity set, a token received directly must not be sent. Once the activity is
		// back, the next check is expected to send that kept token, before-jni, without any looper
		// idling.
		AppActivity activity = GameApplication.getActivity();
		GameApplication.setActivity(null);
		PushNotifications.onPushNotificationTokenReceivedNotifyNative("before-jni");
		assertFalse(NativeLibrary.calls.toString().contains("TokenReceived"));
		GameApplication.setActivity(activity);
		PushNotifications.notifyNativePushTokenIfNecessary();
		assertTrue(NativeLibrary.calls.contains("onAndroidPushNotificationTokenReceived(before-jni)"));
	}

	@Test
	public void localNotificationIsPostedWhenItsAlarmFiresAndCanBeCancelled() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		PushNotifications.scheduleLocalPushNotification(7, "Your chest is ready", "Chest", 60, "{\"Id\":\"7\"}");
		PushNotifications.scheduleLocalPushNotification(8, "Later", "Later", 3600, "{\"Id\":\"8\"}");
		// Robolectric's clock stands still unless advanced, so the 60-second notification is
		// expected as the next alarm at exactly elapsedRealtime plus 60000 ms, which shows the
		// delay is taken in seconds.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent by hand fires it. After idling, notification 7 must be
		// posted with its title and a content intent whose Id extra comes from the JSON.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = PushNotifications.getNotificationManager(application);
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Chest", shadowOf(notification).getContentTitle().toString());
		assertEquals("7", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("Id"));

		// No remaining alarm may have request code 8, which ties the cancel to the notification
		// id.
		PushNotifications.cancelPushNotification(8);
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms())
			assertFalse(shadowOf(scheduled.operation).getRequestCode() == 8);
	}

	@Test
	public void permissionFollowsTheSettingAndSettingsOpenThisAppsScreen()
	{
		// Permission follows the shadow manager's enabled flag. The settings screen is expected to
		// start from the application context, with this package as EXTRA_APP_PACKAGE.
		NotificationManager manager = PushNotifications.getNotificationManager(application);
		assertTrue(PushNotifications.hasPushNotificationPermission());
		shadowOf(manager).setNotificationsEnabled(false);
		assertFalse(PushNotifications.hasPushNotificationPermission());

		PushNotifications.openNotificationSettings();
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
		assertEquals(application.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void tapOnAPushedNotificationHandsItsPayloadToNative() throws Exception
	{
		// The first tap arrives as the launch intent and the second through newIntent. Message
		// comes from its own extra and Title from the JSON, so the second call has an empty title.
		// A plain launch intent must send nothing.
		Intent tap = PushNotifications.getIntentCustomDataExtras(application, "{\"Id\":\"5\",\"Title\":\"Gift\"}");
		tap.putExtra("Message", "A gift for you");
		NativeLibrary.calls.clear();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, tap).setup();
		assertPayload("A gift for you, Gift, ", "{\"Id\":\"5\",\"Title\":\"Gift\"}");

		Intent second = PushNotifications.getIntentCustomDataExtras(application, "{\"Id\":\"6\"}");
		second.putExtra("Message", "Again");
		NativeLibrary.calls.clear();
		controller.newIntent(second);
		assertPayload("Again, , ", "{\"Id\":\"6\"}");

		NativeLibrary.calls.clear();
		controller.newIntent(new Intent(application, AppActivity.class));
		assertFalse(NativeLibrary.calls.toString().contains("onAndroidPushNotification"));
	}

	/**
	 * Takes the last call that starts with the message and title, parses the rest up to the
	 * closing parenthesis as JSON and compares it key by key, so key order does not matter but an
	 * extra key fails the length check.
	 */
	private static void assertPayload(String messageAndTitle, String json) throws Exception
	{
		String prefix = "onAndroidPushNotificationReceivedWithDataPayload(" + messageAndTitle;
		String call = null;
		for (String c : NativeLibrary.calls)
			if (c.startsWith(prefix))
				call = c;
		assertTrue(NativeLibrary.calls.toString(), call != null);
		JSONObject sent = new JSONObject(call.substring(prefix.length(), call.length() - 1));
		JSONObject wanted = new JSONObject(json);
		assertEquals(wanted.length(), sent.length());
		for (java.util.Iterator<String> keys = wanted.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			assertEquals(wanted.getString(key), sent.getString(key));
		}
	}
}
