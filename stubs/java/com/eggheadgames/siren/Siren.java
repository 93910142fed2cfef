/*
 * Unlike Siren, which fetches the store version from a JSON document at a URL, this stub takes the
 * version from the caller and shows its dialog at once.
 */
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Siren's update popup. There is no version service here: the caller names the
 * store's version, and the popup asks to update to it.
 */
public class Siren {

    private static Siren instance;
    private ISirenListener listener;

    public static Siren getInstance(Context context) {
        if (instance == null) {
            instance = new Siren();
        }
        return instance;
    }

    public void setSirenListener(ISirenListener listener) {
        this.listener = listener;
    }

    public void forceShowAlertCustomStylePopup(final Activity activity, String version, SirenAlertType alertType) {
        if (version == null || version.trim().isEmpty()) {
            listener.onError(new IllegalArgumentException("No store version to update to"));
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + version + " is available. Please update to continue.")
                .setCancelable(alertType != SirenAlertType.FORCE)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        listener.onLaunchGooglePlay();
                    }
                })
                .show();
        listener.onShowUpdateDialog();
    }
}
