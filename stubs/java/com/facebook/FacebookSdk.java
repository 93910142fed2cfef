package com.facebook;

/**
 * Stand-in for the Facebook SDK's settings: it keeps the automatic event logging flag.
 */
public final class FacebookSdk {

    private static boolean autoLogAppEventsEnabled = true;

    public static void setAutoLogAppEventsEnabled(boolean enabled) { autoLogAppEventsEnabled = enabled; }
    public static boolean getAutoLogAppEventsEnabled() { return autoLogAppEventsEnabled; }
}
