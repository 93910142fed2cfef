package org.utils;

import app.GameApplication;

import com.bugsnag.android.Bugsnag;

public class BugsnagUtils {

	public static String userID_setAfterInit = null;
	/**
	 * A user ID set before init() is kept for init() to apply; logs before it are dropped. init()
	 * sets this only after Bugsnag.start returns.
	 */
	public static boolean s_initDone = false;

	public static void bugsnagSetUserIdentifier(String userId) {
		if(s_initDone) {
			GameLog.d("Bugsnag set user ID: " + userId);
			Bugsnag.setUser(userId, null, null);
		}
		else
			userID_setAfterInit = userId;
	}

	public static void bugsnagLog(String logMessage) {
		if(s_initDone) {
			Bugsnag.leaveBreadcrumb(logMessage);
		}
	}

	/**
	 * Does nothing once s_initDone is set.
	 */
	public static void init() {
		if(!s_initDone) {
			Bugsnag.start(GameApplication.getAppContext());

			// Apply a user ID that was set before init
			if(BugsnagUtils.userID_setAfterInit != null) {
				Bugsnag.setUser(BugsnagUtils.userID_setAfterInit, null, null);
			}

			s_initDone = true;
		}
	}
}
