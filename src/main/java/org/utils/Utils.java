/*
 * Static helpers that reach the Android platform through the activity and application context held
 * by GameApplication. They cover reading bundled text assets, this package's version data,
 * plain-text clipboard access, share and browser intents, and launching WhatsApp or Discord when
 * they are installed. No state is kept here, and each call fetches the context again, so
 * GameApplication must already hold its context and activity. The three environment queries are
 * native methods, so the library that implements them must be loaded before they are called, or
 * the JVM throws UnsatisfiedLinkError.
 */
package org.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcelable;

import app.GameApplication;
import app.UserConstants;

import com.telteria.apps.towerduel.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Returns the language code of the current configuration's locale, for example "en" for an
     * English locale.
     */
    public static String getPreferredLanguage() {
        Context appContext = GameApplication.getAppContext();
        Resources resources = appContext.getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.locale.getLanguage();
    }

    /**
     * Sizes the buffer from available(), fills it with one read(), and decodes it as UTF-8. On an
     * IOException it prints the stack trace and returns null instead of throwing.
     */
    public static String loadStringFromAsset(String filePath) {
        try {
            InputStream is = GameApplication.getActivity().getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Splits on LF or CRLF. String.split drops trailing empty strings, so "a\r\nb\n" gives ["a",
     * "b"]. The asset must be readable, because a null from loadStringFromAsset is passed straight
     * to split.
     */
    public static ArrayList<String> loadStringLinesFromAsset(String filePath) {
        ArrayList<String> stringList = new ArrayList<String>();

        String fileContents = loadStringFromAsset(filePath);
        String[]  lines = fileContents.split("\\r?\\n");

        for (String line : lines) {
            stringList.add(line);
        }

        return stringList;
    }

    /**
     * Reads this app's own PackageInfo with flags 0. It returns "" when the package cannot be
     * found.
     */
    public static String getVersionName() {
        try {
            PackageInfo pInfo = GameApplication.getActivity().getPackageManager().getPackageInfo(GameApplication.getActivity().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            GameLog.e("Can not find Android Version Name");
            return "";
        }
    }

    /**
     * Returns -1 as the sentinel when the package lookup fails, since a valid versionCode is never
     * negative.
     */
    public static int getVersionCode() {
        try {
            PackageInfo pInfo = GameApplication.getActivity().getPackageManager().getPackageInfo(GameApplication.getActivity().getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            GameLog.e("Can not find Android Version Code");
            return -1;
        }
    }

    /**
     * Returns "" on lookup failure. openURLBrowserExcludeThisAppFromSelection uses this value as a
     * substring filter.
     */
    public static String getAppPackageIdentifier() {
        try {
            PackageInfo pInfo = GameApplication.getActivity().getPackageManager().getPackageInfo(GameApplication.getActivity().getPackageName(), 0);
            return pInfo.packageName;
        } catch (PackageManager.NameNotFoundException ex) {
            GameLog.e("Can not find Android Version Name");
            return "";
        }
    }

    public static native boolean isEnvironmentLive();

    public static native boolean isEnvironmentTesting();

    public static native boolean isEnvironmentDevelopment();

    /**
     * Replaces the primary clip with a single plain-text item labelled "Copied Text".
     */
    public static void copyStringToClipboard(String inputText) {
        ClipboardManager clipboard = (ClipboardManager) GameApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Copied Text", inputText);

        clipboard.setPrimaryClip(clip);
    }

    public static String getStringFromClipboard() {
        String resultString = "";

        ClipboardManager clipboard = (ClipboardManager) GameApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // Returns "" when there is no primary clip or its first item has no text; otherwise only
        // the first item's text is read.
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item.getText() != null)
                resultString = item.getText().toString();
        }

        return resultString;
    }

    /**
     * Sends the text as text/plain through a system chooser titled with R.string.send_to, so the
     * user picks the target app.
     */
    public static void showShareDialog(String inputString) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, inputString);
        sendIntent.setType("text/plain");
        GameApplication.getActivity().startActivity(Intent.createChooser(sendIntent, GameApplication.getActivity().getResources().getText(R.string.send_to)));
    }

    public static void openURLStandardBrowser(String urlString) {
        try {

            Uri webpage = Uri.parse(urlString);

            if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
                webpage = Uri.parse("http://" + urlString);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // This flag is set because the intent is started from the application context rather
            // than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A null result means no activity matched the view intent. In that case the else
            // branch asks for the default handler with MATCH_DEFAULT_ONLY and targets that package
            // directly.
            if (intent.resolveActivity(GameApplication.getAppContext().getPackageManager()) != null) {
                GameApplication.getAppContext().startActivity(intent);
            } else {
                Context context = GameApplication.getAppContext();

                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);

                // Final chosen default browser name
                String packageName = context.getPackageManager().resolveActivity(webIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

                String finalUrl = webpage.toString();

                // Create new intent
                Intent finalIntent = new Intent(Intent.ACTION_VIEW);
                finalIntent.setData(Uri.parse(finalUrl));

                // Target the default browser unless only the system resolver ("android") was found
                if(!packageName.equals("android"))
                    finalIntent.setPackage(packageName);
                context.startActivity(finalIntent);
            }
        } catch(Exception ex) {
            GameLog.e("openURLStandardBrowser Exception: " + ex.toString());
        }
    }

    /**
     * Offers every activity that can view the URL, except those whose lowercased package name
     * contains this app's identifier.
     */
    public static void openURLBrowserExcludeThisAppFromSelection(String urlString) {
        try {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

            String appPackageIdentifier = getAppPackageIdentifier();

            final PackageManager packageManager = GameApplication.getActivity().getPackageManager();
            final List<ResolveInfo> activities = packageManager.queryIntentActivities(urlIntent, 0);

            if (!activities.isEmpty()) {
                final List<Intent> intentList = new ArrayList<Intent>();
                for (ResolveInfo resolveInfo : activities) {
                    final String packageName = resolveInfo.activityInfo.packageName;
                    // If getAppPackageIdentifier returned "", contains("") is true for every
                    // entry, so all entries are skipped and the error branch below runs.
                    if (!packageName.toLowerCase().contains(appPackageIdentifier)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        intent.setPackage(packageName);
                        intentList.add(intent);
                    }
                }

                // The first explicit intent becomes the chooser's target and the rest are passed
                // as EXTRA_INITIAL_INTENTS. For example, three remaining browsers give one target
                // plus two extra entries. When nothing resolves at all, the method returns without
                // logging.
                if (!intentList.isEmpty()) {
                    Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Open URL");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
                    GameApplication.getActivity().startActivity(chooserIntent);
                } else {
                    GameLog.e("Error: No Apps can perform your task");
                }
            }
        } catch (Exception ex) {
            GameLog.e("OpenURL Exception: " + ex.toString());
        }
    }

    /**
     * The argument is a package name. The result is true only when the package manager returns a
     * launch intent for it, so a package without one counts as not installed.
     */
    public static boolean IsAppInstalled(String uri) {
        PackageManager pm = GameApplication.getAppContext().getPackageManager();
        boolean app_installed = false;
        Intent intent = pm.getLaunchIntentForPackage(uri);
        if (intent != null) {
            app_installed = true;
            GameLog.d("IsAppInstalled TRUE: " + uri);
        } else {
            GameLog.d("IsAppInstalled FALSE: " + uri);
        }
        return app_installed;
    }

    public static boolean IsDiscordInstalled()  {
        return IsAppInstalled(UserConstants.kAppIdDiscord);
    }

    public static boolean IsWhatsAppInstalled()  {
        return IsAppInstalled(UserConstants.kAppIdWhatsapp);
    }

    public static boolean IsTelegramInstalled()  {
        return IsAppInstalled(UserConstants.kAppIdTelegram);
    }

    /**
     * Opens Discord's launch activity with discordURL as its data. If Discord has no launch
     * intent, it opens serverURL in a browser instead.
     */
    public static void OpenDiscord(String discordURL, String serverURL) {
        if (IsDiscordInstalled()) {

            Intent discordIntent = GameApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(UserConstants.kAppIdDiscord);

            if (discordIntent != null) {
                discordIntent.setData(Uri.parse(discordURL));
                GameApplication.getAppContext().startActivity(discordIntent);
            } else {
                openURLStandardBrowser(serverURL);
            }
        } else {
            openURLStandardBrowser(serverURL);
        }
    }

    /**
     * The intent is bound to the WhatsApp package, so no chooser is shown. If no matching activity
     * exists, the exception is swallowed and nothing happens.
     */
    public static void ShareTextWhatsApp(String message)
    {
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");

        waIntent.setPackage(UserConstants.kAppIdWhatsapp);

        waIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            GameApplication.getActivity().startActivity(waIntent);
        }
        catch (android.content.ActivityNotFoundException ex) {
            // WhatsApp not installed; ignore
        }
    }

    /**
     * Gives the current activity an empty Intent when it has none, so later getIntent() calls
     * return a non-null value. GameApplication.getActivity() must not be null here.
     */
    public static void FixActivityPossiblyHavingNullIntent() {
        GameLog.i("[FixActivityPossiblyHavingNullIntenty");

        final Activity activity = GameApplication.getActivity();
        if (activity.getIntent() == null) {
            GameLog.i("[FixActivityPossiblyHavingNullIntenty - Fix was necessary");
            activity.setIntent(new Intent());
        }
    }
}
