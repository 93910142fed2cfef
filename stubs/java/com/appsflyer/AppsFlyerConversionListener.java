package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's conversion listener.
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);
}
