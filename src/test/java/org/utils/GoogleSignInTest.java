/*
 * Drives GoogleSignIn through AppActivity under Robolectric. Sign-in calls start the picker
 * activity, pickerAnswers feeds a result back through AppActivity.onActivityResult, and the native
 * callbacks recorded in NativeLibrary.calls are compared. setUp runs async tasks inline, logs out
 * and clears the pending silent flag, because GoogleSignIn keeps its state in static fields.
 * signInCalls idles the main looper so posted callbacks have run, then drains the recorded calls,
 * so each assert sees only the calls made since the last one.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/** Google sign-in and Play Games, from the game's calls to the native callbacks. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest
{
	/**
	 * The expected success callback for the picker answer below: auth code, display name, id,
	 * given name, family name, then the id again.
	 */
	private static final String SUCCESS = "onAndroidGoogleSDKLoginSuccess(code-1, Ada L, g-42, Ada, Lovelace, g-42)";
	private AppActivity activity;

	@Before
	public void setUp()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		GoogleSignIn.logoutGoogleSDK();
		GoogleSignIn.isSilentSignInPending = false;
		NativeLibrary.calls.clear();
	}

	@After
	public void tearDown()
	{
		// Removes the property set in serverClientIdFollowsTheEnvironment, so other tests get the
		// default.
		System.clearProperty("game.environment");
	}

	private List<String> signInCalls()
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new java.util.ArrayList<>();
		for (String call : NativeLibrary.calls)
			if (call.startsWith("onAndroidGoogleSDK"))
				calls.add(call);
		// Draining here keeps successive reads from overlapping.
		NativeLibrary.calls.clear();
		return calls;
	}

	/** The account picker's answer, as the activity result carries it. */
	private void pickerAnswers(int resultCode, String serverAuthCode)
	{
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GoogleSignIn.RC_SIGN_IN, started.requestCode);
		Intent data = new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g-42").putExtra(GoogleSignInApi.EXTRA_GIVEN_NAME, "Ada")
				.putExtra(GoogleSignInApi.EXTRA_FAMILY_NAME, "Lovelace").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ada L")
				.putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, serverAuthCode);
		// A canceled result carries no data.
		shadowOf(activity).receiveResult(started.intent, resultCode, resultCode == Activity.RESULT_OK ? data : null);
	}

	@Test
	public void interactiveSignInReportsSuccessErrorOrCancel()
	{
		GoogleSignIn.loginGoogleSDKWithProfile();
		pickerAnswers(Activity.RESULT_OK, "code-1");
		assertEquals(Collections.singletonList(SUCCESS), signInCalls());
		assertEquals("g-42", GoogleSignIn.getGPGSPlayerId());
		assertEquals("Ada L", GoogleSignIn.getGPGSUsername());

		GoogleSignIn.loginGoogleSDKWithoutProfile();
		// A success without a server auth code is reported as an error.
		pickerAnswers(Activity.RESULT_OK, null);
		assertEquals(Collections.singletonList("onAndroidGoogleSDKLoginError()"), signInCalls());

		GoogleSignIn.loginGoogleSDKWithoutProfile();
		pickerAnswers(Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList("onAndroidGoogleSDKLoginUserCancelled()"), signInCalls());

		// A CANCELED status counts as a cancel, while other failures and a null result count as
		// errors.
		GoogleSignIn.handleSignInResult(false, null, new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED)));
		GoogleSignIn.handleSignInResult(false, null, new GoogleSignInResult(null, new Status(CommonStatusCodes.INTERNAL_ERROR)));
		GoogleSignIn.handleSignInResult(false, null, null);
		assertEquals(Arrays.asList("onAndroidGoogleSDKLoginUserCancelled()", "onAndroidGoogleSDKLoginError()", "onAndroidGoogleSDKLoginError()"), signInCalls());
	}

	@Test
	public void silentSignInUsesTheDevicesAccountOrFallsBack()
	{
		// With no signed-in account, this call reports an error at once, and nine more seconds
		// show that its timeout adds nothing.
		GoogleSignIn.signInSilently(true, false);
		assertEquals(Collections.singletonList("onAndroidGoogleSDKLoginError()"), signInCalls());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue("the timeout adds no second error", signInCalls().isEmpty());

		GoogleSignIn.signInSilently(true, false);
		signInCalls();
		// Its timeout is due just as the next silent sign-in's answer arrives.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
		// Two calls in a row start the picker only once and report a single success, and the
		// overdue timeout from the earlier attempt adds no error.
		GoogleSignIn.signInSilently(false, true);
		GoogleSignIn.signInSilently(false, true);
		shadowOf(Looper.getMainLooper()).idle();
		pickerAnswers(Activity.RESULT_OK, "code-1");
		assertEquals(Collections.singletonList(SUCCESS), signInCalls());
		assertTrue(shadowOf(activity).getNextStartedActivityForResult() == null);

		GoogleSignIn.signInSilently(true, false);
		// After a successful sign-in, the same call that failed before now reports success without
		// the picker.
		assertEquals(Collections.singletonList(SUCCESS), signInCalls());
	}

	@Test
	public void authCodeIsReadOnceAndAccountDetailsStay()
	{
		GoogleSignIn.loginGoogleSDKWithProfile();
		pickerAnswers(Activity.RESULT_OK, "code-1");
		signInCalls();
		// The auth code is handed out once; a second read gives an empty string.
		assertEquals("code-1", GoogleSignIn.getGoogleServerAuthCodeString());
		assertEquals("", GoogleSignIn.getGoogleServerAuthCodeString());
		assertEquals("Ada", GoogleSignIn.getGivenName());
		assertEquals("Lovelace", GoogleSignIn.getFamilyName());
		assertEquals("g-42", GoogleSignIn.getUserId());

		GoogleSignIn.signInSilently(true, false);
		signInCalls();
		// onServerAuthCodeUsed clears the code that the silent sign-in stored.
		GoogleSignIn.onServerAuthCodeUsed();
		assertEquals("", GoogleSignIn.getGoogleServerAuthCodeString());
	}

	@Test
	public void logoutSignsTheAccountOutAndReconnects()
	{
		GoogleSignIn.loginGoogleSDKWithProfile();
		pickerAnswers(Activity.RESULT_OK, "code-1");
		signInCalls();
		GoogleSignIn.disconnect();
		assertFalse(GoogleSignIn.googleApiClient.isConnected());
		GoogleSignIn.connect();
		assertTrue(GoogleSignIn.googleApiClient.isConnected());

		// Logout keeps the client connected but clears the code and the account, so a later silent
		// sign-in fails.
		GoogleSignIn.logoutGoogleSDK();
		assertTrue(GoogleSignIn.googleApiClient.isConnected());
		assertEquals("", GoogleSignIn.getGoogleServerAuthCodeString());
		GoogleSignIn.signInSilently(true, false);
		assertEquals(Collections.singletonList("onAndroidGoogleSDKLoginError()"), signInCalls());
	}

	@Test
	public void serverClientIdFollowsTheEnvironment()
	{
		// Without the property the dev client id is used; live and testing pick their own, and an
		// unknown value gives an empty string.
		assertEquals("YOUR_DEV_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com", GoogleSignIn.getServerClientID());
		System.setProperty("game.environment", "live");
		assertEquals("YOUR_LIVE_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com", GoogleSignIn.getServerClientID());
		System.setProperty("game.environment", "testing");
		assertEquals("YOUR_TESTING_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com", GoogleSignIn.getServerClientID());
		System.setProperty("game.environment", "none");
		assertEquals("", GoogleSignIn.getServerClientID());
	}
}
