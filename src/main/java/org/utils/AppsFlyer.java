/*
 * Bridges native game code to the AppsFlyer SDK through the shared AppsFlyerLib instance.
 * trackAppLaunch starts tracking once per process. The other static methods forward a customer ID,
 * a validated purchase or a generic event, using the application context or activity from
 * GameApplication. Event parameters arrive as a JSON object string and become a map before
 * tracking. The two native methods are callbacks implemented on the native side.
 */
package org.utils;

import app.GameApplication;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyer {
	/**
	 * Set after the first startTracking call, so later launch calls neither restart tracking nor
	 * re-enable uninstall tracking.
	 */
	private static boolean startedTracking = false;
	
	public static void trackAppLaunch() {
		GameLog.d("[Java][AppsFlyer][trackAppLaunch]");
		
		if(!startedTracking) {
			GameLog.d("[Java][AppsFlyer][trackAppLaunch] Inner If");
			AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_GCM_SENDER_ID");
			AppsFlyerLib.getInstance().startTracking(GameApplication.getApplication());
			startedTracking = true;
		}
	}

	public static native void onAppsFlyerInstallConversionDataLoaded(String conversionData);
	public static native void onAppsFlyerTrackingShouldStartIfPossible();
	
	public static void setCustomerUserId(String id) {
		GameLog.d("[Java][AppsFlyer][setCustomerUserId] id:" + id);

		AppsFlyerLib.getInstance().setCustomerIdAndTrack(id,
				GameApplication.getActivity());
	}

	public static void validateAndTrackInAppPurchase(
			String signedData,
			String signature,
			int priceInCoins,
			String currencyCode,
			String appsFlyerContentType
			) {
		String publicKey = AppActivity.getBillingLicenseKey();

		// Converts hundredths to whole units: 499 becomes 4.99 and is sent as the string "4.99",
		// while 100 is sent as "1.0".
		Double price = new Double( priceInCoins ).doubleValue()/100;

        Map<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put(AFInAppEventParameterName.CONTENT_TYPE, appsFlyerContentType);

		AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(GameApplication.getAppContext(), publicKey, signature, signedData, price.toString(), currencyCode, additionalParameters);
	}
	
	public static void trackEvent(String eventName, String eventValuesJson) {
        Map<String, Object> eventValue = parametersJsonStringToMapOfStringToObject( eventValuesJson );
        AppsFlyerLib.getInstance().trackEvent(GameApplication.getAppContext(), eventName, eventValue);

		GameLog.d( "[AppsFlyer] trackEvent " + eventName.toString() );
    }

    /**
     * Copies each top-level key with its value as org.json returns it (String, Number, Boolean,
     * nested JSONObject or JSONArray). Malformed JSON returns null, which trackEvent then passes
     * on as the event values.
     */
    public static Map<String, Object> parametersJsonStringToMapOfStringToObject(String jsonString) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject( jsonString );
            Iterator<String> keys = jsonObject.keys();
            while( keys.hasNext() ){
                String key = keys.next();
				Object value = jsonObject.get( key );
				map.put( key, value );
            }

            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
