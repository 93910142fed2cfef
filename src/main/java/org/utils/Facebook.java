/*
 * Wraps the Facebook SDK for native code: login and logout through LoginManager, reading the
 * current access token, and logging app events through one shared AppEventsLogger. Login results
 * come back through a callback registered on the shared CallbackManager. They are forwarded to
 * native methods along with the token and user ID. Event parameters arrive as a JSON object string
 * and are turned into a Bundle of doubles and strings before reaching the logger. The logger is
 * created lazily and replaced on successful login.
 */
package org.utils;

import android.os.Bundle;

import app.GameApplication;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	/**
	 * One manager for the class's lifetime, and login callbacks are registered on it. The SDK
	 * delivers login results to those callbacks only when activity results are passed to this
	 * instance.
	 */
	static CallbackManager callbackManager = CallbackManager.Factory
            .create();

	static final Set<String> kFacebookPermissions = new HashSet<String>(Arrays.asList("public_profile", "email", "user_friends"));
	static AppEventsLogger logger = null;

	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public static String getFacebookTokenString() {
		GameLog.i("FacebookSDK Java: Try get token string");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if( accessToken != null ) {
			String token = accessToken.getToken();
			// Returns "" when there is no current token, when the token string is empty, or when
			// it carries no granted permissions.
			if( token.length() > 0 && accessToken.getPermissions().size() > 0 ) {
				return token;
			}
			else {
				return "";
			}
		}
		else {
			return "";
		}
	}

	public static void loginFacebookSDK() {
		GameLog.i("Facebook SDK Java: Try Login");
		// Login is started before the callback is registered, and each call registers another
		// callback on the same manager.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
		LoginManager.getInstance().logInWithReadPermissions(GameApplication.getActivity(), kFacebookPermissions);
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Rebinds the event logger to the new access token, so later events go through a
                // logger created for that token.
                logger = AppEventsLogger.newLogger( GameApplication.getAppContext(), loginResult.getAccessToken() );

                GameLog.i("Java Facebook Success 1");
				onAndroidFacebookSDKLoginSuccess(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
				GameLog.i("Java Facebook Success 2");
            }

            @Override
            public void onCancel() {
				GameLog.i("Java Facebook Cancelled");
				onAndroidFacebookSDKLoginUserCancelled();
				GameLog.i("Java Facebook Cancelled 1");
            }

            @Override
            public void onError(FacebookException exception) {
				GameLog.e("Java Facebook Error");
				onAndroidFacebookSDKLoginError();
            }
        });
	}

	public static void logoutFacebookSDK() {
		GameLog.i("logout facebook called");
		LoginManager.getInstance().logOut();

	}

	public static AppEventsLogger getLogger() {

        // Created on first use with whatever token is current, possibly none; a later successful
        // login replaces it.
        if( logger == null )
            logger = AppEventsLogger.newLogger( GameApplication.getAppContext(), AccessToken.getCurrentAccessToken() );

        return logger;
	}


	/**
	 * Reads every value as a string and stores it as a double when it parses as one, otherwise as
	 * a string. For example, {"score":12,"name":"a"} gives score 12.0 and name "a", and "NaN" also
	 * becomes a double. Malformed JSON returns null, which the JSON overloads pass to logEvent as
	 * the parameters.
	 */
	public static Bundle parametersJsonStringToBundleStringOrDoubleValues(String jsonString) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject( jsonString );
            Iterator<String> keys = jsonObject.keys();

            while( keys.hasNext() ){
                String key = keys.next();
                String value = jsonObject.getString(key);


				// Try parse double (or keep string value)
				try {
					double doubleValue = Double.parseDouble(value);
					bundle.putDouble(key, doubleValue);
				}
				catch (NumberFormatException nfe)
				{
					bundle.putString(key, value);
				}
            }

            return bundle;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static void logAnalyticsEvent(String eventName, double valueToSum, String parametersJsonString) {
        logAnalyticsEvent(eventName, valueToSum, parametersJsonStringToBundleStringOrDoubleValues(parametersJsonString));
    }

    public static void logAnalyticsEvent(String eventName, String parametersJsonString) {
        logAnalyticsEvent(eventName, parametersJsonStringToBundleStringOrDoubleValues(parametersJsonString));
    }

    public static void logAnalyticsEvent(String eventName, double valueToSum, Bundle parameters) {
        getLogger().logEvent(eventName, valueToSum, parameters);
    }

    public static void logAnalyticsEvent(String eventName, Bundle parameters) {
        getLogger().logEvent(eventName, parameters);
    }



    public static void logAnalyticsEvent(String eventName, double valueToSum) {
        getLogger().logEvent(eventName, valueToSum);
    }

    public static void logAnalyticsEvent(String eventName) {
        getLogger().logEvent(eventName);
    }

    public static void logAnalyticsEventCompletedTutorial() {
        logAnalyticsEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public static void logAnalyticsEventAchievedLevel(String level) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        logAnalyticsEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
	}

    public static void setAnalyticsEnabled(boolean enabled) {
        FacebookSdk.setAutoLogAppEventsEnabled(enabled);
	}

	public static native void onCreate();
	public static native void onAndroidFacebookSDKLoginSuccess(String token, String userID);
	public static native void onAndroidFacebookSDKLoginUserCancelled();
	public static native void onAndroidFacebookSDKLoginError();
}
