/*
 * Exercises the Facebook, AppsFlyer and BugsnagUtils bridges against SDK classes on the test
 * classpath that record what they receive (events, purchases, breadcrumbs, user id) in public
 * fields. Each test starts AppActivity, so Facebook.onCreate and the AppsFlyer listener are in
 * place, and then clears the native call log. Facebook login runs through the activity:
 * loginFacebookSDK starts the login activity, and the result fed back passes through
 * AppActivity.onActivityResult to the callback manager.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.bugsnag.android.Bugsnag;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Facebook login and analytics, AppsFlyer tracking and Bugsnag, through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAppsFlyerBugsnagTest
{
	private AppActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		NativeLibrary.calls.clear();
	}

	/** The last call to native other than a log line. */
	private String lastCall()
	{
		// Stays null when only log lines were recorded.
		String last = null;
		for (String call : NativeLibrary.calls)
			if (!call.startsWith("logAndroid("))
				last = call;
		return last;
	}

	private void loginAnswers(int resultCode, Intent data)
	{
		Facebook.loginFacebookSDK();
		// Checks the login request code and the requested permissions before the result is fed
		// back.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.REQUEST_CODE_LOGIN, started.requestCode);
		assertEquals(new ArrayList<>(Facebook.kFacebookPermissions), started.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	@Test
	public void facebookLoginReportsSuccessCancelOrErrorAndKeepsTheToken()
	{
		loginAnswers(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb-user")
				.putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList("public_profile"))));
		// A successful login passes the token and user id to native and keeps the token for later
		// reads.
		assertEquals("onAndroidFacebookSDKLoginSuccess(fb-token, fb-user)", lastCall());
		assertEquals("fb-token", Facebook.getFacebookTokenString());
		for (String call : NativeLibrary.calls)
			assertFalse(call, call.startsWith("logAndroid(") && call.contains("fb-token"));
		Facebook.logoutFacebookSDK();
		assertEquals("", Facebook.getFacebookTokenString());

		// A result that lists no granted permissions leaves the stored token empty.
		loginAnswers(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "no-perms").putExtra(LoginManager.EXTRA_USER_ID, "fb-user"));
		assertEquals("", Facebook.getFacebookTokenString());

		loginAnswers(Activity.RESULT_CANCELED, null);
		assertEquals("onAndroidFacebookSDKLoginUserCancelled()", lastCall());
		// An error extra is reported as a login error even with RESULT_OK.
		loginAnswers(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
		assertEquals("onAndroidFacebookSDKLoginError()", lastCall());
	}

	@Test
	public void facebookAnalyticsEventsReachTheLogger()
	{
		AppEventsLogger.events.clear();
		// The JSON parameters become a Bundle in which numbers are doubles, strings stay strings
		// and booleans become the string "true".
		Facebook.logAnalyticsEvent("battle_won", 2.5, "{\"score\":5,\"name\":\"a\",\"ok\":true}");
		AppEventsLogger.Event event = AppEventsLogger.events.get(0);
		assertEquals("battle_won", event.name);
		assertEquals(2.5, event.valueToSum, 0);
		assertEquals(5.0, event.parameters.getDouble("score"), 0);
		assertEquals("a", event.parameters.getString("name"));
		assertEquals("true", event.parameters.getString("ok"));

		// Unparseable JSON still logs the event, with null parameters.
		Facebook.logAnalyticsEvent("broken", "{not json");
		assertNull(AppEventsLogger.events.get(1).parameters);

		Facebook.logAnalyticsEventCompletedTutorial();
		Facebook.logAnalyticsEventAchievedLevel("7");
		assertEquals("fb_mobile_tutorial_completion", AppEventsLogger.events.get(2).name);
		Bundle level = AppEventsLogger.events.get(3).parameters;
		assertEquals("fb_mobile_level_achieved", AppEventsLogger.events.get(3).name);
		assertEquals("7", level.getString("fb_level"));

		Facebook.setAnalyticsEnabled(false);
		// Disabling analytics turns off the SDK's automatic event logging.
		assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
	}

	@Test
	public void appsFlyerTracksLaunchOnceAndHandsConversionDataToNative() throws Exception
	{
		AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
		// The first launch delivers conversion data through the listener registered in
		// AppActivity.onCreate, and it reaches native as JSON.
		AppsFlyer.trackAppLaunch();
		assertTrue(appsFlyer.trackingStarted);
		String call = lastCall();
		assertTrue(call, call.startsWith("onAppsFlyerInstallConversionDataLoaded({"));
		JSONObject conversion = new JSONObject(call.substring(call.indexOf('{'), call.length() - 1));
		assertEquals("Organic", conversion.getString("af_status"));
		assertEquals("true", conversion.getString("is_first_launch"));

		NativeLibrary.calls.clear();
		// A second launch call delivers no conversion data again.
		AppsFlyer.trackAppLaunch();
		assertFalse(NativeLibrary.calls.toString().contains("onAppsFlyerInstallConversionDataLoaded"));

		AppsFlyer.setCustomerUserId("player-9");
		assertEquals("player-9", appsFlyer.customerUserId);

		// The price is divided by 100, so 199 becomes "1.99", and the billing license key goes
		// along as the public key.
		AppsFlyer.validateAndTrackInAppPurchase("{\"productId\":\"gems\"}", "sig", 199, "USD", "gems");
		Map<String, String> purchase = appsFlyer.purchases.get(appsFlyer.purchases.size() - 1);
		assertEquals("1.99", purchase.get("price"));
		assertEquals("USD", purchase.get("currency"));
		assertEquals("sig", purchase.get("signature"));
		assertEquals("{\"productId\":\"gems\"}", purchase.get("purchaseData"));
		assertEquals(AppActivity.getBillingLicenseKey(), purchase.get("publicKey"));
		assertEquals("gems", purchase.get("af_content_type"));

		AppsFlyer.trackEvent("level_up", "{\"level\":3,\"mode\":\"duel\"}");
		Object[] event = appsFlyer.events.get(appsFlyer.events.size() - 1);
		assertEquals("level_up", event[0]);
		// JSON values keep their types, so 3 arrives as an Integer.
		assertEquals(3, ((Map<?, ?>) event[1]).get("level"));
		assertEquals("duel", ((Map<?, ?>) event[1]).get("mode"));
		AppsFlyer.trackEvent("broken", "{");
		// Unparseable JSON tracks the event with a null map.
		assertNull(appsFlyer.events.get(appsFlyer.events.size() - 1)[1]);
	}

	@Test
	public void bugsnagAppliesAnEarlyUserAtInitAndLogsOnlyAfterIt()
	{
		// BugsnagUtils and the recorded Bugsnag state are static, so they are reset first.
		BugsnagUtils.s_initDone = false;
		Bugsnag.breadcrumbs.clear();
		Bugsnag.userId = null;
		// Before init, the user id is held back and log lines are dropped; init then applies the
		// held id.
		BugsnagUtils.bugsnagSetUserIdentifier("early-user");
		BugsnagUtils.bugsnagLog("dropped");
		assertNull(Bugsnag.userId);
		assertTrue(Bugsnag.breadcrumbs.isEmpty());

		BugsnagUtils.init();
		assertTrue(Bugsnag.started);
		assertEquals("early-user", Bugsnag.userId);
		BugsnagUtils.bugsnagSetUserIdentifier("player-9");
		BugsnagUtils.bugsnagLog("opened shop");
		assertEquals("player-9", Bugsnag.userId);
		assertEquals(Arrays.asList("opened shop"), Bugsnag.breadcrumbs);
	}
}
