/*
 * Checks the static Utils helpers against Robolectric's application and a set-up AppActivity.
 * installHandler registers a fake activity for an intent in the shadow package manager, which is
 * how browsers and other apps are made to appear installed. nextStarted reads the next started
 * intent from the activity and falls back to the application, because a helper may start from
 * either context.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The Utils helpers that the game calls: language, assets, version, clipboard, sharing and other apps. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	private Application application;
	private AppActivity activity;
	private ShadowPackageManager packages;

	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		packages = shadowOf(application.getPackageManager());
	}

	private void installHandler(Intent intent, String packageName)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		packages.addResolveInfoForIntent(intent, info);
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call moves on to
	 * the next one; null means neither context started anything.
	 */
	private Intent nextStarted()
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent != null ? intent : shadowOf(application).getNextStartedActivity();
	}

	@Test
	public void languageAssetsAndVersionComeFromTheApp()
	{
		// The expected values depend on the test app's setup: an English locale, a lines.txt asset
		// with one CRLF line and one LF line, and version 1.0 with code 1. The whole-file load
		// keeps both line endings, the line load strips them, and a missing asset gives null.
		assertEquals("en", Utils.getPreferredLanguage());
		assertEquals("first line\r\nsecond line\n", Utils.loadStringFromAsset("lines.txt"));
		assertEquals(Arrays.asList("first line", "second line"), Utils.loadStringLinesFromAsset("lines.txt"));
		assertNull(Utils.loadStringFromAsset("missing.txt"));
		assertEquals("1.0", Utils.getVersionName());
		assertEquals(1, Utils.getVersionCode());
		assertEquals("com.telteria.apps.towerduel", Utils.getAppPackageIdentifier());
	}

	@Test
	public void clipboardRoundTripsAndIsEmptyFirst()
	{
		// An empty clipboard gives an empty string rather than null, and so does a clip that holds
		// a URI instead of text.
		assertEquals("", Utils.getStringFromClipboard());
		Utils.copyStringToClipboard("invite code 42");
		assertEquals("invite code 42", Utils.getStringFromClipboard());
		((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("Link", Uri.parse("https://example.com")));
		assertEquals("", Utils.getStringFromClipboard());
	}

	@Test
	public void shareDialogIsAChooserTitledSendTo()
	{
		// Expected to be a chooser titled Send to that wraps a SEND intent carrying the text.
		Utils.showShareDialog("Join my duel");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Join my duel", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void urlsOpenInABrowserOrOnlyLogWithoutOne()
	{
		Utils.openURLStandardBrowser("example.com/news");
		assertNull(nextStarted());

		installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/news")), "org.browser");
		Utils.openURLStandardBrowser("example.com/news");
		assertEquals("http://example.com/news", nextStarted().getDataString());

		// With this app and two browsers able to open the page, the chooser is expected to target
		// the first other browser and list the rest as initial intents, leaving this app's package
		// out; each intent is pinned to one package.
		Uri page = Uri.parse("https://example.com/page");
		installHandler(new Intent(Intent.ACTION_VIEW, page), "com.telteria.apps.towerduel");
		installHandler(new Intent(Intent.ACTION_VIEW, page), "org.browser");
		installHandler(new Intent(Intent.ACTION_VIEW, page), "org.other.browser");
		Utils.openURLBrowserExcludeThisAppFromSelection(page.toString());
		Intent chooser = nextStarted();
		Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals("org.browser", first.getPackage());
		assertEquals(1, others.length);
		assertEquals("org.other.browser", ((Intent) others[0]).getPackage());
	}

	@Test
	public void otherAppsAreFoundAndOpened()
	{
		// Before Discord resolves, OpenDiscord is expected to fall back to the web address over
		// http in a browser.
		assertFalse(Utils.IsDiscordInstalled());
		installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/server")), "org.browser");
		Utils.OpenDiscord("discord://invite/abc", "example.com/server");
		assertEquals("http://example.com/server", nextStarted().getDataString());

		// An app counts as installed when a launcher MAIN intent for its package resolves; once
		// Discord does, its discord link must open in Discord's own component.
		for (String app : new String[] { "com.discord", "com.whatsapp", "org.telegram.messenger" })
			installHandler(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app), app);
		assertTrue(Utils.IsDiscordInstalled() && Utils.IsWhatsAppInstalled() && Utils.IsTelegramInstalled());
		assertFalse(Utils.IsAppInstalled("org.absent"));
		Utils.OpenDiscord("discord://invite/abc", "example.com/server");
		Intent discord = nextStarted();
		assertEquals("com.discord", discord.getComponent().getPackageName());
		assertEquals("discord://invite/abc", discord.getDataString());

		// Expected to target com.whatsapp, with the text in EXTRA_TEXT.
		Utils.ShareTextWhatsApp("Play with me");
		Intent whatsApp = nextStarted();
		assertEquals("com.whatsapp", whatsApp.getPackage());
		assertEquals("Play with me", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nullIntentIsReplaced()
	{
		// The activity built in setUp is the one whose null intent is expected to be replaced.
		activity.setIntent(null);
		Utils.FixActivityPossiblyHavingNullIntent();
		assertNotNull(activity.getIntent());
	}
}
