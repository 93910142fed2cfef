/*
 * Checks IronSourceManager and SirenForceAppUpdate against the IronSource and Siren classes in
 * stubs, reading what reaches native through nativeCalls. Each test builds an AppActivity first.
 * nativeCalls runs pending main-looper work, filters out logging and environment queries and
 * clears the list, so each assertion sees only the calls made since the one before it.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** IronSource rewarded video and Siren's forced update popup, from the game's calls to native. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceSirenTest
{
	private AppActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		NativeLibrary.calls.clear();
	}

	private static List<String> nativeCalls()
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<>();
		for (String call : NativeLibrary.calls)
			if (!call.startsWith("logAndroid(") && !call.startsWith("isEnvironment"))
				calls.add(call);
		NativeLibrary.calls.clear();
		return calls;
	}

	@Test
	public void rewardedVideoDoesNothingBeforeSetUpThenPlaysThroughToNative()
	{
		// Before setup, showing a video must send nothing to native.
		IronSourceManager.ShowRewardedVideo("DefaultRewardedVideo");
		assertTrue(nativeCalls().isEmpty());

		// Setup is expected to report availability true and to pass the user id and the consent,
		// network-state and adapter-debug flags on to IronSource.
		IronSourceManager.SetupSDK("app-key", "player-1");
		assertEquals(Arrays.asList("nativeOnRewardedVideoAvailabilityChanged(true)"), nativeCalls());
		assertEquals("player-1", IronSource.userId);
		assertTrue(IronSource.consent && IronSource.trackNetworkState && IronSource.adaptersDebug);

		IronSourceManager.ShowRewardedVideo("DefaultRewardedVideo");
		assertEquals(Arrays.asList("nativeOnRewardedVideoAdOpened()", "nativeOnRewardedVideoAdStarted()", "nativeOnRewardedVideoAdEnded()",
				"nativeOnRewardedVideoAdRewarded(1, DefaultRewardedVideo, Virtual Item, 1)", "nativeOnRewardedVideoAdClosed()"), nativeCalls());

		// A placement in the capped set is reported capped, and showing it must fail with code 524
		// and the placement's message.
		IronSource.cappedPlacements.add("Capped");
		assertTrue(IronSourceManager.IsRewardedVideoCappedForPlacement("Capped"));
		assertFalse(IronSourceManager.IsRewardedVideoCappedForPlacement("DefaultRewardedVideo"));
		IronSourceManager.ShowRewardedVideo("Capped");
		assertEquals(Arrays.asList("nativeOnRewardedVideoAdShowFailed(524, Placement Capped is capped)"), nativeCalls());

		// A second setup is expected to change only the dynamic user id, keeping the first user id
		// and sending nothing.
		IronSourceManager.SetupSDK("app-key", "player-2");
		assertEquals("player-2", IronSource.dynamicUserId);
		assertEquals("player-1", IronSource.userId);
		assertTrue(nativeCalls().isEmpty());

		// The offerwall callbacks are invoked directly; the credit callback must return true and
		// forward its three arguments in order.
		assertTrue(IronSourceManager.getInstance().onOfferwallAdCredited(5, 10, true));
		IronSourceManager.getInstance().onOfferwallClosed();
		assertEquals(Arrays.asList("nativeOnOfferwallAdCredited(5, 10, true)", "nativeOnOfferwallClosed()"), nativeCalls());
	}

	@Test
	public void forcedUpdatePopupOpensTheStoreAndReportsToNative()
	{
		SirenForceAppUpdate.setup();
		SirenForceAppUpdate.forceShowAlertWithPlayStoreVersion("2.1.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.1.0"));
		// Not cancelable, which is what the Siren stub gives for the FORCE alert type.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(Arrays.asList("onForceUpdateAppPopupShown()"), nativeCalls());

		// Pressing Update starts a market view intent for this app's package; idling the looper
		// lets the opened-store and hidden calls be recorded.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.telteria.apps.towerduel", store.getDataString());
		assertEquals(Arrays.asList("onForceUpdateAppPopupOpenedPlayStore()", "onForceUpdateAppPopupHidden()"), nativeCalls());

		// A second show followed by two blank versions must give one shown call and one hidden
		// call in all.
		SirenForceAppUpdate.forceShowAlertWithPlayStoreVersion("2.1.0");
		SirenForceAppUpdate.forceShowAlertWithPlayStoreVersion(" ");
		SirenForceAppUpdate.forceShowAlertWithPlayStoreVersion("");
		assertEquals(Arrays.asList("onForceUpdateAppPopupShown()", "onForceUpdateAppPopupHidden()"), nativeCalls());
	}
}
