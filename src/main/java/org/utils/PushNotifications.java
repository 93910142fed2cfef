/*
 * Handles the Firebase push token and local notifications for the game's native layer. The push
 * token is fetched from Firebase on demand, cached in a static field, and passed to native code
 * only when the JNI library is loaded and the token differs from the last one sent. A local
 * notification is built ahead of time on the default channel. It is placed inside a broadcast
 * intent to NotificationPublisher and scheduled with AlarmManager under the caller's notification
 * id. Cancelling rebuilds a PendingIntent with the same component and request code, so it matches
 * the one that was scheduled.
 */
package org.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.GameApplication;

import com.telteria.apps.towerduel.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Iterator;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications
{
	/**
	 * Most recent token from Firebase; it stays null until the first successful fetch.
	 */
	private static String pushToken=null;
	/**
	 * Last token actually sent to native code, used to avoid sending the same token twice.
	 */
	private static String lastNotifiedToken=null;

    /**
     * Stores the token first so it can be sent later if native code isn't ready yet. The JNI check
     * matters because calling a native method before its library is loaded throws
     * UnsatisfiedLinkError. For example, if the same token arrives twice, the second call stores
     * it but sends nothing.
     */
    public static void onPushNotificationTokenReceivedNotifyNative(String token)
    {
    	pushToken = token;
    	//Notify here the jni only if it is loaded
    	if (GameApplication.isJNILoaded())
    	{
    		if (pushToken != null && !pushToken.equals(lastNotifiedToken)) 
    		{
    			PushNotifications.onAndroidPushNotificationTokenReceived(pushToken);
    			lastNotifiedToken = pushToken;
    		}
    	}
    }

    public static String getPushToken()
    {
    	return pushToken;
    }

    public static NotificationManager getNotificationManager(Context context)
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Turns each top-level JSON key into a string extra on an intent that opens AppActivity.
     * getString converts numbers and booleans to strings. If the text is not valid JSON, the stack
     * trace is printed and the intent is returned with no custom extras.
     */
    public static Intent getIntentCustomDataExtras(Context context,String notificationExtras)
	{
        Intent intent = new Intent(context, AppActivity.class);
        JSONObject json;
		try {
			json = new JSONObject(notificationExtras);
			Iterator<String> iter = json.keys();
	        while (iter.hasNext())
	        {
	            String key = iter.next();
	            String value = json.getString(key);
	            intent.putExtra(key, value);
	            GameLog.i("[Notification] putExtra "+key+" -> "+value);
	        }
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
		return intent;
	}
    
    /**
     * Builds the notification and makes sure its channel exists. On API 21 and above, the icons
     * set in the chain are replaced by the round launcher bitmap and the status icon. On API 26
     * and above, the default channel is created the first time it is missing, before the builder
     * is returned.
     */
    public static NotificationCompat.Builder getNotificationBuilderDefault(Context context, String title, String message, PendingIntent pIntent) 
    {
    	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL);
        
        NotificationManager notificationManager = getNotificationManager(context);

        final String CHANNEL_ID = getDefaultChannelID();
        final String CHANNEL_DESCRIPTION = getDefaultChannelDescription();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        { 
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_round);
            			
            notificationBuilder.setChannelId(CHANNEL_ID)
		    .setLargeIcon(largeIconBitmap)
		    .setSmallIcon(R.drawable.ic_stat_name);
        } 
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Returns null until the channel has been created, so the creation block below runs
			// only once per install.
			NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
			
			if (null == channel) 
			{
				// Create the channel for the notification
			    int importance = NotificationManager.IMPORTANCE_DEFAULT;
			    channel = new NotificationChannel(CHANNEL_ID, CHANNEL_DESCRIPTION, importance);

			    channel.setLightColor(Color.GREEN);
			    channel.enableVibration(true);

				// Set the Notification Channel for the Notification Manager.
			    notificationManager.createNotificationChannel(channel);
			}
		}
		
		return notificationBuilder;
    }

    public static void getFirebaseTokenAsync()
    {
    	GameLog.d("getFirebaseTokenAsync()..."); 
    	// Asynchronous: the result arrives in the listener later. On failure it only logs, so
    	// pushToken keeps its previous value and nothing is sent to native code.
    	FirebaseInstanceId.getInstance().getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                	 GameLog.d("getFirebaseTokenAsync() getInstanceId failed"); 
                    return;
                }

                // get push token
            	pushToken = task.getResult().getToken();
            	
            	GameLog.d("getFirebaseTokenAsync() getInstanceId success token: "+pushToken); 

            	//Callback to jni
            	onPushNotificationTokenReceivedNotifyNative(pushToken);
            }
        });
    }

    /**
     * Sends the cached token if there is one, otherwise starts a fetch whose success sends it.
     * Either way the sending step still skips an unchanged token.
     */
    public static void notifyNativePushTokenIfNecessary()
    {
    	GameLog.d("notifyNativePushTokenIfNecessary()..."); 

    	if (pushToken != null) 
    	{
    		PushNotifications.onPushNotificationTokenReceivedNotifyNative(pushToken);
    	}
    	else 
    	{
    		getFirebaseTokenAsync();
    	}

    }

    public static boolean hasPushNotificationPermission()
    {
    	NotificationManagerCompat manager = NotificationManagerCompat.from(GameApplication.getAppContext());
        return manager.areNotificationsEnabled();
    }

    public static void openNotificationSettings()
    {
    	try 
    	{
    		Context context = GameApplication.getAppContext();
			// Both the "app_package"/"app_uid" extras and EXTRA_APP_PACKAGE are set because
			// different Android versions read different keys to open the app's notification
			// settings.
			final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

			// Needed because the activity is started from the application context, not from an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("app_uid", context.getApplicationInfo().uid);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			intent.putExtra("app_package", context.getPackageName());

			// Above API 17 the action is switched to the app's notification settings; otherwise
			// the app details screen is opened through a package URI.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			} 
			else 
			{
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
			}

			context.startActivity(intent);
		} 
    	catch (Exception e)
    	{
    		GameLog.e("ErrorIn openNotificationSettings: "+e.toString());
		}
    }

    /**
     * The notification is fully built now, and the alarm fires after fireTimeSeconds. The
     * notification id is used as the request code for both PendingIntents, so each id keeps its
     * own extras and alarm.
     */
    public static void scheduleLocalPushNotification(int notificationId,String message,String title,int fireTimeSeconds,String customExtras)
    {
    	// Get the Context Application
    	Context context = GameApplication.getAppContext();

    	// Create the intent with data extras
    	Intent intent = getIntentCustomDataExtras(context,customExtras);

        //Create your pendingIntent, under the notification's id so that each keeps its own extras
        PendingIntent pendingIntent = PendingIntent.getActivity(context,notificationId,intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        
        //Build the remainder of your notification you'll need
        NotificationCompat.Builder notificationBuilder = getNotificationBuilderDefault(context, title, message, pendingIntent);
        
        // Add a delay if necessary
        long utcDate = System.currentTimeMillis();
        // The long literal avoids int overflow: for example, 3,000,000 seconds gives 3,000,000,000
        // ms, which is larger than Integer.MAX_VALUE.
        long delay = fireTimeSeconds * 1000L;
        // The notification's displayed time is the expected wall-clock fire time, not the time it
        // was scheduled.
        notificationBuilder.setWhen(utcDate + delay);

        //Get the notification
        Notification notification = notificationBuilder.build();

        // Intent delivered to the publisher when the alarm fires
        Intent notificationIntent = new Intent(GameApplication.getAppContext(), NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // FLAG_UPDATE_CURRENT with the same id replaces the extras of an earlier pending
        // broadcast, and AlarmManager.set with a matching PendingIntent replaces that earlier
        // alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed-realtime time is not affected by wall-clock changes, and the WAKEUP type fires
        // even when the device is asleep.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, alarmIntent);
    }

    /**
     * PendingIntent matching ignores extras, so an intent with the same component and the same
     * request code finds the broadcast scheduled for notificationId.
     */
    public static void cancelPushNotification(int notificationId)
    {
    	Context context = GameApplication.getAppContext();
    	 Intent notificationIntent = new Intent(GameApplication.getAppContext(), NotificationPublisher.class);
    	 GameLog.i("Try Cancel");
    	 // FLAG_NO_CREATE only looks up an existing PendingIntent without creating one, so this
    	 // line just logs whether an alarm is pending for the id.
    	 GameLog.i("DOES EXIST?: "+(PendingIntent.getBroadcast(context, notificationId,notificationIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE ) != null));
    	 notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
    	 PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    	 // Cancels the PendingIntent itself and also removes the alarm registered with it, so the
    	 // broadcast can no longer be sent.
    	 alarmIntent.cancel();
    	 
    	 AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	 alarmManager.cancel(alarmIntent);
    }

    public static String getDefaultChannelDescription()
    {
    	return "Default Channel";
    }

    /**
     * The channel is looked up and created by this id on API 26 and above; changing it makes the
     * builder create a new channel.
     */
    public static String getDefaultChannelID()
    {
    	return "default_channel_id";
    }

    /**
     * JNI entry points implemented in native code; only the token callback is called in this
     * class, through the load-and-duplicate check above.
     */
    public static native void onAndroidPushNotificationTokenReceived(String token);
    public static native void onAndroidPushNotificationReceived(String message);
    public static native void onAndroidPushNotificationReceivedWithDataPayload(String message,String title,String customDataJSONString);
    public static native void onAndroidPushNotificationReceived(String title,String message);
}
