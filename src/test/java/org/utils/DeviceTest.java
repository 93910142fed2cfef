/*
 * Covers DeviceID, DeviceInfo and GameFileStorage under Robolectric. setUp runs async tasks
 * inline, starts AppActivity, mounts external storage and nulls DeviceID's static ids, so each
 * DeviceID.init resolves from scratch. The device-id test calls setUp again between steps to act
 * as a fresh launch, while prefs and files persist. The order checked is saved preference, then
 * the hidden file, then a name-based UUID of ANDROID_ID, then a random UUID, and the chosen id is
 * saved back to prefs.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.UUID;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Device id, device info and the game's file storage. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
	private Application application;

	@Before
	public void setUp()
	{
		// Runs AsyncTasks on the calling thread, so their results are in place when the call
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		application = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AppActivity.class).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These static fields would otherwise carry the previous init's ids into this one.
		DeviceID.uuid = null;
		DeviceID.uuidFromPrefs = null;
		DeviceID.uuidFromAndroidID = null;
		DeviceID.AndroidAdvertiserID = null;
		NativeLibrary.calls.clear();
	}

	private String savedInPrefs()
	{
		return application.getSharedPreferences(DeviceID.PREFS_FILE, 0).getString(DeviceID.PREFS_DEVICE_ID, null);
	}

	@Test
	public void deviceIdComesFromPrefsThenTheHiddenFileThenAndroidIdThenRandom() throws Exception
	{
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// The expected id is the name-based UUID of the ANDROID_ID bytes.
		String fromAndroidId = UUID.nameUUIDFromBytes("a1b2c3d4".getBytes("utf8")).toString();
		// An empty hidden file counts as absent, so init falls through to ANDROID_ID and then
		// writes that id to the file.
		GameFileStorage.writeStringToGameFiles("", DeviceID.DEVICE_ID_HIDDEN_FILE_NAME);
		DeviceID.init(application);
		assertEquals(fromAndroidId, DeviceID.getUuidString());
		assertEquals(fromAndroidId, savedInPrefs());
		// Reading adds a newline after each line, hence the trailing "\n".
		assertEquals(fromAndroidId + "\n", GameFileStorage.readStringFromGameFiles(DeviceID.DEVICE_ID_HIDDEN_FILE_NAME));

		String fromFile = UUID.randomUUID().toString();
		GameFileStorage.writeStringToGameFiles(fromFile, DeviceID.DEVICE_ID_HIDDEN_FILE_NAME);
		// With prefs cleared, the id stored in the file wins over the ANDROID_ID one.
		application.getSharedPreferences(DeviceID.PREFS_FILE, 0).edit().clear().commit();
		setUp();
		DeviceID.init(application);
		assertEquals(fromFile, DeviceID.getUuidString());
		assertEquals(fromFile, savedInPrefs());
		assertEquals(fromAndroidId, DeviceID.getUuidStringBasedOnAndroidID());
		// Forcing replaces the file's id with the ANDROID_ID one and saves it to prefs.
		DeviceID.forceSetUUIDToUUIDFromAndroidID();
		assertEquals(fromAndroidId, DeviceID.getUuidString());
		assertEquals(fromAndroidId, savedInPrefs());

		String fromPrefs = UUID.randomUUID().toString();
		// A saved preference is used before the file is consulted.
		application.getSharedPreferences(DeviceID.PREFS_FILE, 0).edit().putString(DeviceID.PREFS_DEVICE_ID, fromPrefs).commit();
		setUp();
		DeviceID.init(application);
		assertEquals(fromPrefs, DeviceID.getUuidString());

		application.getSharedPreferences(DeviceID.PREFS_FILE, 0).edit().clear().commit();
		GameFileStorage.writeStringToGameFiles("", DeviceID.DEVICE_ID_HIDDEN_FILE_NAME);
		// With no prefs, an empty file and no ANDROID_ID, init makes a random id, and the
		// ANDROID_ID-based getter returns an empty string.
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		setUp();
		DeviceID.init(application);
		String random = DeviceID.getUuidString();
		assertNotEquals(fromAndroidId, random);
		assertEquals(random, savedInPrefs());
		assertEquals("", DeviceID.getUuidStringBasedOnAndroidID());
	}

	@Test
	public void advertisingIdReachesNative() throws Exception
	{
		DeviceID.init(application);
		// Idles the main looper so the advertising-id callback to native has run.
		shadowOf(Looper.getMainLooper()).idle();
		String id = AdvertisingIdClient.getAdvertisingIdInfo(application).getId();
		assertTrue(NativeLibrary.calls.contains("onAndroidAdvertiserIdFetched(" + id + ")"));
	}

	@Test
	public void deviceInfoNamesTheDevice() throws Exception
	{
		ShadowBuild.setDevice("dreamlte");
		ShadowBuild.setModel("SM-G950F");
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setVersionRelease("15");
		assertEquals("15", DeviceInfo.getOSVersionUserString());
		assertEquals(Build.VERSION.SDK_INT, DeviceInfo.getSDKLevel());
		assertEquals("samsung", DeviceInfo.getDeviceManufacturer());
		assertEquals("SM-G950F", DeviceInfo.getDeviceModelNameDefault());
		assertEquals("Galaxy S8", DeviceInfo.getDeviceName());

		DeviceInfo.tryLoadDeviceNamePretty();
		// Polls up to 500 times, 10 ms apart (about 5 seconds), for the background lookup to fill
		// deviceNamePretty.
		for (int i = 0; i < 500 && DeviceInfo.deviceNamePretty.isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Galaxy S8", DeviceInfo.deviceNamePretty);
		ShadowBuild.setModel("SM-UNKNOWN");
		// Once the readable name is loaded, it is returned even after the model changes.
		assertEquals("Galaxy S8", DeviceInfo.getDeviceName());
	}

	@Test
	public void physicalMemoryIsReadFromProcMeminfo() throws Exception
	{
		RandomAccessFile meminfo = new RandomAccessFile("/proc/meminfo", "r");
		// The first meminfo line holds total memory in kB; stripping non-digits leaves the number,
		// so 8000000 kB is expected as 7812 MB.
		long kilobytes = Long.parseLong(meminfo.readLine().replaceAll("\\D+", ""));
		meminfo.close();
		assertEquals((int) (kilobytes / 1024), DeviceInfo.cachePhysicalMemorySizeInMegaBytes());
		assertEquals((int) (kilobytes / 1024), DeviceInfo.getPhysicalMemorySizeInMegaBytesCached());
	}

	@Test
	public void gameFilesNeedMountedStorage() throws Exception
	{
		assertTrue(GameFileStorage.writeStringToGameFiles("line one\nline two", "save.txt"));
		assertEquals("line one\nline two\n", GameFileStorage.readStringFromGameFiles("save.txt"));
		assertTrue(GameFileStorage.getGameDir().getPath().contains("Documents"));
		// Counts open descriptors before 50 writes; fewer than 25 extra afterwards shows each
		// write closes its file.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			GameFileStorage.writeStringToGameFiles("line", "save.txt");
		assertTrue("each save closes its file", new File("/proc/self/fd").list().length < open + 25);

		// With storage removed, writes return false and reads throw.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(GameFileStorage.writeStringToGameFiles("lost", "save.txt"));
		try
		{
			GameFileStorage.readStringFromGameFiles("save.txt");
			fail("read without storage");
		}
		catch (Exception expected)
		{
		}
	}
}
