/*
 * Unlike the AppsFlyer SDK, which sends to its servers and gets conversion data back from them,
 * this stub only records calls in public fields, reports an organic install to the listener at
 * once and stores purchases without validating them.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's tracking library. There is no attribution server here: it keeps what it
 * is told, and once tracking starts it tells the conversion listener that this is an organic
 * install, first launch only on the install's first start.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public boolean trackingStarted;
    public String uninstallSenderId;
    public String uninstallToken;
    public String customerUserId;
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> purchases = Collections.synchronizedList(new ArrayList<>());
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void startTracking(Application application) {
        trackingStarted = true;
        SharedPreferences prefs = application.getSharedPreferences("appsflyer", 0);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).commit();
        if (conversionListener != null) {
            Map<String, String> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", String.valueOf(firstLaunch));
            conversionListener.onInstallConversionDataLoaded(conversionData);
        }
    }

    public void setCustomerIdAndTrack(String id, Context context) {
        customerUserId = id;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[] { eventName, eventValues });
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, Map<String, String> additionalParameters) {
        Map<String, String> purchase = new HashMap<>(additionalParameters);
        purchase.put("publicKey", publicKey);
        purchase.put("signature", signature);
        purchase.put("purchaseData", purchaseData);
        purchase.put("price", price);
        purchase.put("currency", currency);
        purchases.add(purchase);
    }
}
