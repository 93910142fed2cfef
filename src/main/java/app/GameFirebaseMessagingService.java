package app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;
import org.utils.GameLog;
import org.utils.PushNotifications;

public class GameFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = "MyFirebaseMsgService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		GameLog.i("[Notification] onMessageReceived...");
		if (remoteMessage == null)
		{
			return;
		}

		GameLog.d("[Notification] Remote Message" + remoteMessage);

		// A message may carry a notification payload, a data payload, or both.
		// Messages containing a notification payload are handled as notification messages.
		GameLog.d("[Notification] From: " + remoteMessage.getFrom());

		if (remoteMessage.getNotification() != null)
		{
			GameLog.d("[Notification] Contains notification" + remoteMessage.getNotification());
			GameLog.d("[Notification] Message Title: " + remoteMessage.getNotification().getTitle());
			GameLog.d("[Notification] Message Notification: " + remoteMessage.getNotification());
		}

		// 原生push標題和內文都會有
		// { to: "token goes here", data: {}, notification: { title: "title goes here",
		//     click_action: ".MainActivity", body: "body goes here"}}
		if (remoteMessage.getNotification() != null)
		{
			GameLog.d("[Notification] Message Notification Object: " + remoteMessage.getNotification());
			// A notification with no body is neither forwarded nor shown, even with data, because
			// the data branch below runs only when there is no notification.
			if ((remoteMessage.getNotification().getBody() != null) && (remoteMessage.getNotification().getBody().length() > 0))
			{
				if (remoteMessage.getNotification().getTitle() != null && remoteMessage.getNotification().getTitle().length() > 0)
				{
					// Empty data is passed as an empty string, not as an empty JSON object.
					if (remoteMessage.getData().size() > 0)
					{
						GameLog.d("[Notification] calling onAndroidPushNotificationReceived with title, message and data payload: " + remoteMessage.getData());
						String json = new JSONObject(remoteMessage.getData()).toString();
						PushNotifications.onAndroidPushNotificationReceivedWithDataPayload(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), json);
						sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), json);
					}
					else
					{
						PushNotifications.onAndroidPushNotificationReceivedWithDataPayload(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), "");
						sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), "");
					}
				}
				else
				{
					// Body without a title: only the message is passed on
					GameLog.d("[Notification] calling onAndroidPushNotificationReceived with only the message: " + remoteMessage.getNotification().getBody());
					// A body without a title is forwarded without its data payload.
					PushNotifications.onAndroidPushNotificationReceived(remoteMessage.getNotification().getBody());
					sendNotification(remoteMessage.getNotification().getBody(), "", "");
				}
			}
		}
		// "Silent" Push Notification (Push Notification that does NOT contain a title/message - ONLY data) for custom resolution in the Title and message in native
		// 本地推播，可客製化沒有標題內文的silent push，推播自定義送出
		// Example payload:
		// {
		//    "Id":"12345", "Title":"Test Push", "Text":"All caught up with push notifications", "Silent":"true", "PushText":"You have a new friend request"
		// }
		else if (remoteMessage.getData().size() > 0)
		{
			GameLog.d("[Notification] received \"silent\" push with ONLY data payload: " + remoteMessage.getData());
			GameLog.d("[Notification] collapsekey" + remoteMessage.getCollapseKey());
			GameLog.d("[Notification] getMessageType " + remoteMessage.getMessageType());
			final Map<String, String> data = remoteMessage.getData();

			String message 	= data.containsKey(Constants.kPlayFabUserNotificationText) ? 		data.get(Constants.kPlayFabUserNotificationText)		: Constants.kEmptyString;
			String title 	= data.containsKey(Constants.kPlayFabUserNotificationTitle )? 		data.get(Constants.kPlayFabUserNotificationTitle)		: Constants.kEmptyString;
			String pushText = data.containsKey(Constants.kPlayFabUserNotificationPushText)? 	data.get(Constants.kPlayFabUserNotificationPushText)	: Constants.kEmptyString;
			// Shown unless Silent is exactly "true"; "TRUE" or "1" still shows.
			boolean showPush 	= data.containsKey(Constants.kPlayFabUserNotificationSilent)? 	!data.get(Constants.kPlayFabUserNotificationSilent).equals("true")	:	true;
			String json = new JSONObject(data).toString();
			if(showPush)	//Silent == "true" 不顯示推播
			{
				// The system notification uses PushText, not Text, so a payload without PushText
				// or Title shows nothing.
				if (GameApplication.getActivity() == null || !GameApplication.getActivity().isInForeground())
				{
					// Use custom push text when the app is in the background
					sendNotification(pushText, title, json);
				}
			}

			// Pass message and title along only while the app is in the foreground
			if (GameApplication.getActivity() != null && GameApplication.getActivity().isInForeground())
			{
				// In the background the payload reaches native only through the notification's
				// intent extras, not this call.
				PushNotifications.onAndroidPushNotificationReceivedWithDataPayload(message, title, json);
			}
		}
		// Neither a notification nor a data payload: nothing to do
		else
		{
			GameLog.d("[Notification] Message body and Data Payload is null - NOTHING WILL HAPPEN, so what did this push want?!");
		}
	}

	@Override
	public void onNewToken(String token)
	{
		Log.d("DEBUG", "onTokenRefresh, Thread:" + Thread.currentThread());
		GameLog.d("FCM: Refreshed token: " + token);
		// Pass the token to native
		PushNotifications.onPushNotificationTokenReceivedNotifyNative(token);

		// AppsFlyer register token.
		AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param payloadMessage FCM payload message
	 * @param payloadTitle   FCM payload title
	 * @param json           data payload as JSON
	 */
	// This function should send the push to the Notification Center from the operating system
	private void sendNotification(final String payloadMessage, final String payloadTitle, final String json)
	{
		// Guards against an empty notification; callers pass empty strings, never null, for
		// missing parts.
		if (payloadMessage.length() == 0 && payloadTitle.length() == 0)
		{
			return;
		}

		GameLog.i("[Notification] sendNotification...");
		Intent intent = PushNotifications.getIntentCustomDataExtras(this, json);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Message", payloadMessage);

		// Equal title plus text reuse one ID, so a repeat replaces the earlier notification. "A" +
		// "BC" and "AB" + "C" also collide.
		int notificationId = (payloadTitle + payloadMessage).hashCode();

		// FLAG_IMMUTABLE is required when targeting Android 12 and later. The request code is the
		// notification's ID, so each shown notification keeps its own extras.
		int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent, flags);

		NotificationCompat.Builder notificationBuilder = PushNotifications.getNotificationBuilderDefault(this, payloadTitle, payloadMessage, pendingIntent);

		NotificationManager notificationManager = PushNotifications.getNotificationManager(this);

		notificationManager.notify(notificationId, notificationBuilder.build());
	}
}
