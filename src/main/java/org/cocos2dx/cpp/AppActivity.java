/*
 * The game's Android activity connects the platform SDKs to the static bridge classes when it is
 * created, then relays their callbacks. onCreate registers the activity with GameApplication
 * before it builds the billing processor, the Google API client and the AppsFlyer listener, and it
 * then forwards any notification tap that launched it. onNewIntent forwards taps that arrive while
 * the activity runs. onResume and onPause keep a foreground flag. onActivityResult sends sign-in
 * results to GoogleSignIn and every result to Facebook, and the billing handler methods pass
 * purchase events to InAppPurchase.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import app.Constants;
import app.GameApplication;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.utils.AppsFlyer;
import org.utils.Facebook;
import org.utils.GameLog;
import org.utils.GoogleSignIn;
import org.utils.InAppPurchase;
import org.utils.PushNotifications;

/**
 * The game's activity: it registers itself with GameApplication and joins the Java bridges to it.
 */
public class AppActivity extends Cocos2dxActivity implements BillingProcessor.IBillingHandler
{
	/**
	 * Marks an intent as a notification tap; its value is the message text, and it is left out of
	 * the JSON payload.
	 */
	private static final String kPushMessageExtra = "Message";

	/**
	 * True only between onResume and onPause; it starts false, before the first resume.
	 */
	private boolean isInForeground = false;

	public static String getBillingLicenseKey()
	{
		return "YOUR_GOOGLE_PLAY_BILLING_LICENSE_KEY";
	}

	public boolean isInForeground()
	{
		return isInForeground;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered first because the bridges set up below, and native code, reach the activity
		// through GameApplication.
		GameApplication.setActivity(this);
		Facebook.onCreate();

		// The activity is its own billing handler, so the callbacks at the end of this class
		// receive the processor's results.
		InAppPurchase.setBillingProcessor(new BillingProcessor(this, getBillingLicenseKey(), this));
		GoogleSignIn.googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignIn.getGoogleSignInOptions(true)).build();

		AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener()
		{
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData)
			{
				AppsFlyer.onAppsFlyerInstallConversionDataLoaded(new JSONObject(conversionData).toString());
			}
		});
		AppsFlyer.onAppsFlyerTrackingShouldStartIfPossible();

		// Handles a tap that started the activity cold; taps while it is already running come
		// through onNewIntent.
		handlePushNotificationIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent rather than the one that launched the
		// activity.
		setIntent(intent);
		handlePushNotificationIntent(intent);
	}

	/**
	 * A tap on a notification from sendNotification opens the game with the data payload as
	 * extras; native gets them as the foreground data-only push does.
	 */
	private void handlePushNotificationIntent(Intent intent)
	{
		// Ordinary launches carry no message extra and are ignored here.
		if (intent == null || intent.getStringExtra(kPushMessageExtra) == null)
			return;

		Bundle extras = intent.getExtras();
		JSONObject json = new JSONObject();
		try
		{
			// Each extra except the message goes in as a string, so the extras Message=Hi and
			// Id=12 give {"Id":"12"}. If a put fails, the JSON built so far is still sent.
			for (String key : extras.keySet())
			{
				if (!key.equals(kPushMessageExtra))
					json.put(key, String.valueOf(extras.get(key)));
			}
		}
		catch (JSONException e)
		{
			GameLog.e("[Notification] extras to JSON failed: " + e);
		}
		// A missing title becomes Constants.kEmptyString.
		String title = extras.getString(Constants.kPlayFabUserNotificationTitle, Constants.kEmptyString);
		PushNotifications.onAndroidPushNotificationReceivedWithDataPayload(extras.getString(kPushMessageExtra), title, json.toString());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isInForeground = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isInForeground = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the sign-in request code goes to GoogleSignIn, with a canceled result flagged apart
		// from what the parsed sign-in result says.
		if (requestCode == GoogleSignIn.RC_SIGN_IN)
		{
			GoogleSignIn.handleSignInResult(resultCode == RESULT_CANCELED, data, Auth.GoogleSignInApi.getSignInResultFromIntent(data));
		}
		// Every result reaches Facebook's callback manager, whatever its request code.
		Facebook.getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBillingInitialized()
	{
		InAppPurchase.setIsBillingInitialized(true);
	}

	@Override
	public void onProductPurchased(String productId, PurchaseInfo details)
	{
		InAppPurchase.onAndroidInAppPurchaseSuccess(productId, details.responseData, details.signature);
	}

	@Override
	public void onPurchaseHistoryRestored()
	{
		// Restored history is only logged; nothing reaches native.
		GameLog.i("[Java][InAppPurchase] onPurchaseHistoryRestored");
	}

	@Override
	public void onBillingError(int errorCode, Throwable error)
	{
		InAppPurchase.onAndroidInAppPurchaseError(errorCode);
	}
}
