package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for IronSource's integration check: it logs whether the app holds the network
 * permissions that the SDK needs.
 */
public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        for (String permission : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE }) {
            boolean granted = packageManager.checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            Log.i("IntegrationHelper", permission + (granted ? " - VERIFIED" : " - MISSING"));
        }
    }
}
