/*
 * Feeds built RemoteMessages to GameFirebaseMessagingService while an AppActivity runs, then
 * checks two outputs: the push calls recorded in NativeLibrary.calls and the notifications held by
 * the shadow NotificationManager. setUp starts the activity before the service and clears the
 * recorded calls afterwards, so startup calls are not counted. The cases are notification messages
 * with and without a title, data-only messages in the background and the foreground, an empty
 * message, and new tokens.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.telteria.apps.towerduel.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Remote push messages and the push token, from the push host to native and the system's notifications. */
@RunWith(RobolectricTestRunner.class)
public class GameFirebaseMessagingServiceTest
{
	private GameFirebaseMessagingService service;
	private ActivityController<AppActivity> activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(AppActivity.class).setup();
		service = Robolectric.setupService(GameFirebaseMessagingService.class);
		NativeLibrary.calls.clear();
	}

	private static RemoteMessage message(Map<String, String> data, String title, String body)
	{
		// Builds a notification part only when a title or body is given; passing both as null
		// makes a data-only message.
		return new RemoteMessage("sender", data, "collapse", "message", title == null && body == null ? null : new RemoteMessage.Notification(title, body));
	}

	private List<Notification> posted()
	{
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private List<String> nativePushCalls()
	{
		// Keeps only calls starting with onAndroidPush, dropping log lines and calls from other
		// bridges.
		List<String> calls = new java.util.ArrayList<>();
		for (String call : NativeLibrary.calls)
			if (call.startsWith("onAndroidPush"))
				calls.add(call);
		return calls;
	}

	@Test
	public void notificationWithTitleAndBodyReachesNativeAndIsPostedToOpenTheGame() throws Exception
	{
		service.onMessageReceived(message(Collections.singletonMap("Id", "12"), "Title A", "Body A"));
		assertEquals(Collections.singletonList("onAndroidPushNotificationReceivedWithDataPayload(Body A, Title A, {\"Id\":\"12\"})"), nativePushCalls());
		Notification notification = posted().get(0);
		assertEquals("Title A", shadowOf(notification).getContentTitle().toString());
		assertEquals("Body A", shadowOf(notification).getContentText().toString());
		assertEquals("default_channel_id", notification.getChannelId());
		assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
		// The content intent opens AppActivity and carries the data plus the body under Message,
		// the extra that AppActivity.handlePushNotificationIntent requires.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("12", opens.getStringExtra("Id"));
		assertEquals("Body A", opens.getStringExtra("Message"));

		service.onMessageReceived(message(Collections.<String, String>emptyMap(), "Title B", "Body B"));
		// With an empty data map the payload argument is empty, not {}.
		assertEquals("onAndroidPushNotificationReceivedWithDataPayload(Body B, Title B, )", nativePushCalls().get(1));
		assertEquals(2, posted().size());
		service.onMessageReceived(message(Collections.singletonMap("Id", "13"), "Title C", "Body C"));
		// The first notification still holds Id 12 after a message with Id 13, so each posted
		// notification keeps its own extras.
		assertEquals("12", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("Id"));
	}

	@Test
	public void bodyWithoutTitleSendsOnlyTheMessage()
	{
		service.onMessageReceived(message(Collections.singletonMap("Id", "1"), null, "Only body"));
		// Without a title, only the body reaches native, through the one-argument callback.
		assertEquals(Collections.singletonList("onAndroidPushNotificationReceived(Only body)"), nativePushCalls());
		assertEquals("Only body", shadowOf(posted().get(0)).getContentText().toString());
	}

	@Test
	public void dataOnlyMessageIsShownInTheBackgroundAndForwardedInTheForeground() throws Exception
	{
		Map<String, String> data = new HashMap<>();
		data.put("Title", "Friends");
		data.put("Text", "In game text");
		data.put("PushText", "You have a new friend request");

		// While paused, a data-only message is posted with its PushText value and is not forwarded
		// to native.
		activity.pause();
		service.onMessageReceived(message(data, null, null));
		assertTrue(nativePushCalls().isEmpty());
		assertEquals("You have a new friend request", shadowOf(posted().get(0)).getContentText().toString());

		data.put("Silent", "true");
		// Silent=true stops posting in the background, so the count stays at 1.
		service.onMessageReceived(message(data, null, null));
		assertEquals(1, posted().size());

		activity.resume();
		// In the foreground, Text becomes the message and Title the title, nothing new is posted,
		// and the whole data map, Silent included, is the JSON argument.
		service.onMessageReceived(message(data, null, null));
		assertEquals(1, posted().size());
		String call = nativePushCalls().get(0);
		assertTrue(call, call.startsWith("onAndroidPushNotificationReceivedWithDataPayload(In game text, Friends, {"));
		// Takes the text from the first brace up to, but not including, the closing parenthesis.
		String json = call.substring(call.indexOf('{'), call.length() - 1);
		assertEquals("true", new JSONObject(json).getString("Silent"));
	}

	@Test
	public void messageWithNeitherNotificationNorDataDoesNothing()
	{
		service.onMessageReceived(message(Collections.<String, String>emptyMap(), null, null));
		assertTrue(nativePushCalls().isEmpty());
		assertTrue(posted().isEmpty());
	}

	@Test
	public void newTokenReachesNativeOncePerTokenAndAppsFlyer()
	{
		service.onNewToken("token-1");
		// A repeated token reaches native only once, and the newest token is also given to
		// AppsFlyer as its uninstall token.
		service.onNewToken("token-1");
		service.onNewToken("token-2");
		assertEquals(java.util.Arrays.asList("onAndroidPushNotificationTokenReceived(token-1)", "onAndroidPushNotificationTokenReceived(token-2)"), nativePushCalls());
		assertEquals("token-2", AppsFlyerLib.getInstance().uninstallToken);
	}
}
