/*
 * Routes log messages at six levels to native code through logAndroid, dropping them when
 * GameApplication reports the native library is not loaded.
 */
package org.utils;

import app.GameApplication;

public class GameLog {

	/**
	 * Levels are distinct powers of two, from 1 for fatal to 32 for trace.
	 */
	public static final int FATAL = 1;
	public static final int ERROR = 2;
	public static final int WARNING = 4;
	public static final int INFO = 8;
	public static final int DEBUG = 16;
	public static final int TRACE = 32;

	public static void f(String result) {
		if (isJNILoaded())
			GameLog.logAndroid(GameLog.FATAL, result);
	}

	public static void e(String result) {
		if (isJNILoaded())
			GameLog.logAndroid(GameLog.ERROR, result);
	}

	public static void w(String result) {
		if (isJNILoaded())
			GameLog.logAndroid(GameLog.WARNING, result);
	}

	public static void i(String result) {

		if (isJNILoaded()) {
			GameLog.logAndroid(GameLog.INFO, result);
		}
	}

	public static void d(String result) {
		if (isJNILoaded())
			GameLog.logAndroid(GameLog.DEBUG, result);
	}

	public static void t(String result) {
		if (isJNILoaded())
			GameLog.logAndroid(GameLog.TRACE, result);
	}

	/**
	 * Guards every native call, since invoking a native method before its library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private static boolean isJNILoaded() {
		return GameApplication.isJNILoaded();
	}


	// AVOID TO CALL THIS DIRECTLY
	public static native void logAndroid(int type, String result);
}
