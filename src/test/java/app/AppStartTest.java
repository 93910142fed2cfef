/*
 * Checks app startup under Robolectric. Building and resuming AppActivity registers it with
 * GameApplication, loads the native bridge and sends its first native calls, and GameApplication's
 * window and crash helpers then act on that activity. Results are read from NativeLibrary.calls,
 * which records each native call as a string.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.utils.GameLog;

/** The app's start: GameApplication, then AppActivity created and resumed as Android does it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void startsAppAndActivity()
	{
		// Clears the registered activity and the recorded calls, so the asserts see only what this
		// test causes.
		GameApplication.setActivity(null);
		NativeLibrary.calls.clear();
		GameLog.i("before the activity");
		// With no activity registered, a log line produces no native call.
		assertTrue(NativeLibrary.calls.isEmpty());
		assertNotNull(GameApplication.getAppContext());

		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertSame(activity, GameApplication.getActivity());
		assertTrue(GameApplication.isJNILoaded());
		assertTrue(activity.isInForeground());
		assertTrue(NativeLibrary.calls.contains("Facebook.onCreate()"));
		assertTrue(NativeLibrary.calls.contains("onAppsFlyerTrackingShouldStartIfPossible()"));
		GameLog.i("after the activity");
		// Once the activity is up, each log line is recorded as a logAndroid call and is the
		// newest entry.
		assertEquals("logAndroid(8, after the activity)", NativeLibrary.calls.get(NativeLibrary.calls.size() - 1));
	}

	@Test
	public void screenSaverFlagAndForcedCrash()
	{
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		GameApplication.setScreenSaverEnabled(false);
		// Disabling the screen saver sets FLAG_KEEP_SCREEN_ON on the activity's window, and
		// enabling it clears the flag again.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		GameApplication.setScreenSaverEnabled(true);
		assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		try
		{
			GameApplication.forceCrash();
			// Reached only if forceCrash returns; a RuntimeException thrown by it passes the test.
			throw new AssertionError("forceCrash returned");
		}
		catch (RuntimeException expected)
		{
		}
	}
}
