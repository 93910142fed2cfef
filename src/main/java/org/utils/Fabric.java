package org.utils;

/**
 * Keeps an enabled flag that callers can set and read; the three Crashlytics-named methods accept
 * their arguments and do nothing.
 */
public class Fabric {

	private static boolean enabled = false;

	public static boolean IsEnabled() {
		return enabled;
	}

	public static void SetEnabled(boolean e) {
		enabled = e;
	}

	public static void crashlyticsLog(String logMessage) {
	}

	public static void craslyticsRecordError(String errorName, String errorMessage) {
	}

	public static void crashlyticsSetUserIdentifier(String userIdentifier) {
	}
}
